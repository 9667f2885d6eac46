/*
 * Defines the Brawlserker item with its name, description and texture.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class Brawlserker extends Item
{

    public Brawlserker() {
        itemName = "Brawlserker";
        itemDescription = "This Knight can move again after a successful tackle.";
        
        // It cannot be dropped, unlike items that keep the default.
        this.setDroppable(false);
        
        textureIndex = TextureSystem.get().getTextureIndexByName("class_brawlserker.png");
    }

}
