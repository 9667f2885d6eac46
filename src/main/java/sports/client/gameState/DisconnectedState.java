/*
 * Client state after losing the connection: it plays the menu theme and shows the disconnect
 * screen over a hidden main menu. On leaving, it makes the main menu visible again.
 */
package sports.client.gameState;

import sports.Globals;
import sports.client.Renderer;

public class DisconnectedState extends ClientGameState
{
	@Override
	public void onEnterState()
	{
		super.onEnterState();
		
		Globals.gameClient.audio.playMenuTheme();
		// Sets the raw music setting; the next AudioSystem.update fades it toward music times
		// master volume.
		Globals.gameClient.audio.setMusicVolume(Globals.config.getMusicVolume());
		
		Globals.gameClient.gui.root.findChild("DisconnectScreen").visible = true;
		Globals.gameClient.gui.root.findChild("MainMenu").visible = false;
	}
	
	@Override
	public void onLeaveState()
	{
		super.onLeaveState();
		
		Globals.gameClient.gui.root.findChild("MainMenu").visible = true;
	}
	
	@Override
	public void update(int deltaTime) {}
	
	@Override
	public void render(Renderer renderer) {}
}
