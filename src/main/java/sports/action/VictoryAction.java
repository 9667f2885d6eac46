/*
 * Announces the end of a match. begin starts the HUD victory animation and plays a victory jingle
 * when the knights win, or a defeat jingle otherwise. It then records the winner in GameInfo and
 * clears the selected unit. update counts down a delay and switches to the menu theme. enact only
 * records the winning team, with no GUI or audio.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.TeamType;
import sports.client.gui.HUDVictoryMessage;
import sports.entities.GameInfo;

public class VictoryAction extends AbstractAction {
	
	@TaggedFieldSerializer.Tag(0) private TeamType winningTeam;
	@TaggedFieldSerializer.Tag(1) private String victoryMessage;
	int menuMusicDelay = 0;
	
	/**
	 * Kryo creates instances through this no-argument constructor before it fills in the tagged
	 * fields.
	 */
	@SuppressWarnings("unused") private VictoryAction() { }

	public VictoryAction(TeamType team, String victoryMessage) {
		winningTeam = team;
		this.victoryMessage = victoryMessage;
	}
	
	@Override
	public boolean begin() {
		((HUDVictoryMessage)Globals.gameClient.gui.root.findChild("HUD").findChild("HUDVictoryMessage"))
			.startVictoryAnim(winningTeam, victoryMessage);
		
		if (winningTeam == TeamType.KNIGHTS) {
			Globals.gameClient.audio.playVictoryJingle();
			menuMusicDelay = 4500;
		} else {
			Globals.gameClient.audio.playDefeatJingle();
			menuMusicDelay = 4000;
		}
		
		if (GameInfo.getInstance() != null) {
			GameInfo.getInstance().winningTeam = winningTeam;
		}
		
		Globals.gameClient.setSelectedUnit(null);

		return false;
	}
	
	@Override
	public boolean update(int delta) {
		// The theme starts once: after the counter reaches zero or below, later frames skip this
		// block, and update never reports the action as finished.
		if (menuMusicDelay > 0) {
			menuMusicDelay -= delta;
			if (menuMusicDelay <= 0) {
				Globals.gameClient.audio.playMenuTheme();
			}
		}
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void enact() {
		if (GameInfo.getInstance() != null) {
			GameInfo.getInstance().winningTeam = winningTeam;
		}
	}

}
