/*
 * Label drawn on the same 82 x 34 mini_scroll sprite as MiniScrollButton, with dark centred
 * small-font text and no mouse-over colours, so it matches those buttons in size and look.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.math.Vector2i;

public class MiniScrollLabel extends GUILabel {
	int miniScrollTextureIndex;
	
	public MiniScrollLabel(){
		miniScrollTextureIndex = TextureSystem.get().getTextureIndexByName("mini_scroll.png");
		
		textColor = new Color(37, 28, 28, 255);
		width = 82;
		height = 34;
		font = Globals.gameClient.gui.smallFont;
		alignment = LabelAlignment.MIDDLE;
		verticalAlignment = LabelVerticalAlignment.MIDDLE;
		
	}
	
	@Override
	public void renderBackground(Renderer renderer){
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
		
		renderer.setColor(Color.white);
		renderer.renderSprite(miniScrollTextureIndex, false, globalPos.x, globalPos.y, 100);
		
		
	}
}
