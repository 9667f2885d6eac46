package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.TeamType;
import sports.entities.GameInfo;
import sports.entities.Player;
import sports.entities.Unit;
import sports.world.EntitySystem;

public class EndTurnAction extends AbstractAction {
	@Tag(10)
	public TeamType currentTeamTurn;
	@Tag(11)
	public int currentRoundNumber;

	public EndTurnAction() { // require for serialization
	}

	@Override
	public boolean begin() {
		return true;
	}

	@Override
	public boolean update(int delta) {
		return true;
	}

	@Override
	public boolean isValid() {
		if(GameInfo.getInstance() == null){
			return false;
		}
		
		// Stale requests are rejected: the turn and round must match the ones this action was made
		// for.
		if(currentTeamTurn != GameInfo.getInstance().currentTeamTurn 	||
		   currentRoundNumber != GameInfo.getInstance().roundNumber){
			return false;
		}
		// The owner must be a connected player, or the owner id must be -1.
		return (Globals.gameServer.playerMap.get(getOwningPlayerConnectionId()) != null || getOwningPlayerConnectionId() == -1);
	}

	@Override
	public void enact() {
		// the knight turn needs all players to end turn
		if (currentTeamTurn == TeamType.KNIGHTS) {
			// Only the knights' turn waits for every player. Any other turn ends on the first
			// valid request.
			Player player = Globals.gameServer.playerMap
					.get(getOwningPlayerConnectionId());
			if (player == null) {
				Globals.error(this + " failed to enact as no player");
				return;
			}
			player.setFinishedTurn(true);
			// Check to see if every other player has finished their turn
			for (Player p : EntitySystem.getInstance().getEntitiesOfType(
					Player.class)) {
				if (p.isMarkedForDestroy())
					continue;
				if (p.getOwnedUnits().size() == 0) // A player with no units does
													// not get turn marked as
													// finished, as it won't be
													// sent to the server
					continue;
				if (p.getFinishedTurn() == false) {
					Globals.log(this + " bailing on enact, as there are still players waiting to end their turn");
					return;
				}
			}

		}
		
		// If no knights unit survives, an empty team included, the undead win and no next turn is
		// created.
		if(checkUndeadKillVictory()){
			Action winAction = new VictoryAction(TeamType.UNDEAD, "BRAWLTALITY");
			Globals.gameServer.sendAction(winAction);
			winAction.enact();
			return;
		}
		
		// create the next preturn
		GameInfo.getInstance().createPreTurnActions();
		// Pre-turn actions are created before StartTurnAction is sent and enacted.
		StartTurnAction action = new StartTurnAction();
		Globals.gameServer.sendAction(action);
		action.enact();
	}

	private boolean checkUndeadKillVictory() {
		for(Unit u :EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS)){
			if(!u.isMarkedForDestroy()){
				return false;
			}
		}
		
		return true;
	}

}
