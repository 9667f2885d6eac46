/*
 * Goal entity that blocks all movement and tints its sprite by team: white for knights, dark gray
 * for undead, and any other team keeps its previous color.
 */
package sports.entities;

import org.newdawn.slick.Color;

import sports.TeamType;
import sports.client.TextureSystem;
import sports.util.CollisionType;

public class Goal extends Entity {

	public Goal() {
		this.textureIndex = TextureSystem.get().getTextureIndexByName("goal.png");
		collision = CollisionType.ALL;
	}
	
	@Override
	public void setTeamType(TeamType team) {
		super.setTeamType(team);
		
		//change the color depending on the team
		switch (team) {
		case KNIGHTS: 
			// This assigns the shared library constant, not a new Color like the base class
			// default.
			color = Color.white;
			break;
		case UNDEAD:
			color = Color.darkGray;
			break;
		default: break;
		}		
	}
}
