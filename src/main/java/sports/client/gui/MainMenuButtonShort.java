/*
 * A 140 x 23 variant of the main-menu button with its own shorter sprite and the same centred
 * small-font label; MessageLog uses it for its Back button.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.math.Vector2i;

public class MainMenuButtonShort extends GUIButton{
	int mainMenuButtonShortTextureIndex;
	
	public MainMenuButtonShort(){
		mainMenuButtonShortTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_button_short.png");
		
		growOnMouseOver = 0;
		growOffsetY = 2;
		width = 140;
		height = 23;

		alignment = LabelAlignment.MIDDLE;
		verticalAlignment = LabelVerticalAlignment.MIDDLE;
		font = getGUI().smallFont;

	}
	
	@Override
	public void renderBackground(Renderer renderer){
		// Sets the renderer colour to white first, which MainMenuButton does not do.
		renderer.setColor(Color.white);
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
		renderer.renderSprite(mainMenuButtonShortTextureIndex, false, globalPos.x, globalPos.y, 100);
	}
}
