/*
 * Defines a weak summoned skeleton that replaces the inherited stats and sprites. Its still sprite
 * is unit_skeleton_summoned_0.png.
 */
package sports.entities.units;

import sports.client.TextureSystem;

public class SkeletonSummoned extends Skeleton {

	public SkeletonSummoned() {
		textureIndex = TextureSystem.get().getTextureIndexByName("unit_skeleton_summoned_0.png");
		headTextureIndex = TextureSystem.get().getTextureIndexByName("head_skull.png");
		 stillTexture = textureIndex;
		 unitName = "Summoned Skeleton";
		 baseMoveDistance = 4;
		 
		 setDodge(1);
		 setBlock(0);
		 setTackle(2);
		 
		 findRunTextures();
		 stillTexture = textureIndex;
	}
	
	public void findRunTextures() {
		for (int i=0; i < numRunTextures; i++) {
			// Run frames are numbered from 1, after the still sprite's 0. For example, i=0 loads
			// unit_skeleton_summoned_1.png.
			runTexture[i] = TextureSystem.get().getTextureIndexByName("unit_skeleton_summoned_" + (i+1) + ".png");
		}
	}

}
