package sports.entities.units;

import sports.client.TextureSystem;
import sports.entities.Player;

public class Squire extends Knight {

	/**
	 * Run frames wait for an owner, because their colour slot comes from the connection id.
	 */
	public Squire() {
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_squire.png");
		 headTextureIndex = TextureSystem.get().getTextureIndexByName("head_squire.png");
		 baseMoveDistance = 6;
		 
		 setDodge(5);
		 setBlock(3);
		 setTackle(4);
	}
	
	public void setPlayerOwner(Player newPlayerOwner) {
		// The Knight version loads squire run frames through this class's override. The still
		// sprite is then switched to the squire colour variant.
		super.setPlayerOwner(newPlayerOwner);
		
		// set color of unit sprite based on players' connection id
		int colorSlot = playerOwnerConnectionID % 8;
		textureIndex = TextureSystem.get().getTextureIndexByName("unit_squire_col_" + colorSlot + ".png");
		stillTexture = textureIndex;
	}
	
	
	public void findRunTextures() {
		// set color of unit sprite based on players' connection id
		int colorSlot = playerOwnerConnectionID % 8;
		for (int i=0; i < numRunTextures; i++) {
			runTexture[i] = TextureSystem.get().getTextureIndexByName("unit_squire_" + (i+1) + "_col_" + colorSlot + ".png");
		}
	}
}
