/*
 * Bottom-right turn panel: Next Unit and End Turn show only when the current team is KNIGHTS, the
 * local player has not finished, no team has won and the new-turn banner is hidden, and their
 * clicks go to the game client. render also draws a checklist of all players, ticked for those who
 * finished, which bounces in and plays an alert when the first player finishes.
 */
package sports.client.gui;

import com.google.common.collect.Lists;

import java.util.List;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.TeamType;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.entities.GameInfo;
import sports.entities.Player;
import sports.world.EntitySystem;

public class HUDEndTurn extends GUIElement {
	public GUIButton endTurnButton;
	public GUIButton nextUnitButton;
	public int checkboxTextureID;
	public int checkboxTickedTextureID;
	public boolean lastShowingCheckList = false;
	int checkListBounce = 0;
	int checkListBounceDuration = 500;

	public HUDEndTurn() {
		width = 82;
		height = 60;
		x = 400 - (width + 4);
		y = 300 - height;
		name = "HUDEndTurn";

		nextUnitButton = new MiniMiniScrollButton();
		nextUnitButton.setText("Next Unit");
		nextUnitButton.x = 0;
		nextUnitButton.y = 0;
		this.addChild(nextUnitButton);

		endTurnButton = new MiniMiniScrollButton();
		endTurnButton.setText("End Turn");
		endTurnButton.x = 0;
		endTurnButton.y = 30;
		this.addChild(endTurnButton);

		checkboxTextureID = TextureSystem.get().getTextureIndexByName(
				"icon_checkbox.png");
		checkboxTickedTextureID = TextureSystem.get().getTextureIndexByName(
				"icon_checkbox_ticked.png");
	}

	public boolean isMyTurn() {
		if (GameInfo.getInstance() == null)
			return false;

		Player player = Globals.gameClient.player;
		if (player == null)
			return false;

		// Only a non-null player and a KNIGHTS turn count as this client's turn.
		if (GameInfo.getInstance().currentTeamTurn != TeamType.KNIGHTS)
			return false;

		return true;
	}

	@Override
	public void update(int deltaTime) {
		HUDNewTurnMessage hudNewTurn = (HUDNewTurnMessage) parent
				.findChild("HUDNewTurnMessage");
		boolean myTurn = isMyTurn();
		boolean finishedTurn = Globals.gameClient.player != null
				&& Globals.gameClient.player.getFinishedTurn();
		endTurnButton.visible = GameInfo.getInstance() != null
				&& !hudNewTurn.teamLabel.visible && myTurn && !finishedTurn
				&& GameInfo.getInstance().winningTeam == TeamType.NEUTRAL;
		nextUnitButton.visible = GameInfo.getInstance() != null
				&& !hudNewTurn.teamLabel.visible && myTurn && !finishedTurn
				&& GameInfo.getInstance().winningTeam == TeamType.NEUTRAL;
		// With the buttons hidden the panel ignores the mouse, so HUD.isWithin does not count it
		// as a hit.
		ignoreMouseOver = !endTurnButton.visible;

		// Counts down the bounce that render starts, in deltaTime steps, stopping at 0.
		if (checkListBounce > 0) {
			checkListBounce -= deltaTime;
			checkListBounce = Math.max(0, checkListBounce);
		}
	}

	@Override
	public void render(Renderer renderer) {
		super.render(renderer);

		List<Player> finishedPlayers = Lists.newArrayList();
		List<Player> unfinishedPlayers = Lists.newArrayList();
		for (Player p : EntitySystem.getInstance().getEntitiesOfType(
				Player.class)) {
			if (p.isMarkedForDestroy())
				continue;

			if (p.getFinishedTurn()) {
				finishedPlayers.add(p);
			} else {
				unfinishedPlayers.add(p);
			}
		}

		// Resetting the flag while nobody has finished lets the bounce and alert fire again the
		// next time someone finishes.
		if (finishedPlayers.size() <= 0) {
			lastShowingCheckList = false;
			return;
		}

		if (!lastShowingCheckList) {
			checkListBounce = checkListBounceDuration;
			lastShowingCheckList = true;
			Globals.gameClient.audio.playEndTurnAlert();
		}

		int lineHeight = 15;
		// The list ends near y 220 whatever its length; with 3 players it starts at 175.
		int y = 220 - (finishedPlayers.size() + unfinishedPlayers.size())
				* lineHeight;

		float bounceProgress = (float) (checkListBounce / (double) checkListBounceDuration);
		// Progress runs from 1 to 0 as the bounce counts down, lifting the list by up to 26 units
		// with a damped cosine wobble.
		y -= Math.abs(Math.cos(bounceProgress * 5)) * bounceProgress * 26.0;

		Font font = getGUI().smallFont;

		int widestNameWidth = 1;
		for (Player p : finishedPlayers) {
			int w = font.getWidth(p.getPlayerName());
			widestNameWidth = Math.max(w, widestNameWidth);
		}
		for (Player p : unfinishedPlayers) {
			int w = font.getWidth(p.getPlayerName());
			widestNameWidth = Math.max(w, widestNameWidth);
		}

		// Right-aligns the column so the widest name ends 10 units from the screen edge; boxes sit
		// at x-5 and names at x+10.
		int x = 400 - widestNameWidth - 20;
		float alpha = 1.0f;
		// The list is hidden for the first 5% of the bounce, 25 time units out of 500.
		if (bounceProgress > 0.95f) {
			alpha = 0;
		}
		Color blackColor = new Color(0, 0, 0, (int) (255 * alpha));
		Color whiteColor = new Color(255, 255, 255, (int) (255 * alpha));
		for (Player p : finishedPlayers) {
			Color playerColor = new Color(p.getPlayerColor());
			if (bounceProgress < 1.0f) {
				playerColor.a = alpha;
			}

			renderer.setColor(whiteColor);
			renderer.renderSprite(checkboxTickedTextureID, false, x - 5, y - 6,
					100.0f);
			font.drawStringWithOutline(x + 10, y, p.getPlayerName(),
					playerColor, 0, blackColor);

			y += lineHeight;
		}
		for (Player p : unfinishedPlayers) {
			Color playerColor = new Color(p.getPlayerColor());
			if (bounceProgress < 1.0f) {
				playerColor.a = alpha;
			}

			renderer.setColor(whiteColor);
			renderer.renderSprite(checkboxTextureID, false, x - 5, y - 6,
					100.0f);
			font.drawStringWithOutline(x + 10, y, p.getPlayerName(),
					playerColor, 0, blackColor);

			y += lineHeight;
		}
	}

	@Override
	public void onChildClicked(GUIElement child) {
		if (endTurnButton == child) {
			Globals.gameClient.requestEndTurn();
		} else if (nextUnitButton == child) {
			Globals.gameClient.selectNextUnit();
		}
	}
}
