/*
 * Defines a cursed blade that cannot be dropped and lowers tackle and dodge by one.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class CursedBlade extends Item
{

    public CursedBlade() {
        itemName = "Cursed Blade";
        itemDescription = "This dull blade makes you clumsy and weak. -1 to Tackle and Evade. Cannot be dropped.";
        
        // The negative bonuses act as penalties, matching the -1 in the description.
        tackleBonus = -1;
        dodgeBonus = -1;
        
        textureIndex = TextureSystem.get().getTextureIndexByName("item_blade.png");
        setDroppable(false);
    }

}
