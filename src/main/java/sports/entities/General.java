/*
 * AI commander entity, never sent over the network, that owns the squads of its team. Each server
 * tick is passed on to every squad. When its team's turn starts, it tells the first squad that has
 * not acted to take its turn. Each squad reports back through onSquadFinishedTurn, which hands the
 * turn to the next squad. Once no squad is left, an end-turn action goes to the server's AI action
 * queue. createSquads builds the fixed squads and the room squads, then creates their units in
 * list order.
 */
package sports.entities;

import java.util.ArrayList;

import sports.Globals;
import sports.TeamType;
import sports.action.EndTurnAction;
import sports.ai.Squad;
import sports.ai.SquadNecromancer;
import sports.ai.SquadReferee;
import sports.ai.SquadSummonedUnit;
import sports.ai.TakingTurnState;
import sports.random.Random;
import sports.util.EntitySendScheme;
import sports.world.Room;
import sports.world.World;

public class General extends Entity {
	enum GeneralPhase {
		EXPLORE, DEFEND
	};
	
	GeneralPhase phase = GeneralPhase.EXPLORE;
	ArrayList<Squad> squads = new ArrayList<Squad>();
	
	public Squad necromancerSummonedUnitsSquad;
	
	public General() {
		this.renderAsSprite = false;
		entitySendScheme = EntitySendScheme.NEVER_SEND;
	}
	
	@Override
	public void serverUpdate(int delta) {
		super.serverUpdate(delta);
	
		for (Squad squad : squads) {
			squad.serverUpdate(delta);
		}
	}
	
	@Override
	public void startedNewTurn(TeamType currentTeamTurn, TeamType lastTeamTurn) {
		super.startedNewTurn(currentTeamTurn, lastTeamTurn);
		
		// Every squad hears of the new turn before any squad is told to act.
		for (Squad squad : this.squads) {
			squad.startedNewTurn(currentTeamTurn, lastTeamTurn);
		}
		
		if (currentTeamTurn == getTeamType()) {
			tellNextSquadToTakeTurn();
		}
	}
	
	public void onSquadFinishedTurn(Squad s) {
		Globals.log("Squad " + s + " finished turn teamturn=" + GameInfo.getInstance().currentTeamTurn + " round = " + GameInfo.getInstance().roundNumber);
		tellNextSquadToTakeTurn();
	}
	
	/**
	 * Squads act in the order they were added to the list, one at a time. The end-turn action is
	 * stamped with the current turn and round from GameInfo.
	 */
	private void tellNextSquadToTakeTurn(){
		//See if there are any more squads to take turns
		Squad squadToTell = null;
		for (Squad squad : squads) {
			if (squad.turnState == TakingTurnState.NOT_TAKEN_TURN) {
				//this is the next candidate
				squadToTell = squad;
				break;
			}
		}
		
		if (squadToTell != null) {
			Globals.log("Telling Squad " + squadToTell + " to start taking a turn teamturn=" + GameInfo.getInstance().currentTeamTurn + " round = " + GameInfo.getInstance().roundNumber);
			squadToTell.startTakingTurn();
		} else {
			Globals.log("All squads finished taking turns, sending an end turn action");
			EndTurnAction endTurnAction = new EndTurnAction();
			endTurnAction.currentTeamTurn = GameInfo.getInstance().currentTeamTurn;
			endTurnAction.currentRoundNumber = GameInfo.getInstance().roundNumber;
			Globals.gameServer.addAIAction(endTurnAction);
		}
	}
	
	public void createSquads(int numSquads, int squadSize) {
		World w = World.getInstance();
		
		Squad guardSquad = new Squad(this);
		// The guard squad creates squadSize units, just like the room squads below.
		guardSquad.numUnitsToCreate = squadSize;
		guardSquad.orderGuardGoal();
		squads.add(guardSquad);
		
		Squad necroSquad = new SquadNecromancer(this);
		necroSquad.orderGuardGoal();
		squads.add(necroSquad);
		
		this.necromancerSummonedUnitsSquad = new SquadSummonedUnit(this);
		// Summoned units start idling in the knights' goal room.
		necromancerSummonedUnitsSquad.orderIdleInRoom(w.getGoalRoom(TeamType.KNIGHTS), -1);
		squads.add(necromancerSummonedUnitsSquad);
		
		// Each probe uses a new index, with bases 2 and 3 giving the x and y fractions, which are
		// scaled to the world size. This means no point is tried twice.
		int haltonIndex = 50;		
		for (int i=0; i < numSquads; i++) {
			Squad squad = new Squad(this);
			squad.numUnitsToCreate = squadSize;
			
			Room r = null;
			
			// Probes continue while the point falls outside every room or lands in a room that
			// already has a squad.
			while (r == null || r.assignedSquads.size() > 0) {
				int tx = (int)(Random.halton(haltonIndex, 2) * w.size.x);
				int ty = (int)(Random.halton(haltonIndex, 3) * w.size.y);
				r = w.getRoomAt(tx, ty);
				haltonIndex++;
			}

			//want a room that doesn't have a squad assigned yet
			squad.orderIdleInRoom(r, Random.rand(3) + 2);
			squads.add(squad);
		}
		
		SquadReferee refSquad = new SquadReferee(this);
		// The referee's room is picked without checking assignments, so it may share a room with
		// another squad.
		Room refSpawnRoom = w.rooms.get(Random.rand(w.rooms.size()));
		refSquad.orderIdleInRoom(refSpawnRoom, Random.rand(3) + 2);
		
		squads.add(refSquad);
		
		//actually create units. can only call this once we know rooms have been asigned to each squad
		//do this last so that the order the units are created in is predictable between squads.
		for (int i=0; i<squads.size(); i++) {
			squads.get(i).createUnits();
		}
				
	}
	
	/**
	 * A new monster gets its own squad, appended last, so it acts after all other squads in later
	 * turn chains. If it stands outside any room, the squad receives no idle order.
	 */
	public void newMonsterCreated(Unit monster) {
		Squad squad = new Squad(this);
		Room r = World.getInstance().getRoomAt(monster.getX(), monster.getY());
		if (r != null) {
			squad.orderIdleInRoom(r, Random.rand(3) + 2);
		}
		
		squad.addUnit(monster);
		squads.add(squad);
	}
}
