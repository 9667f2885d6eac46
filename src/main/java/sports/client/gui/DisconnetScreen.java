/*
 * Shows a hidden 400x300 screen with a "DISCONNECTED" title and a single Ok button. Any child
 * click sends the client to a new main menu state and hides the screen. The background scrolls on
 * the same 7-second clock loop as the other menus.
 */
package sports.client.gui;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.client.gameState.MainMenuState;

/**
 * A screen that simply shows a "DISCONNECTED" message.
 */
public class DisconnetScreen extends GUIElement
{
	MainMenuButtonShort okButton;
	
	/** The texture index to use for the menu background. */
	int mainMenuBackgroundTextureIndex;
	
	public DisconnetScreen()
	{
		mainMenuBackgroundTextureIndex = TextureSystem.get().getTextureIndexByName(
				"main_menu_background.png");

		GUILabel title = new GUILabel();
		title.width = 400;
		title.height = 30;
		title.x = 0;
		title.y = 90;
		title.alignment = GUILabel.LabelAlignment.MIDDLE;
		title.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
		title.font = getGUI().titleFont;
		title.setText("DISCONNECTED");
		title.kerningAdjust = -1;
		addChild(title);
		
		width = 400;
		height = 300;
		x = 0;
		y = 0;
		z = 100;
		// findChild lookups must use this exact string, which is not the class name.
		this.name = "DisconnectScreen";
		
		int ypos = 150;
		
		okButton = new MainMenuButtonShort();
		okButton.x = 130;
		okButton.y = ypos;
		okButton.setText("Ok");
		addChild(okButton);
		
		visible = false;
	}
	
	/**
	 * Reacts to any child click without checking which child it was.
	 */
	@Override
	public void onChildClicked(GUIElement child)
	{
		Globals.gameClient.transitionToGameState(new MainMenuState());
		visible = false;
	}
	
	@Override
	public void render(Renderer renderer)
	{
		super.render(renderer);
	}

	@Override
	public void renderBackground(Renderer renderer)
	{
		TextureSystem.get().getTextureEntryByIndex(
				mainMenuBackgroundTextureIndex);
		// sx sweeps 0 to 2048 and sy swings between -512 and 512 over each 7000 ms cycle.
		float flProgress = (Globals.gameClient.getCurrentTime() % 7000) / 7000.0f;
		int sx = (int) (flProgress * 512.0f * 4.0f);
		int sy = (int) (Math.sin(flProgress * Math.PI * 2.0) * 512.0);
		renderer.renderSpriteSubrect(mainMenuBackgroundTextureIndex, 0, 0, 400,
				300, sx, sy, 512, 512, 100.0f);
	}
}
