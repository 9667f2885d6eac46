/*
 * Shows a spell projectile flying from a source entity to a target tile. On the server, enact
 * turns the source toward the target and sends this action out. begin faces the source and starts
 * a Necromancer's casting animation. update waits preEffectDelay ms, spawns a client-side
 * ProjectileEffect with sound, camera shake and a screen flash, and ends once that effect is gone
 * or finished.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.AnimationType;
import sports.Globals;
import sports.client.CameraShake;
import sports.entities.Entity;
import sports.entities.effects.ProjectileEffect;
import sports.entities.units.Necromancer;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

public class ProjectileEffectAction extends AbstractAction {

	@TaggedFieldSerializer.Tag(11)
	private int sourceEntityId;
	
	@TaggedFieldSerializer.Tag(12)
	private Vector2i targetPos;
	
	private ProjectileEffect effect;
	
	int preEffectDelay = 150;
	
	@SuppressWarnings("unused")
	private ProjectileEffectAction() {
	}
	
	/**
	 * This ProjectileEffect always goes from the source entity to the target position
	 * @param sourceEntityId
	 * @param targetPos
	 */
	public ProjectileEffectAction(int sourceEntityId, Vector2i targetPos) {
		this.sourceEntityId = sourceEntityId;
		this.targetPos = targetPos;
		postActionDelay = 0;
	}

	@Override
	public boolean begin() {
		// Ends early without any animation when the target tile is hidden from the player or the
		// source no longer exists.
		if(!World.getInstance().canPlayerSee(targetPos.x, targetPos.y)) {
			return true;
		}
		
		Entity e = EntitySystem.getInstance().get(sourceEntityId);
		if(e == null) {
			return true;
		}
		
		int dx = targetPos.x - e.getX();
		int dy = targetPos.y - e.getY();
		e.direction = Direction.fromDelta(dx, dy);
		
		if(e instanceof Necromancer) {
			((Necromancer)e).setAnimation(AnimationType.CASTING);
		}
		
		return false;
	}

	@Override
	public boolean update(int delta) {
		// preEffectDelay counts down first. The tick that takes it to zero or below spawns the
		// effect, and later ticks only watch that effect.
		if(preEffectDelay > 0) {
			preEffectDelay -= delta;
			if(preEffectDelay <= 0) {
				Entity e = EntitySystem.getInstance().get(sourceEntityId);
				// If the source disappeared during the delay, the action ends with no effect
				// spawned.
				if(e == null) {return true;}
				
				effect = new ProjectileEffect(e.getPosition(), targetPos, 1000);
				EntitySystem.getInstance().addClientsideEntity(effect);
				effect.initParticleSystem();
				
				Globals.gameClient.audio.playSpellCast();
				
				CameraShake c = new CameraShake();
				c.doFireStartShake();
				Globals.gameClient.camera.addCameraShake(c);
				Globals.gameClient.camera.playScreenFlash(16, 8, 128, 255, 10);
			}
		}
		else {
			// A null effect also ends the action, so the action cannot wait on it forever.
			if(effect == null || effect.isMarkedForDestroy() || effect.effectFinished) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean isValid() {
		Entity e = EntitySystem.getInstance().get(sourceEntityId);
		if(e == null || targetPos == null) {
			return false;
		}
		return true;
	}

	@Override
	public void enact() {
		if(Globals.isServer()) {
			Entity e = EntitySystem.getInstance().get(sourceEntityId);
			if(e != null) {
				int dx = targetPos.x - e.getX();
				int dy = targetPos.y - e.getY();
				e.direction = Direction.fromDelta(dx, dy);
			}
			
			// After setting the facing, the server sends this same action out through the game
			// server.
			Globals.gameServer.sendAction(this);
		}
	}

	@Override
	public void moveCameraToAction() {
		if(World.getInstance().canPlayerSee(targetPos.x, targetPos.y)) {
			Globals.gameClient.camera.scrollTo(targetPos.x, targetPos.y, 500);
		}
	}

	@Override
	public String toString() {
		return "ProjectileEffectAction(sourceEntityId = " + sourceEntityId + " targetPos = " + targetPos + ")";
	}
	
}
