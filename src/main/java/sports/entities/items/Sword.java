/*
 * Defines the sword item with only a name, description and texture; it sets no stat field here.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class Sword extends Item
{

    public Sword() {
        itemName = "Sword of Lethality";
        itemDescription = "Your successful tackles will always be killing blows.";
        
        textureIndex = TextureSystem.get().getTextureIndexByName("item_sword.png");
    }

}
