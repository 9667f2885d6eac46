package sports.entities.units;

import sports.TeamType;
import sports.client.TextureSystem;

/**
 * Keeps the stone golem's reveal animation and block-explosion gibs. This constructor runs after
 * the stone one and replaces the sprite and stats.
 */
public class GolemMud extends GolemStone {

	public GolemMud() {
		 setTeamType(TeamType.UNDEAD);
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_golem_mud.png");
		 stillTexture = textureIndex;
		 // There are no mud run frames, so running keeps the still sprite.
		 runTexture = new int[numRunTextures];
		 headTextureIndex = 0;
		 baseMoveDistance = 4;
		 
		 setDodge(1);
		 setBlock(4);
		 setTackle(5);
		 unitName = "Mud Golem";
	}

}
