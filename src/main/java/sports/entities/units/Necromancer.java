/*
 * Defines a fast, fragile undead unit that loads spell-cast frames. On the server it is handed a
 * LifeCharm when added to the world.
 */
package sports.entities.units;

import sports.Globals;
import sports.TeamType;
import sports.client.TextureSystem;
import sports.entities.Unit;
import sports.entities.items.LifeCharm;
import sports.world.EntitySystem;

public class Necromancer extends Unit {

	public Necromancer() {
		 setTeamType(TeamType.UNDEAD);
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_necromancer.png");
		 headTextureIndex = 0;
		 baseMoveDistance = 8;
		 
		 setDodge(8);
		 setBlock(1);
		 setTackle(1);
		 unitName = "The Necromancer";
		 
		 findRunTextures();
		 stillTexture = textureIndex;
	}
	
	public void onEntityAdded() {
		super.onEntityAdded();
		
		if (Globals.isServer()) {
			LifeCharm item = new LifeCharm();
			
			// As in other carriers, the item is registered before the pickup so the unit takes an
			// entity that is already in the world.
			EntitySystem.getInstance().add(item);
			
			pickupItem(item);
		}
	}
	
	/**
	 * Fills castTexture, not runTexture, with frames numbered from unit_necromancer_spell_1.png.
	 * Run frames are left as inherited.
	 */
	public void findRunTextures() {
		for (int i=0; i < numCastTextures; i++) {
			castTexture[i] = TextureSystem.get().getTextureIndexByName("unit_necromancer_spell_" + (i+1) + ".png");
		}
	}

}
