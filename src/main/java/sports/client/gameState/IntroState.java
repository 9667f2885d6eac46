/*
 * Intro state that shows a line of text and a seconds countdown, then switches to the main menu
 * once 3000 has passed on the game clock.
 */
package sports.client.gameState;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;

public class IntroState extends ClientGameState
{
	long stateEndTime;
	
	@Override
	public void onEnterState()
	{
		super.onEnterState();
		
		stateEndTime = Globals.gameClient.getCurrentTime() + 3000;
	}
	
	@Override
	public void update(int deltaTime)
	{
		// The comparison is strict, so the switch happens on the first update after the end time.
		if (Globals.gameClient.getCurrentTime() > stateEndTime)
			Globals.gameClient.transitionToGameState(new MainMenuState());
	}
	
	@Override
	public void render(Renderer renderer)
	{
		String t = "Imagine a sweet intro here";
		int width = Globals.gameClient.gui.smallFont.getWidth(t);
		int height = Globals.gameClient.gui.smallFont.getHeight(t);
			
		int y = 120;
		// x centers the text on 200; a width of 120 draws at 140.
		Globals.gameClient.gui.smallFont.drawString((int)(200.0 - width * 0.5f), y, t, Color.white, 0);
		
		// Integer division plus one rounds the remaining time up: 2500 left shows 3, and 999 left
		// shows 1. The count is drawn one text-height below the first line.
		t = "" + (int)((stateEndTime - Globals.gameClient.getCurrentTime()) / 1000 + 1);
		width = Globals.gameClient.gui.smallFont.getWidth(t);
		y += height;
		Globals.gameClient.gui.smallFont.drawString((int)(200.0 - width * 0.5f), y, t, Color.white, 0);
	}
}
