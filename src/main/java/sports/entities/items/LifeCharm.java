/*
 * Defines the Life Charm item. Bomb.activate looks for it on each unit in the blast and, when it
 * is found, pushes the unit with a LifeCharmConsumedAction instead of destroying it.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class LifeCharm extends Item
{

    public LifeCharm() {
        itemName = "Life Charm";
        itemDescription = "If the bearer takes a lethal blow, this charm is destroyed instead.";
        
        textureIndex = TextureSystem.get().getTextureIndexByName("item_life_charm.png");
    }

}
