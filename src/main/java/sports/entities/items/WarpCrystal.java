/*
 * Defines an item that only changes movement: it grants a +2 move distance bonus, with a name,
 * description and texture, and adds no behaviour.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class WarpCrystal extends Item {
	
	public WarpCrystal() {
		itemName = "Warp Crystal";
		itemDescription = "Allows instantaneous movement, avoiding enemy tackles of opportunity." + " " + "Grants +2 Movement.";
		moveDistanceBonus = 2;
		textureIndex = TextureSystem.get().getTextureIndexByName("item_warp_crystal.png");
	}
	
}
