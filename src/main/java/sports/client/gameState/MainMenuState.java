/*
 * On entry, shows the main menu, starts the menu theme and sets the music volume from config; it
 * does no per-frame work.
 */
package sports.client.gameState;

import sports.Globals;
import sports.client.Renderer;

public class MainMenuState extends ClientGameState
{	
	@Override
	public void onEnterState()
	{
		super.onEnterState();
		Globals.gameClient.gui.root.findChild("MainMenu").visible = true;
		
		Globals.gameClient.audio.playMenuTheme();
		Globals.gameClient.audio.setMusicVolume(Globals.config.getMusicVolume());
	}
	
	@Override
	public void update(int deltaTime) {}
	
	@Override
	public void render(Renderer renderer) {}
}
