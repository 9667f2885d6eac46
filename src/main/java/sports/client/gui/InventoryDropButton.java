/*
 * Small 16 by 8 button whose background is the fixed button_drop_item texture. Its item field is
 * stored by setItem but not used when drawing.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.entities.Item;
import sports.math.Vector2i;

public class InventoryDropButton extends GUIButton
{
	public Item item;
	int buttonTextureIndex;

	
	public InventoryDropButton()
	{
		width = 16;
		height = 8;
		growOnMouseOver = 0;
		growOffsetY = 1;
		
		// The texture index is looked up once when the button is built, not on each frame.
		buttonTextureIndex = TextureSystem.get().getTextureIndexByName("button_drop_item.png");
	}
	
	public void setItem(Item item)
	{
		this.item = item;
	}
	
	@Override
	public void renderBackground(Renderer renderer)
	{	
		
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
		
		// Resets the renderer color to white before drawing, so a tint left by earlier drawing
		// does not carry over.
		renderer.setColor(Color.white);
		renderer.renderSprite(buttonTextureIndex, false, globalPos.x, globalPos.y, 100.0f);
	}
}
