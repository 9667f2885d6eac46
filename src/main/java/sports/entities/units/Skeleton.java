/*
 * Defines the basic undead skeleton unit. It sets the texture-loading pattern its subclasses
 * follow.
 */
package sports.entities.units;

import sports.TeamType;
import sports.client.TextureSystem;
import sports.entities.Unit;

public class Skeleton extends Unit {

	public Skeleton() {
		 setTeamType(TeamType.UNDEAD);
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_skeleton.png");
		 headTextureIndex = TextureSystem.get().getTextureIndexByName("head_skull.png");
		 unitName = "Skeleton";
		 baseMoveDistance = 5;
		 
		 setDodge(2);
		 setBlock(3);
		 setTackle(4);
		 
		 // The call dispatches to a subclass override when there is one. Subclasses therefore get
		 // their own run frames loaded before their constructor body runs.
		 findRunTextures();
		 stillTexture = textureIndex;
	}
	
	public void findRunTextures() {
		for (int i=0; i < numRunTextures; i++) {
			runTexture[i] = TextureSystem.get().getTextureIndexByName("unit_skeleton_" + (i+1) + ".png");
		}
	}

}
