/*
 * Defines the Shield of Stone item, which sets blockBonus to 2 and has a matching name and
 * texture.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class ShieldOfStone extends Item
{

    public ShieldOfStone() {
        itemName = "Shield of Stone";
        itemDescription = "Grants +2 Block";
        
        blockBonus = 2;
        
        textureIndex = TextureSystem.get().getTextureIndexByName("shieldofstone.png");
    }

}
