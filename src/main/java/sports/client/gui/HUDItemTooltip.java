/*
 * Tooltip panel in the lower-left corner that shows an item's name and a wrapped description over
 * a scroll sprite; setItem fills it in.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.entities.Item;
import sports.entities.Unit;
import sports.math.Vector2i;

public class HUDItemTooltip extends GUIElement {
    
    public GUILabel itemNameLabel;
    public GUILabel itemDescription;
    
    public Item item;
    
    int bgScrollTextureIndex = TextureSystem.get().getTextureIndexByName("selected_unit_scroll.png");
    
    public HUDItemTooltip() {
                
        width = 125;
        height = 80;
        x = 10;
        // Places the panel 10 pixels above the bottom of the 300-pixel HUD: 300 - 90 = 210.
        y = 300 - (height +10);
        
        itemNameLabel = new GUILabel();
        itemNameLabel.textColor = Color.white;
        itemNameLabel.width = width - 14;
        itemNameLabel.height = 20;
        itemNameLabel.x = 7;
        itemNameLabel.y = 7;
        // This later assignment replaces the white set above, so the name is drawn in dark brown.
        itemNameLabel.textColor = new Color(37, 28, 28, 255);
        itemNameLabel.font =Globals.gameClient.gui.smallFont;
        addChild(itemNameLabel);
        
        itemDescription = new GUILabel();
        itemDescription.textColor = Color.black;
        itemDescription.width = width - 14;
        itemDescription.height = 20;
        itemDescription.x = 7;
        itemDescription.y = 22;
        itemDescription.textColor = new Color(37, 28, 28, 255);
        itemDescription.font =Globals.gameClient.gui.smallFont;
        addChild(itemDescription);
    }
    
    public void setItem(Item i) {
        item = i;
        itemNameLabel.setText(i.itemName);
        
        Unit u = Globals.gameClient.getSelectedUnit();
        // The deployable text is used only when a unit is selected, that unit has not acted yet,
        // and the item has such a text. Otherwise the plain description is shown.
        if(u != null && u.alreadyActed == false && i.itemDescriptionDeployable != null) {
            itemDescription.setText(i.itemDescriptionDeployable);
        } else {
            itemDescription.setText(i.itemDescription);
        }
        // Wraps to the label width of 111 pixels, matching the 7-pixel margins on both sides.
        itemDescription.wrapText(width - 14);
    }
    
    @Override
    public void renderBackground(Renderer renderer) {
                
        // Draws the scroll sprite at the panel's global origin as its background.
        Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
        
        renderer.setColor(Color.white);
        renderer.renderSprite(bgScrollTextureIndex, false, globalPos.x, globalPos.y, 100.0f);
    }
}
