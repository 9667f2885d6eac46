/*
 * Defines a referee unit that cannot pick up items. playWhistleBlowAnim starts a timer, shows
 * floating text and plays a whistle sound; clientUpdate then steps through three sprites as that
 * timer runs down. When destroyed on the server outside a reset, it leaves a chest with a spawn
 * effect. Each knock-down is reported to its squad when that squad is a SquadReferee.
 */
package sports.entities.units;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.TeamType;
import sports.action.Action;
import sports.action.SpawnEffectAction;
import sports.ai.SquadReferee;
import sports.client.TextureSystem;
import sports.entities.Chest;
import sports.entities.Unit;
import sports.world.EntitySystem;

public class GoblinRef extends Unit {
	/**
	 * Length of the whistle animation in ms. The frame thresholds in clientUpdate are fractions of
	 * it.
	 */
	int whistleAnimDuration = 1600;
	int whistleAnimTimeLeft = 0;
	int[] whistleAnimTexture = new int[3];

	public GoblinRef() {
		 setTeamType(TeamType.UNDEAD);
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_referee_1.png");
		 
		 whistleAnimTexture[0] = TextureSystem.get().getTextureIndexByName("unit_referee_1.png");
		 whistleAnimTexture[1] = TextureSystem.get().getTextureIndexByName("unit_referee_2.png");
		 whistleAnimTexture[2] = TextureSystem.get().getTextureIndexByName("unit_referee_3.png");
		 
		 headTextureIndex = 0;
		 baseMoveDistance = 6;
		 setSightRadius(5);
		 
		 setDodge(99);
		 setBlock(5);
		 setTackle(1);
		 unitName = "Goblin Referee";
		 canPickUpItems = false;
	}
	
	public void playWhistleBlowAnim() {
		whistleAnimTimeLeft = whistleAnimDuration;
		Globals.gameClient.gui.floatingText.addText(this, false, 1400, 
				new Color(255, 255, 255, 255), 0, -50, "Penalty!");
		Globals.gameClient.audio.playRefWhistle();
	}
	
	public void clientUpdate(int delta) {
		super.clientUpdate(delta);
		
		// With 1600 ms, frame 1 shows until 720 ms remain (880 ms). Frame 2 shows until 80 ms
		// remain (640 ms), then frame 0. Frame 0 stays once the timer is spent, because this block
		// is skipped from then on.
		if (whistleAnimTimeLeft > 0) {
			whistleAnimTimeLeft -= delta;
			if (whistleAnimTimeLeft < whistleAnimDuration * 0.05f) {
				textureIndex = whistleAnimTexture[0];
			}
			else if (whistleAnimTimeLeft < whistleAnimDuration * 0.45f) {
				if (textureIndex != whistleAnimTexture[2]) {
					textureIndex = whistleAnimTexture[2];
				}
			}
			else {
				textureIndex = whistleAnimTexture[1];
			}
		}
		
	}
	
	public void destroyEntity() {
		// Skipped while the entity system is resetting, so clearing the world spawns no chests.
		// Clients only run the base removal.
		if (Globals.isServer() && !EntitySystem.getInstance().isResetting()) {
			// spawn a chest at ref's position
			Chest chest = new Chest();
			chest.setPos(getX(), getY());
			EntitySystem.getInstance().add(chest);
			chest.renderAsSprite = false;
			// The chest is added locally and sent to clients before the spawn effect that refers
			// to it is sent and enacted.
			Globals.gameServer.sendNewEntity(chest);
			Action spawnEffect = new SpawnEffectAction(chest, true, false);
			spawnEffect.setOwningPlayerConnectionId(-1);
			Globals.gameServer.sendAction(spawnEffect);
			spawnEffect.enact();
		}
		
		super.destroyEntity();
	}
	
	public void setKnockedDown(int knockedDown) {
		super.setKnockedDown(knockedDown);
		// instanceof is also false for null, so the squad is told only when it is a SquadReferee.
		if (squad != null && squad instanceof SquadReferee) {
			SquadReferee squadReferee = (SquadReferee)squad;
			squadReferee.onKnockedDown(this);
		}
	}
}
