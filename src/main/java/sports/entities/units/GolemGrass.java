package sports.entities.units;

import sports.TeamType;
import sports.client.TextureSystem;

/**
 * Keeps the stone golem's reveal animation and block-explosion gibs. This constructor runs after
 * the stone one and replaces the sprite and stats.
 */
public class GolemGrass extends GolemStone {

	public GolemGrass() {
		 setTeamType(TeamType.UNDEAD);
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_golem_grass.png");
		 stillTexture = textureIndex;
		 // There are no grass run frames, so running keeps the still sprite.
		 runTexture = new int[numRunTextures];
		 headTextureIndex = 0;
		 baseMoveDistance = 4;
		 
		 setDodge(2);
		 setBlock(4);
		 setTackle(4);
		 unitName = "Grass Golem";
	}

}
