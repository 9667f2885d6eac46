/*
 * Tests how a knights' turn ends by every player ending it, what happens when a new turn starts,
 * and the two ways the undead win. Each test reopens the board with size 12 and keeps the GameInfo
 * it returns. Players are registered in the game server's playerMap under their connection ids.
 * endTurn stamps each EndTurnAction with the current team and round so that it matches the game's
 * state. Undead actions are owned by connection id -1.
 */
package sports.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import sports.Board;
import sports.Globals;
import sports.TeamType;
import sports.entities.Chest;
import sports.entities.GameInfo;
import sports.entities.Player;
import sports.entities.items.Ball;
import sports.entities.units.Knight;
import sports.entities.units.Skeleton;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.world.BlockType;
import sports.world.World;

/** J22 end turn, J23 new turn, J30-J31 the undead's ways to win, as the server resolves them. */
public class TurnRulesTest
{
	/**
	 * Replaced before each test, and again when a test calls board() itself.
	 */
	private GameInfo info;

	@Before
	public void board() throws IOException
	{
		info = Board.open(12);
	}

	@AfterClass
	public static void close()
	{
		Board.close();
	}

	private EndTurnAction endTurn(int connectionId)
	{
		EndTurnAction end = new EndTurnAction();
		// Copying the live team and round makes the action current. A different round makes it
		// invalid, as the stale check below shows.
		end.currentTeamTurn = info.currentTeamTurn;
		end.currentRoundNumber = info.roundNumber;
		end.setOwningPlayerConnectionId(connectionId);
		return end;
	}

	private static Player player(int connectionId)
	{
		Player player = new Player();
		player.initPlayer(connectionId);
		// Registered under its connection id so that end-turn actions owned by that id find the
		// player.
		Globals.gameServer.playerMap.put(connectionId, player);
		return player;
	}

	@Test
	public void theKnightsTurnEndsOnlyWhenEveryPlayerWithUnitsHasEndedIt()
	{
		Player first = player(1);
		Player second = player(2);
		// The third player owns no units, yet the turn passes once the first two end it.
		player(3);
		Board.add(new Knight(), 2, 2).setPlayerOwner(first);
		Board.add(new Knight(), 4, 2).setPlayerOwner(second);

		Board.process(endTurn(1));
		assertTrue(first.getFinishedTurn());
		assertEquals(TeamType.KNIGHTS, info.currentTeamTurn);
		EndTurnAction stale = endTurn(2);
		stale.currentRoundNumber = 1;
		// Round 1 is stale here: the new-turn test shows that round 1 starts only when a knights'
		// turn begins.
		assertFalse(stale.isValid());

		Board.process(endTurn(2));
		assertEquals(TeamType.UNDEAD, info.currentTeamTurn);
		// Once the turn passes, the players' finished flags are cleared.
		assertFalse(first.getFinishedTurn());
	}

	@Test
	public void aNewKnightsTurnBurnsUnitsOnFireAndOpensChestsUnderStandingKnights()
	{
		info.currentTeamTurn = TeamType.UNDEAD;
		// Fire spreads and dies down when the action is built; the tile is lit after that.
		StartTurnAction start = new StartTurnAction();
		Board.set(BlockType.COBBLE_BURNING, 2, 2);
		Skeleton burning = Board.add(new Skeleton(), 2, 2);
		Knight rested = Board.add(new Knight(), 9, 2);
		rested.alreadyMoved = true;
		Board.add(new Knight(), 9, 9);
		Chest opened = Board.add(new Chest(), 9, 9);
		Knight fallen = Board.add(new Knight(), 4, 9);
		fallen.setKnockedDown(1);
		Chest shut = Board.add(new Chest(), 4, 9);

		Board.process(start);
		assertEquals(TeamType.KNIGHTS, info.currentTeamTurn);
		assertEquals(1, info.roundNumber);
		// The start of the knights' turn clears alreadyMoved.
		assertFalse(rested.alreadyMoved);
		assertTrue(burning.isMarkedForDestroy());
		assertTrue(opened.isMarkedForDestroy());
		// The chest under the standing knight at (9, 9) opens, and the one under the fallen knight
		// at (4, 9) does not.
		assertFalse(shut.isMarkedForDestroy());
	}

	@Test
	public void fireSpreadsFromBurningTilesButNeverIntoWallsOrTouchdownAreas()
	{
		info.currentTeamTurn = TeamType.UNDEAD;
		for (int x = 0; x < 12; x++)
		{
			Board.set(BlockType.COBBLE_BURNING, x, 5);
			Board.set(BlockType.KNIGHT_TOUCHDOWN_AREA, x, 6);
		}
		Board.set(BlockType.DUNGEON_WALL, 3, 4);
		World w = World.getInstance();
		int lit = 0;
		// Each StartTurnAction is built but never processed. Building it changes the world, so
		// each turn's burningBefore reflects the turns before it.
		for (int turn = 0; turn < 3; turn++)
		{
			Set<Vector2i> burningBefore = new HashSet<Vector2i>();
			for (int x = 0; x < 12; x++)
				for (int y = 0; y < 12; y++)
					if (w.getBlockType(x, y) == BlockType.COBBLE_BURNING)
						burningBefore.add(new Vector2i(x, y));
			StartTurnAction start = new StartTurnAction();
			for (Vector2i p : start.newFireTiles)
			{
				boolean nextToFire = false;
				for (Direction d : Direction.values())
					nextToFire |= burningBefore.contains(Vector2i.add(p, d.getVector()));
				assertTrue(p + " caught fire away from fire", nextToFire);
				lit++;
			}
			for (int x = 0; x < 12; x++)
				assertEquals(BlockType.KNIGHT_TOUCHDOWN_AREA, w.getBlockType(x, 6));
			assertEquals(BlockType.DUNGEON_WALL, w.getBlockType(3, 4));
		}
		// Requires at least one new fire across the three turns, so the loop is not checked on no
		// fires at all.
		assertTrue(lit > 0);
	}

	@Test
	public void theUndeadWinByATouchdownOrWhenNoKnightIsLeft() throws IOException
	{
		info.currentTeamTurn = TeamType.UNDEAD;
		Board.set(BlockType.UNDEAD_TOUCHDOWN_AREA, 2, 6);
		Skeleton runner = Board.add(new Skeleton(), 2, 2);
		Board.give(runner, new Ball());
		MoveRequestAction run = new MoveRequestAction(runner.entityID, new Vector2i(2, 6), false);
		// -1 is the owner id this file uses for undead actions, here and in the end turn below.
		run.setOwningPlayerConnectionId(-1);
		Board.process(run);
		assertEquals(TeamType.UNDEAD, info.winningTeam);

		// Calls board() directly to start over mid-test, which replaces info as well.
		board();
		info.currentTeamTurn = TeamType.UNDEAD;
		Board.add(new Knight(), 2, 2).destroyEntity();
		Board.process(endTurn(-1));
		assertEquals(TeamType.UNDEAD, info.winningTeam);
		// With the only knight destroyed, the undead's end turn gives them the win and the turn
		// stays with them.
		assertEquals(TeamType.UNDEAD, info.currentTeamTurn);
	}
}
