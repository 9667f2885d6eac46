/*
 * Base game state whose lifecycle, update, render and key hooks do nothing, so subclasses override
 * only what they need.
 */
package sports.client.gameState;

import sports.client.Renderer;

public class ClientGameState
{
	public void onEnterState() {}
	public void onLeaveState() {}
	public void update(int deltaTime) {}
	public void render(Renderer renderer) {}
	public void onKeyInput(int eventKey, boolean repeatEvent, boolean eventKeyState) {}
}
