/*
 * Defines a heavier knight that reuses Knight's owner-based colouring with heavy sprite names. On
 * the server it starts carrying a Brawlserker item when added to the world.
 */
package sports.entities.units;

import sports.Globals;
import sports.TeamType;
import sports.client.TextureSystem;
import sports.entities.Player;
import sports.entities.items.Brawlserker;
import sports.world.EntitySystem;

public class KnightHeavy extends Knight {

	public KnightHeavy() {
		super();
		 setTeamType(TeamType.KNIGHTS);
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_knight_heavy.png");
		 headTextureIndex = TextureSystem.get().getTextureIndexByName("head_helmet.png");
		 baseMoveDistance = 4;
		 
		 setDodge(3);
		 setBlock(5);
		 setTackle(6);
	}
	
	public void setPlayerOwner(Player newPlayerOwner) {
		// Knight.setPlayerOwner sets the plain knight texture and calls findRunTextures, which
		// dispatches to this class's version. So only the still texture has to be replaced
		// afterwards.
		super.setPlayerOwner(newPlayerOwner);
		
		// set color of unit sprite based on players' connection id
		int colorSlot = playerOwnerConnectionID % 8;
		textureIndex = TextureSystem.get().getTextureIndexByName("unit_knight_heavy_col_" + colorSlot + ".png");
		stillTexture = textureIndex;
	}
	
	
	public void findRunTextures() {
		// set color of unit sprite based on players' connection id
		int colorSlot = playerOwnerConnectionID % 8;
		for (int i=0; i < numRunTextures; i++) {
			runTexture[i] = TextureSystem.get().getTextureIndexByName("unit_knight_heavy_" + (i+1) + "_col_" + colorSlot + ".png");
		}
	}
	
	public void onEntityAdded() {
		super.onEntityAdded();
		
		if (Globals.isServer()) {
			Brawlserker item = new Brawlserker();
			
			// The item is registered with the entity system before the pickup, so it already
			// exists in the world when the unit takes it.
			EntitySystem.getInstance().add(item);
			
			pickupItem(item);
		}
	}
}
