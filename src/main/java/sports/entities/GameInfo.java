/*
 * Shared game-state entity holding the round number, whose turn it is and the winner, sent with
 * per-frame updates. Other code reaches it through getInstance, which searches the entity system.
 * Turns alternate between knights and undead. createPreTurnActions warns every entity of the
 * coming switch. AdvanceTurn does server-only cleanup, flips the turn, counts rounds, and then
 * tells every entity the new turn has started.
 */
package sports.entities;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import java.util.Iterator;

import sports.Globals;
import sports.TeamType;
import sports.action.IncinerateAction;
import sports.util.EntitySendScheme;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

public class GameInfo extends Entity {
	@Tag(30) public int roundNumber;
	@Tag(31) public TeamType currentTeamTurn;
	@Tag(34) public TeamType winningTeam = TeamType.NEUTRAL;
	
	/**
	 * Returns the first GameInfo the entity system yields, or null if none exists yet.
	 */
	public static GameInfo getInstance() {
		Iterator<GameInfo> gameInfo = EntitySystem.getInstance().getEntitiesOfType(GameInfo.class).iterator();
		if (gameInfo.hasNext()) {
			return gameInfo.next();
		}
		return null;
	}
	
	public GameInfo() {
		roundNumber = 0;
		renderAsSprite = false;
		currentTeamTurn = TeamType.KNIGHTS;
		entitySendScheme = EntitySendScheme.PER_FRAME_UPDATES;
	}
	
	public void attach() {
		
	}
	
	//calls preEndTurn on every entity with the team whose turn comes next
	public void createPreTurnActions() {	
		// Any current turn other than UNDEAD, including NEUTRAL, leads to UNDEAD next.
		TeamType nextTeamTurn = TeamType.KNIGHTS;
		if(this.currentTeamTurn == TeamType.UNDEAD)
			nextTeamTurn = TeamType.KNIGHTS;
		else
			nextTeamTurn = TeamType.UNDEAD;
		
		for (Entity e : EntitySystem.getInstance()) {
			e.preEndTurn(nextTeamTurn, currentTeamTurn);
		}
	}
	
	public void AdvanceTurn() {
		TeamType nextTeamTurn = TeamType.KNIGHTS;
		if (this.currentTeamTurn == TeamType.UNDEAD) {
				nextTeamTurn = TeamType.KNIGHTS;
		}
		else {
			nextTeamTurn = TeamType.UNDEAD;
		}
		
		// Only the server burns units and resets players' finished-turn flags. Clients just update
		// the turn state below.
		if (Globals.isServer()) {
			//See if there are any units standing on burning mud or cobble now
			for (Unit u : EntitySystem.getInstance().getEntitiesOfType(Unit.class)) {
				if (!u.isMarkedForDestroy()) {
					BlockType b = World.getInstance().getBlockType(u.getPosition());
					// Burning is applied by sending an incinerate action and then enacting it
					// locally, the same way Chest applies its action.
					if (b == BlockType.MUD_BURNING || b == BlockType.COBBLE_BURNING) {
						IncinerateAction burn = new IncinerateAction(u);
						Globals.gameServer.sendAction(burn);
						burn.enact();
					}
				}
			}

			for (Player p : EntitySystem.getInstance().getEntitiesOfType(Player.class)) {
				p.setFinishedTurn(false);
			}
		}
		
		TeamType lastTeamTurn = currentTeamTurn;
		currentTeamTurn = nextTeamTurn;
		// Rounds count each time knights start a turn. The game starts at round 0 on a knights
		// turn, so the first switch from UNDEAD back to KNIGHTS makes it round 1.
		if (currentTeamTurn == TeamType.KNIGHTS) {
			roundNumber++;
		}

		// Entities are notified only after currentTeamTurn has changed, so GameInfo.getInstance
		// already reports the new turn during these calls.
		for (Entity e : EntitySystem.getInstance()) {
			e.startedNewTurn(currentTeamTurn, lastTeamTurn);
		}
	}

	public void onPlayerCreated(Player player) {
		
	}
	
	public void onPlayerDisconnected(Player player) {
		
	}


}
