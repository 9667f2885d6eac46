/*
 * Defines the knight unit, whose sprites depend on the owning player's connection ID.
 * setPlayerOwner picks a colour slot from that ID and reloads the still and run textures.
 * Subclasses repeat this with their own file names.
 */
package sports.entities.units;

import sports.TeamType;
import sports.client.TextureSystem;
import sports.entities.Player;
import sports.entities.Unit;

public class Knight extends Unit {

	public Knight() {
		 setTeamType(TeamType.KNIGHTS);
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_knight.png");
		 headTextureIndex = TextureSystem.get().getTextureIndexByName("head_bald.png");
		 baseMoveDistance = 5;
		 
		 setDodge(4);
		 setBlock(4);
		 setTackle(5);
	}
	
	public void setPlayerOwner(Player newPlayerOwner) {
		super.setPlayerOwner(newPlayerOwner);
		
		// set color of unit sprite based on players' connection id
		int colorSlot = playerOwnerConnectionID % 8;
		textureIndex = TextureSystem.get().getTextureIndexByName("unit_knight_col_" + colorSlot + ".png");
		stillTexture = textureIndex;
	
		// Run frames are loaded only here, once the owner's ID is known. The constructor does not
		// load them.
		findRunTextures();
	}
	
	public void findRunTextures() {
		// set color of unit sprite based on players' connection id
		int colorSlot = playerOwnerConnectionID % 8;
		for (int i=0; i < numRunTextures; i++) {
			runTexture[i] = TextureSystem.get().getTextureIndexByName("unit_knight_" + (i+1) + "_col_" + colorSlot + ".png");
		}
	}

}
