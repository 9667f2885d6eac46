/*
 * Small 16 by 8 button whose background is the fixed button_cycle_items texture. Its item field is
 * stored by setItem but not used when drawing.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.entities.Item;
import sports.math.Vector2i;

public class InventoryCycleButton extends GUIButton
{
	public Item item;
	int buttonTextureIndex;

	public InventoryCycleButton()
	{
		width = 16;
		height = 8;
		growOnMouseOver = 0;
		growOffsetY = 1;
		
		// The texture index is looked up once when the button is built, not on each frame.
		buttonTextureIndex = TextureSystem.get().getTextureIndexByName("button_cycle_items.png");
	}
	
	public void setItem(Item item)
	{
		this.item = item;
	}
	
	@Override
	public void renderBackground(Renderer renderer)
	{
		// Every draw sets the mouse-over growth to 1 and the vertical offset to 2. From the first
		// draw on, these replace the constructor's values of 0 and 1.
		growOffsetY = 2;
		growOnMouseOver = 1;
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
		
		renderer.setColor(Color.white);
		renderer.renderSprite(buttonTextureIndex, false, globalPos.x, globalPos.y, 100.0f);
	}
}
