/*
 * Scroll-sprite button like MiniMiniScrollButton but 34 tall with the mini_scroll texture; its
 * dark label turns white on mouse over and is centred in the small font.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.math.Vector2i;

public class MiniScrollButton extends GUIButton{
	int miniScrollTextureIndex;
	
	public MiniScrollButton(){
		miniScrollTextureIndex = TextureSystem.get().getTextureIndexByName("mini_scroll.png");
		growOnMouseOver = 0;
		growOffsetY = 2;
		textColor = new Color(37, 28, 28, 255);
		textColorMouseOut = textColor;
		textColorMouseOver = new Color(255, 255, 255, 255);
		width = 82;
		height = 34;
		font = Globals.gameClient.gui.smallFont;
		alignment = LabelAlignment.MIDDLE;
		verticalAlignment = LabelVerticalAlignment.MIDDLE;
		
	}
	
	@Override
	public void renderBackground(Renderer renderer){
		// The sprite's top-left is the button's local origin converted to screen coordinates.
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
		
		renderer.setColor(Color.white);
		renderer.renderSprite(miniScrollTextureIndex, false, globalPos.x, globalPos.y, 100);
	}
}
