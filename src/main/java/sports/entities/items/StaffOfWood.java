/*
 * Defines the Staff of Wood item, which sets the diagonalTackle flag and has a matching name and
 * texture.
 */
package sports.entities.items;

import sports.client.TextureSystem;
import sports.entities.Item;

public class StaffOfWood extends Item
{

    public StaffOfWood() {
        itemName = "Staff of Wood";
        itemDescription = "Can Tackle Diagonally";
        
        diagonalTackle = true;
        textureIndex = TextureSystem.get().getTextureIndexByName("staffofwood.png");
    }

}
