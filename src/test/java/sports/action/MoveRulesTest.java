/*
 * Drives a knight's move through a MoveRequestAction handed to Board.process on a board opened
 * with size 12, and checks where the knight ends. One test covers zone tackles on tiles passed
 * along the way. Others cover what the final tile does: a ball on a touchdown tile scores, a
 * portal sends the knight on, and a chest is opened. Dodge is set to SURE or to 0 to force the
 * zone-tackle roll either way.
 */
package sports.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import sports.Board;
import sports.TeamType;
import sports.entities.Chest;
import sports.entities.GameInfo;
import sports.entities.Portal;
import sports.entities.items.Ball;
import sports.entities.units.Knight;
import sports.entities.units.Skeleton;
import sports.math.Vector2i;
import sports.world.BlockType;

/** J15: a knight's move as the server resolves a MoveRequestAction. */
public class MoveRulesTest
{
	/**
	 * A dodge value the tests expect to beat every zone tackle.
	 */
	private static final int SURE = 1000000000;

	@Before
	public void board() throws IOException
	{
		Board.open(12);
	}

	@AfterClass
	public static void close()
	{
		Board.close();
	}

	@Test
	public void leavingATileNextToAnEnemyDrawsAZoneTackle()
	{
		// A corridor along y = 2 with a skeleton in a niche at (4,1): every path passes it.
		for (int x = 0; x < 12; x++)
		{
			Board.set(BlockType.DUNGEON_WALL, x, 1);
			Board.set(BlockType.DUNGEON_WALL, x, 3);
		}
		// The niche is opened after the walls are laid and before the skeleton is placed, so the
		// skeleton stands on cobble, not on a wall.
		Board.set(BlockType.DUNGEON_COBBLE, 4, 1);
		Board.add(new Skeleton(), 4, 1);

		Knight evader = Board.add(new Knight(), 1, 2);
		evader.setDodge(SURE);
		Board.process(new MoveRequestAction(evader.entityID, new Vector2i(6, 2), false));
		// With SURE dodge the knight passes (4, 2), next to the skeleton, and reaches (6, 2) on
		// its feet.
		assertEquals(new Vector2i(6, 2), evader.getPosition());
		assertFalse(evader.isKnockedDown());

		Knight caught = Board.add(new Knight(), 1, 2);
		caught.setDodge(0);
		Board.process(new MoveRequestAction(caught.entityID, new Vector2i(5, 2), false));
		// Knocked down where the tackle came (the push runs into the wall), or killed outright.
		assertTrue(caught.isMarkedForDestroy() || caught.isKnockedDown() && caught.getPosition().equals(new Vector2i(4, 2)));
		// alreadyMoved is set even when the tackle cuts the move short.
		assertTrue(caught.alreadyMoved);
	}

	@Test
	public void theStartTileAndTheLastTileDrawNoZoneTackle()
	{
		Board.add(new Skeleton(), 2, 1);
		Board.add(new Skeleton(), 6, 2);
		Knight knight = Board.add(new Knight(), 2, 2);
		knight.setDodge(0);
		// Enemies stand only next to the start tile and next to the end tile. With dodge 0 any
		// zone tackle would knock the knight down, so arriving upright shows that neither tile
		// draws one.
		Board.process(new MoveRequestAction(knight.entityID, new Vector2i(5, 2), false));
		assertEquals(new Vector2i(5, 2), knight.getPosition());
		assertFalse(knight.isKnockedDown());
	}

	@Test
	public void endingOnTheBallInTheTouchdownAreaPicksItUpAndScores()
	{
		Board.set(BlockType.KNIGHT_TOUCHDOWN_AREA, 2, 6);
		// The ball lies loose on the touchdown tile, so the score depends on picking it up by
		// ending the move there.
		Board.add(new Ball(), 2, 6);
		Knight knight = Board.add(new Knight(), 2, 2);
		Board.process(new MoveRequestAction(knight.entityID, new Vector2i(2, 6), false));
		assertEquals(TeamType.KNIGHTS, GameInfo.getInstance().winningTeam);
	}

	@Test
	public void endingOnAPortalTeleportsAndOnAChestOpensIt()
	{
		Portal near = Board.add(new Portal(), 8, 5);
		Portal far = Board.add(new Portal(), 8, 10);
		// The link is set both ways, and stepping onto near sends the traveller to within 1 to 3
		// tiles of far.
		near.setTarget(far);
		far.setTarget(near);
		Knight traveller = Board.add(new Knight(), 8, 2);
		Board.process(new MoveRequestAction(traveller.entityID, new Vector2i(8, 5), false));
		int distance = traveller.getPosition().manhattanDistance(far.getPosition());
		assertTrue("landed " + distance + " from the far portal", distance >= 1 && distance <= 3);

		Chest chest = Board.add(new Chest(), 2, 5);
		Knight opener = Board.add(new Knight(), 2, 2);
		Board.process(new MoveRequestAction(opener.entityID, new Vector2i(2, 5), false));
		// Ending the move on the chest's tile opens the chest, and opening marks it for
		// destruction.
		assertTrue(chest.isMarkedForDestroy());
	}
}
