/*
 * Defines a faster skeleton variant. It replaces the stats, name and sprites the Skeleton
 * constructor set.
 */
package sports.entities.units;

import sports.client.TextureSystem;

public class SkeletonScout extends Skeleton {

	public SkeletonScout() {
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_skeleton_scout.png");
		 headTextureIndex = TextureSystem.get().getTextureIndexByName("head_hooded_skull.png");
		 stillTexture = textureIndex;
		 unitName = "Skeleton Scout";
		 baseMoveDistance = 6;
		 
		 setDodge(3);
		 setBlock(2);
		 setTackle(4);
		 
		 // Reloads the run frames after the inherited constructor, which already called this
		 // override once before these textures were set.
		 findRunTextures();
		 stillTexture = textureIndex;
	}
	
	public void findRunTextures() {
		for (int i=0; i < numRunTextures; i++) {
			runTexture[i] = TextureSystem.get().getTextureIndexByName("unit_skeleton_scout_" + (i+1) + ".png");
		}
	}

}
