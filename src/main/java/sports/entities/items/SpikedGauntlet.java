/*
 * Defines the Spiked Gauntlet item, which sets tackleBonus to 2 and has a matching name and
 * texture.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class SpikedGauntlet extends Item
{

    public SpikedGauntlet() {
        itemName = "Spiked Gauntlet";
        itemDescription = "Grants +2 Tackle";
        
        tackleBonus = 2;
        
        textureIndex = TextureSystem.get().getTextureIndexByName("item_spiked_gauntlet.png");
    }

}
