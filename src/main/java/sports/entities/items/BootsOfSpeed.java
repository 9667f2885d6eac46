/*
 * Defines the Boots of Speed item, which sets moveDistanceBonus to 4 and has a matching name and
 * texture.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class BootsOfSpeed extends Item
{

    public BootsOfSpeed() {
        itemName = "Boots of Speed";
        itemDescription = "Grants +4 Movement";
        
        moveDistanceBonus = 4;
        
        textureIndex = TextureSystem.get().getTextureIndexByName("bootsOfSpeed.png");
    }

}
