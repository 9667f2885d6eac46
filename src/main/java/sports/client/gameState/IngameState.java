/*
 * Active-match state. On entry it adds a HUD, and each frame it draws the world, then the move
 * area, then the entities. Escape toggles between the HUD and the in-game menu, and leaving the
 * state resets the client.
 */
package sports.client.gameState;

import org.newdawn.slick.Input;

import sports.Globals;
import sports.client.Renderer;
import sports.client.gui.GUIElement;
import sports.client.gui.HUD;

public class IngameState extends ClientGameState
{
	@Override
	public void onEnterState()
	{
		super.onEnterState();
		
		Globals.gameClient.gui.root.addChild(new HUD());
	}
	
	@Override
	public void onLeaveState()
	{
		Globals.gameClient.reset();
	}
	
	@Override
	public void render(Renderer renderer)
	{
		renderer.renderWorld();
		renderer.renderMoveArea();
		renderer.renderEntities();
	}
	
	@Override
	public void onKeyInput(int eventKey, boolean repeatEvent, boolean eventKeyState)
	{
		// Acts only on the initial key press, not on repeats or releases. If either panel is shown
		// they swap: with the HUD shown, the menu becomes shown and the HUD hidden. With both
		// hidden, nothing changes.
		if (eventKey == Input.KEY_ESCAPE && !repeatEvent && eventKeyState)
		{
			GUIElement midgameMenu = Globals.gameClient.gui.root.findChild("IngameMenu");
			GUIElement hud = Globals.gameClient.gui.root.findChild("HUD");
			if(midgameMenu.visible || hud.visible)
			{
				midgameMenu.visible = !midgameMenu.visible;
				hud.visible = !midgameMenu.visible;
			}
		}
	}
}
