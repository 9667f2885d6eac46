/*
 * Main-menu button of 193 x 23 whose background is one sprite drawn at the button's screen
 * position, with its label centred on both axes in the GUI's small font; MainMenu and MidgameMenu
 * stack these.
 */
package sports.client.gui;

import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.math.Vector2i;

public class MainMenuButton extends GUIButton {
	int mainMenuButtonTextureIndex;
	
	public MainMenuButton(){
		mainMenuButtonTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_button.png");
		
		growOnMouseOver = 0;
		growOffsetY = 2;
		width = 193;
		height = 23;

		alignment = LabelAlignment.MIDDLE;
		verticalAlignment = LabelVerticalAlignment.MIDDLE;
		font = getGUI().smallFont;

	}
	
	@Override
	public void renderBackground(Renderer renderer){

		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
		renderer.renderSprite(mainMenuButtonTextureIndex, false, globalPos.x, globalPos.y, 100);
	}
}
