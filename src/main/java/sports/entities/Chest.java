/*
 * Chest entity that reacts to a unit moved onto it by sending and enacting an open-chest action
 * for that unit's owning player.
 */
package sports.entities;

import sports.Globals;
import sports.TeamType;
import sports.action.OpenChestAction;
import sports.client.TextureSystem;

public class Chest extends Entity {
	public Chest() {
		textureIndex = TextureSystem.get().getTextureIndexByName("chest.png");
		activateIfEndMoveOn = true;
		renderPriority = -0.1f;
	}
	
	public void onMovedOnto(Unit u, int owningPlayer) {
		// Knocked-down units and units of any team other than knights leave the chest untouched.
		if (!u.isKnockedDown() && u.getTeamType() == TeamType.KNIGHTS) {
			OpenChestAction action = new OpenChestAction(u, this);
			action.setOwningPlayerConnectionId(owningPlayer);
			// The action goes out to clients first and is then applied on this side.
			Globals.gameServer.sendAction(action);
			action.enact();
		}
	}	
}
