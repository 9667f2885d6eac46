/*
 * In-match pause menu, registered under the name IngameMenu and hidden at first, with five stacked
 * buttons over the scrolling menu background and a list of connected players drawn each frame.
 * Buttons hide it and show the HUD, MessageLog or OptionsScreen, leave the match for MainMenu, or
 * set the exit flag; other screens come back here by looking up IngameMenu.
 */
package sports.client.gui;

import java.util.ArrayList;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.client.gameState.MainMenuState;
import sports.entities.Player;
import sports.math.Vector2i;

public class MidgameMenu extends GUIElement{
	
	/**
	 * First button at 126, then 156, 186, 216 and 246, each 30 lower.
	 */
	int menuOptionY = 120 + 6;
	ArrayList<GUIButton> menuButtons = new ArrayList<GUIButton>();
	int mainMenuBackgroundTextureIndex;
	
	public MidgameMenu(){
		mainMenuBackgroundTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_background.png");

		width = 400;
		height = 300;
		x = 0;
		y = 0;
		name = "IngameMenu";
		addMenuOption("Back to Game");
		addMenuOption("Message Log");
		addMenuOption("Options");
		addMenuOption("Return to Menu");
		addMenuOption("Exit to Desktop");
		visible = false;
	}
	
	@Override
	public void onChildClicked(GUIElement child) {
		// Indices follow the order of the constructor's addMenuOption calls.
		if(child == menuButtons.get(0)){
			visible = false;
			(getGUI().root.findChild("HUD")).visible = true;
		}
		else if(child == menuButtons.get(1)){
			parent.findChild("MessageLog").visible = true;
			visible = false;
		}
		else if(child == menuButtons.get(2)){
			visible = false;
			((OptionsScreen)parent.findChild("OptionsScreen")).showOptionsScreen(this);
		}
		else if(child == menuButtons.get(3)){
			// leave the match, stopping the local server if this client hosted it
			Globals.gameClient.client.close();
			// When a local server exists, it is shut down and its thread joined before the state
			// change, so it has stopped by then; an interrupt during the wait is printed and the
			// return carries on.
			if(Globals.gameServer != null){
				Globals.gameServer.shutdown();
				try {
					Globals.gameServerThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Globals.gameClient.transitionToGameState(new MainMenuState());
			this.visible = false;
			((MainMenu)parent.findChild("MainMenu")).visible = true;
			((MainMenu)parent.findChild("MainMenu")).timePassed = 0;
		}
		else if(child == menuButtons.get(4)){
			Globals.exitGame = true;
		}
		
	}

	public void addMenuOption(String text){
		GUIButton button = new MainMenuButton();
		
		button.x = (int) (200 - button.width * 0.5f);
		button.y = menuOptionY;
		button.setText(text);
		
		
		menuButtons.add(button);
		addChild(button);
		
		menuOptionY += 30;
		
		
	}
	

	@Override
	public void render(Renderer renderer){
		super.render(renderer);
		
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
		globalPos.x += 30;
		globalPos.y += 20;
		
		Font font = getGUI().smallFont;
		
		font.drawString(globalPos.x, globalPos.y, "Connected Players:", Color.white, 0);
		globalPos.y += 20;
		
		for(Player p : Globals.gameClient.players){
			if(p.playerName != null){
				font.drawString(globalPos.x, globalPos.y, p.playerName, p.getPlayerColor(), 0);
			}
			else{
				font.drawString(globalPos.x, globalPos.y, "???", p.getPlayerColor(), 0);
			}
			
			// Players are listed 12 px apart starting 20 below the header; a player without a name
			// shows as ??? in their colour.
			globalPos.y += 12;
		}
	}
	
	@Override
	public void renderBackground(Renderer renderer){
		TextureSystem.get().getTextureEntryByIndex(mainMenuBackgroundTextureIndex);
		
		
		float flProgress = (Globals.gameClient.getCurrentTime() % 7000) / 7000f;
		
		int sx = (int) (flProgress * 512f*4);
		int sy = (int) (Math.sin(Math.PI*2*flProgress) * 512);
		
		renderer.renderSpriteSubrect( mainMenuBackgroundTextureIndex, 0, 0, 400, 300, sx, sy, 512, 512, 100 );
	}
}
