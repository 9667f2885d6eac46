/*
 * Head sprite attached to a unit. It takes the unit's head offset, draws just above the unit, and
 * copies the unit's visibility and color. On each client tick during the undead turn, an undead
 * head bobs by rewriting its attached pixel offsets. It counts completed cycles and sometimes
 * switches to a fast burst or to bobbing straight. All bob state resets whenever the turn changes.
 */
package sports.entities;

import org.newdawn.slick.Color;

import sports.TeamType;
import sports.client.TextureSystem;
import sports.random.Random;
import sports.util.CollisionType;
import sports.world.EntitySystem;

public class Head extends Entity {
	int headAnimTime;
	TeamType lastTeamTurn = TeamType.NEUTRAL;
	boolean headBobStraight = false;
	int headBobSpeed = 1;
	int headBobsLeft = 8;
	float lastHeadBobProgress = 0f;
	
	public Head() {
		this.textureIndex = TextureSystem.get().getTextureIndexByName("knight_head.png");
		collision = CollisionType.NONE;
	}
	
	public void attach() {
		super.attach();
		// If no Unit is found under the attach id, the head keeps its current offsets.
		Unit u = EntitySystem.getInstance().get(attachToEntityID, Unit.class);
		if (u != null) {
			this.attachedPixelOffsetX = u.headPixelOffsetX;
			this.attachedPixelOffsetY = u.headPixelOffsetY;
		}	
	}
	
	public float getRenderPriority() {
		// The 0.1 lifts an attached head's depth just above its unit, which uses priority 0.
		if (this.attachToEntityID != 0) return 0.1f; //always be rendered over the unit
		return super.getRenderPriority();
	}
	
	public void clientUpdate(int delta) {
		super.clientUpdate(delta);
		
		//get render style from the parent entity
		Entity parent = EntitySystem.getInstance().get(this.attachToEntityID);
		if (parent != null) {
			renderAsSprite = parent.renderAsSprite;
		}
		
		if (GameInfo.getInstance() == null) return;
		
		// Resetting on every turn change makes each undead turn start from a fresh slow cycle.
		if (GameInfo.getInstance().currentTeamTurn != lastTeamTurn) {
			lastTeamTurn = GameInfo.getInstance().currentTeamTurn; //reset state
			headAnimTime = 0;
			headBobSpeed = 1;
			headBobsLeft = 8;
			headBobStraight = false;
		}
		
		if (getTeamType() == TeamType.UNDEAD && GameInfo.getInstance().currentTeamTurn == TeamType.UNDEAD) {
			headAnimTime += (delta * headBobSpeed);
			
			int animDuration = 750;
			// The timer wraps at 750, and speed 4 advances it four times as fast, so a fast cycle
			// takes a quarter of the time.
			headAnimTime = headAnimTime % animDuration;  			
   			float flProgress = (float)headAnimTime / (float)animDuration;   			
   			
   			// Progress falling below the previous value means the timer wrapped, which counts as
   			// one finished bob.
   			if (flProgress < lastHeadBobProgress) {
   				//we've moved to the next anim cycle, so deduct from the amount of bobs left
   				headBobsLeft--;
   				if (headBobsLeft <= 0) {
   					//sometimes pick a temporary faster speed
   					if (headBobSpeed == 1 && Random.randf() < 0.1f) {
   						headBobsLeft = 8;
   						headBobSpeed = 4;
   						headBobStraight = false;
   					} else {
   						if (headBobSpeed > 1) headBobStraight = false; 
   						else headBobStraight = Random.randf() < 0.4f;   						
   						headBobSpeed = 1;
   						headBobsLeft = 4 + 4*Random.rand(4);
   					}
   				}
   			}
   			
   			lastHeadBobProgress = flProgress;
   			
   			// The first 95% of the cycle covers the rising half of the sine and the last 5% covers
   			// the falling half. For example, 0.475 maps to 0.25, giving offset 2-(int)(0.707*3) =
   			// 0. The peak at 0.5 gives -1.
   			if (flProgress < 0.95f) {
   				flProgress = (flProgress / 0.95f) * 0.5f;
   			} else {
   				flProgress = ((flProgress - 0.95f) / 0.05f) * 0.5f + 0.5f;
   			}  			
   			
   			attachedPixelOffsetY = 2 - (int)(Math.sin(flProgress*Math.PI) * 3f);   		
   			// The head shifts 1 pixel sideways only while its Y offset is positive, meaning low,
   			// and the bob is not straight.
   			attachedPixelOffsetX = (headBobStraight || attachedPixelOffsetY <= 0)  ? 0 : 1;
		}

	}
	
	/**
	 * Attached heads take the unit's color, so team tint and effects match the body.
	 */
	public Color getRenderColor() { //same as owning unit
		if (this.attachToEntityID != 0) {
			Unit u = EntitySystem.getInstance().get(this.attachToEntityID, Unit.class);
			if (u != null) {
				return u.getRenderColor();
			}
		}
		
		return super.getRenderColor();
	}

}
