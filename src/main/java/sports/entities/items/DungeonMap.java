/*
 * Defines the Dungeon Map item with only a name, description and texture; it sets no bonus or
 * deploy flag here.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class DungeonMap extends Item
{

    public DungeonMap() {
        itemName = "Dungeon Map";
        itemDescription = "Reveals an outline of the dungeon.";
        
        textureIndex = TextureSystem.get().getTextureIndexByName("item_dungeon_map.png");
    }

}
