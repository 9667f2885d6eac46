/*
 * Main-menu panel for joining a game, with fields for player name and server address and Back and
 * Join buttons. It starts hidden, and show() fills the fields from the saved config. Clicking
 * either button hides the panel and saves both fields. Back then reveals the sibling named
 * "MainMenu", while Join either opens the how-to-play screen with the address or calls joinGame
 * directly. The constructor reads fonts from Globals.gameClient.gui, so the GUI must exist before
 * this panel is built.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;

public class JoinScreen extends GUIElement
{
	public GUIButton backButton, joinButton;
	private GUIText enterAddress;
	public GUIText enterName;
	int mainMenuBackgroundTextureIndex;
	
	public JoinScreen()
	{
		super();
		width = 200;
		height = 260;
		// Centers the panel in a 400-wide area: (400 - 200) * 0.5 = 100.
		x = (int)((400 - width) * 0.5f);
		y = 20;
		
		name = "JoinScreen";
		visible = false;
		
		backButton = new MainMenuButton();
		backButton.y = 220;
		backButton.alignment = GUILabel.LabelAlignment.MIDDLE;
		backButton.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
		backButton.setText("Back");
		backButton.background = BackgroundStyle.BLUE_GRADIENT;
		backButton.backgroundDropShadow = true;
		addChild(backButton);
		
		joinButton = new MainMenuButton();
		joinButton.y = 180;
		joinButton.alignment = GUILabel.LabelAlignment.MIDDLE;
		joinButton.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
		joinButton.setText("Join");
		joinButton.background = BackgroundStyle.BLUE_GRADIENT;
		joinButton.backgroundDropShadow = true;
		addChild(joinButton);
		
		GUILabel enterNameLabel = new GUILabel();
		enterNameLabel.textColor = Color.white;
		enterNameLabel.width = 140;
		enterNameLabel.height = 20;
		enterNameLabel.x = 20;
		enterNameLabel.y = 60;
		enterNameLabel.font = Globals.gameClient.gui.smallFont;
		enterNameLabel.alignment = GUILabel.LabelAlignment.LEFT;
		enterNameLabel.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
		enterNameLabel.setText("Player Name:");
		addChild(enterNameLabel);
		

		enterName = new GUIText();
		enterName.setTextColor(Color.black);
		enterName.width = 140;
		enterName.height = 14;
		enterName.x = 20;
		enterName.y = 80;
		addChild(enterName);
		
		GUILabel title = new GUILabel();
		title.width = 140;
		title.height = 20;
		title.x = 30;
		title.y = 0;
		title.alignment = GUILabel.LabelAlignment.MIDDLE;
		title.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
		title.font = getGUI().titleFont;
		title.setText("Join Game");
		addChild(title);
		
		GUILabel enterAddressLabel = new GUILabel();
		enterAddressLabel.textColor = Color.white;
		enterAddressLabel.width = 140;
		enterAddressLabel.height = 20;
		enterAddressLabel.x = 20;
		enterAddressLabel.y = 100;
		enterAddressLabel.alignment = GUILabel.LabelAlignment.LEFT;
		enterAddressLabel.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
		enterAddressLabel.setText("Enter Server Address:");
		addChild(enterAddressLabel);
		

		enterAddress = new GUIText();
		enterAddress.setTextColor(Color.black);
		enterAddress.width = 140;
		enterAddress.height = 14;
		enterAddress.x = 20;
		enterAddress.y = 120;
		addChild(enterAddress);
		
		GUILabel portLabel = new GUILabel();
		portLabel.textColor = Color.white;
		// The label spans the full panel width so that MIDDLE alignment centers the text across
		// the panel.
		portLabel.width = width;
		portLabel.height = 20;
		portLabel.x = 0;
		portLabel.y = 140;
		portLabel.font = Globals.gameClient.gui.smallFont;
		portLabel.alignment = GUILabel.LabelAlignment.MIDDLE;
		portLabel.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
		portLabel.setText("Server will need port 54555 accessible");
		addChild(portLabel);
		
		mainMenuBackgroundTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_background.png");

	}
	
	/**
	 * Clicks on any other child are ignored.
	 */
	public void onChildClicked(GUIElement child)
	{
		if(child == backButton)
		{
			visible = false;
			parent.findChild("MainMenu").visible = true;
			Globals.gameClient.gui.setFocus(null);
			
			// Back also saves the name and address, so edits survive even when the player does not
			// join.
			Globals.config.setLastIP(enterAddress.getText());
			Globals.config.setPlayerName(enterName.getText());
			Globals.config.save();
		}
		else if(child == joinButton)
		{
			visible = false;
			
			Globals.config.setLastIP(enterAddress.getText());
			Globals.config.setPlayerName(enterName.getText());
			Globals.config.save();
			
			// When the how-to-play screen is due, the address is passed to that screen instead of
			// joining here. This relies on the sibling named "HowToPlayScreen" being a
			// HowToPlayScreen, or the cast fails.
			if(Globals.config.shouldShowHowToPlayScreen()) {
				((HowToPlayScreen)parent.findChild("HowToPlayScreen")).show(false, enterAddress.getText(), null);
			} else {
				Globals.gameClient.joinGame(enterAddress.getText());
			}
			// Clearing focus stops the text fields from receiving further key presses.
			Globals.gameClient.gui.setFocus(null);
		}
	}
	
	/**
	 * Reads the config on every call, so the fields show the last saved values each time the panel
	 * opens.
	 */
	public void show()
	{
		visible = true;
		enterAddress.setText(Globals.config.getLastIP());
		enterName.setText(Globals.config.getPlayerName());
	}
	
	public void renderBackground(Renderer renderer)
	{
		//Draw main menu background
		TextureSystem.get().getTextureEntryByIndex(mainMenuBackgroundTextureIndex);
		
		// Progress repeats from 0 to 1 every 7000 time units; sx grows through 0 to 2048 and sy
		// swings once through ±512 per cycle. Example: at time 3500, progress is 0.5, so sx = 0.5
		// * 2048 = 1024 and sy = sin(π) * 512, which is 0.
		float flProgress = (float)(Globals.gameClient.getCurrentTime() % 7000) / 7000.0f;
		int sx = (int)(flProgress * 512.0f * 4.0f);
		int sy = (int)(Math.sin((flProgress * 2 * Math.PI)) * 512.0);
		// The changing sx and sy offsets passed with the 400 by 300 draw make the background drift
		// in a repeating loop.
		renderer.renderSpriteSubrect(mainMenuBackgroundTextureIndex, 0, 0, 400, 300, sx, sy, 512, 512, 100.0f);
	}
}
