/*
 * Inventory slot button that draws its item's sprite inside a 19 by 20 area and draws nothing
 * while the slot is empty.
 */
package sports.client.gui;

import sports.client.Renderer;
import sports.entities.Item;
import sports.math.Vector2i;

public class InventoryButton extends GUIButton
{
	public Item item;
	
	public InventoryButton()
	{
		width = 19;
		height = 20;
		growOnMouseOver = 0;
	}
	
	public void setItem(Item item)
	{
		this.item = item;
	}
	
	@Override
	public void render(Renderer renderer)
	{	
		if(item != null)
		{
			Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
			// The sprite is placed 9 right and 14 down from the button's top-left corner.
			renderer.renderSprite(item.textureIndex, false, globalPos.x + 9, globalPos.y + 14, 100.0f);
		}
	}
}
