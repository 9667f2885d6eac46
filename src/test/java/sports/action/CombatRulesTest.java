/*
 * Exercises tackles, charges, passes and a referee's knock-down penalty. Each test places units on
 * a board opened with size 12, gives a request action to Board.process, and then checks positions,
 * knock-down and destroy marks, and the alreadyActed and alreadyMoved flags. The board is reopened
 * before every test and closed once after the class. Where a roll cannot be forced, assertions
 * accept either a kill or the knock-down outcome. SURE is used as a block value that the tests
 * expect to win its roll.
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
import sports.PenaltyType;
import sports.TeamType;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.entities.items.LifeCharm;
import sports.entities.items.StaffOfWood;
import sports.entities.items.Sword;
import sports.entities.units.GoblinRef;
import sports.entities.units.Knight;
import sports.entities.units.Skeleton;
import sports.math.Vector2i;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

/** J16 charge, J17 tackle, J18 pass, and the referee's knock-down penalty, as the server resolves them. */
public class CombatRulesTest
{
	/**
	 * A block stat large enough that these tests expect the block to hold.
	 */
	private static final int SURE = 1000000000;

	@Before
	public void board() throws IOException
	{
		// Reopened before each test. Tests reuse tiles such as (2, 2), so each one depends on
		// starting from a fresh board.
		Board.open(12);
	}

	@AfterClass
	public static void close()
	{
		Board.close();
	}

	/**
	 * Places a Skeleton and sets its block, so the caller chooses how a tackle against it may go.
	 */
	private static Skeleton skeleton(int x, int y, int block)
	{
		Skeleton s = Board.add(new Skeleton(), x, y);
		s.setBlock(block);
		return s;
	}

	/**
	 * Sends an InteractRequestAction by entity ids. The tests below show what the same request
	 * does in each case: a tackle on an enemy, a pass when the actor holds the ball and targets a
	 * teammate, and nothing against a teammate when no ball is held.
	 */
	private static void tackle(Unit tackler, Unit target)
	{
		Board.process(new InteractRequestAction(tackler.entityID, target.entityID));
	}

	@Test
	public void aStandingTargetBlocksOrIsKnockedDownAndAFallenOneAlwaysLoses()
	{
		Knight first = Board.add(new Knight(), 2, 2);
		Skeleton blocker = skeleton(3, 2, SURE);
		tackle(first, blocker);
		assertTrue(first.alreadyActed);
		// The held block still pushes the target one tile, from x 3 to x 4, and leaves it
		// standing.
		assertEquals(new Vector2i(4, 2), blocker.getPosition());
		assertFalse(blocker.isKnockedDown());

		// Pushed pushback 5 - inertia 3 = 2 tiles away, unless the blow was a killing one.
		Skeleton open = skeleton(3, 6, 0);
		tackle(Board.add(new Knight(), 2, 6), open);
		// Starting at x 3, the two-tile push lands at x 5 in the direction away from the knight.
		assertTrue(open.isMarkedForDestroy() || open.isKnockedDown() && open.getPosition().equals(new Vector2i(5, 6)));

		Skeleton fallen = skeleton(3, 9, SURE);
		fallen.setKnockedDown(1);
		tackle(Board.add(new Knight(), 2, 9), fallen);
		// An already fallen target loses even with SURE block. The only check is a kill or a
		// two-tile push to x 5.
		assertTrue(fallen.isMarkedForDestroy() || fallen.getPosition().equals(new Vector2i(5, 9)));
	}

	@Test
	public void theSwordAlwaysKillsUnlessALifeCharmIsSpent()
	{
		Knight first = Board.add(new Knight(), 2, 2);
		Board.give(first, new Sword());
		Skeleton victim = skeleton(3, 2, 0);
		tackle(first, victim);
		assertTrue(victim.isMarkedForDestroy());

		Knight second = Board.add(new Knight(), 2, 6);
		Board.give(second, new Sword());
		Skeleton charmed = skeleton(3, 6, 0);
		LifeCharm charm = Board.give(charmed, new LifeCharm());
		tackle(second, charmed);
		assertTrue(charm.isMarkedForDestroy());
		assertFalse(charmed.isMarkedForDestroy());
		assertFalse(charmed.isKnockedDown());
		// A spent charm leaves the target standing and pushes it one tile, from x 3 to x 4.
		assertEquals(new Vector2i(4, 6), charmed.getPosition());
	}

	@Test
	public void statsPassOverAHeldItemThatIsGone()
	{
		Knight knight = Board.add(new Knight(), 2, 2);
		// destroyEntity only marks the staff, so the destroy list is applied before the stats are
		// read.
		Board.give(knight, new StaffOfWood()).destroyEntity();
		EntitySystem.getInstance().applyDestroyList();
		assertEquals(knight.getBaseDodge(), knight.getDodge());
		assertEquals(knight.getBaseTackle(), knight.getTackle());
		assertFalse(knight.canDiagonalTackle());
	}

	@Test
	public void aTackleReachesAdjacentEnemiesAndDiagonalOnesOnlyWithTheStaff()
	{
		Knight knight = Board.add(new Knight(), 5, 5);
		Knight mate = Board.add(new Knight(), 5, 6);
		Skeleton diagonal = Board.add(new Skeleton(), 6, 6);
		// From (5, 5), the enemy at (4, 5) is adjacent and the one at (5, 3) is two tiles off. (6,
		// 6) is diagonal and becomes reachable only after the staff is given.
		assertTrue(new TackleAction(knight, Board.add(new Skeleton(), 4, 5), false, 0).isValid());
		assertFalse(new TackleAction(knight, Board.add(new Skeleton(), 5, 3), false, 0).isValid());
		assertFalse(new TackleAction(knight, diagonal, false, 0).isValid());
		Board.give(knight, new StaffOfWood());
		assertTrue(new TackleAction(knight, diagonal, false, 0).isValid());

		// Right-clicking a teammate without the ball does nothing.
		tackle(knight, mate);
		// The mate at (5, 6) is adjacent, yet no action is spent.
		assertFalse(knight.alreadyActed);
	}

	@Test
	public void aChargeLandsOnTheFirstFreeTileBeyondTheTargetSmashingWalls()
	{
		Knight knight = Board.add(new Knight(), 1, 2);
		Skeleton target = skeleton(4, 2, 0);
		Board.set(BlockType.DUNGEON_WALL, 5, 2);
		Board.process(new ChargeRequestAction(knight, target));
		// From (1, 2), past the target at x 4 and the wall at x 5, the knight lands on x 6. The
		// wall tile becomes walkable.
		assertEquals(new Vector2i(6, 2), knight.getPosition());
		assertTrue(knight.alreadyMoved && knight.alreadyActed);
		assertTrue(World.getInstance().getBlockType(5, 2).walkable);
		// Never pushed: knocked down where it stood, or killed.
		assertTrue(target.isMarkedForDestroy() || target.isKnockedDown() && target.getPosition().equals(new Vector2i(4, 2)));
	}

	@Test
	public void aChargeNeedsAClearStraightLineOfThreeToMovePlusOneTiles()
	{
		Knight knight = Board.add(new Knight(), 1, 1);
		// From (1, 1): (3, 1) is 2 tiles away, and (1, 8) is 7 tiles away. (4, 4) is off any
		// straight line.
		assertFalse(new ChargeRequestAction(knight, Board.add(new Skeleton(), 3, 1)).isValid());
		assertFalse(new ChargeRequestAction(knight, Board.add(new Skeleton(), 1, 8)).isValid());
		assertFalse(new ChargeRequestAction(knight, Board.add(new Skeleton(), 4, 4)).isValid());

		Knight blocked = Board.add(new Knight(), 10, 1);
		Skeleton target = Board.add(new Skeleton(), 10, 5);
		Board.set(BlockType.DUNGEON_WALL, 10, 3);
		// A wall in the line between (10, 1) and (10, 5) makes the charge invalid. With the wall
		// cleared, a unit in the line does the same.
		assertFalse(new ChargeRequestAction(blocked, target).isValid());
		Board.set(BlockType.DUNGEON_COBBLE, 10, 3);
		Board.add(new Skeleton(), 10, 2);
		assertFalse(new ChargeRequestAction(blocked, target).isValid());

		ChargeRequestAction charge = new ChargeRequestAction(knight, Board.add(new Skeleton(), 1, 7));
		// (1, 7) is 6 tiles away and valid, while (1, 8) at 7 is not, so a Knight's upper bound is
		// 6.
		assertTrue(charge.isValid());
		knight.alreadyMoved = true;
		// The same action object turns invalid once the knight has moved, so isValid reads the
		// unit's state on each call.
		assertFalse(charge.isValid());
	}

	@Test
	public void aChargeThatSpendsALifeCharmPushesTheTargetOnAlongTheCharge()
	{
		Knight knight = Board.add(new Knight(), 1, 2);
		Board.give(knight, new Sword());
		Skeleton target = skeleton(4, 2, 0);
		LifeCharm charm = Board.give(target, new LifeCharm());
		Board.process(new ChargeRequestAction(knight, target));
		assertTrue(charm.isMarkedForDestroy());
		assertFalse(target.isMarkedForDestroy());
		// The charge runs east, so the surviving target goes on one tile from x 4 to x 5.
		assertEquals(new Vector2i(5, 2), target.getPosition());
	}

	@Test
	public void aKnockdownPenaltyPushesTheTargetAwayFromTheReferee()
	{
		GoblinRef referee = Board.add(new GoblinRef(), 2, 3);
		Knight knight = Board.add(new Knight(), 3, 3);
		Board.process(new GivePenaltyAction(referee, knight, PenaltyType.KNOCKDOWN));
		assertTrue(knight.isKnockedDown());
		// pushback 5 - inertia 3
		assertEquals(new Vector2i(5, 3), knight.getPosition());
		assertTrue(referee.alreadyActed);
	}

	@Test
	public void aPassNeedsRangeAndLineOfSightAndACatchInTheGoalScores()
	{
		Knight passer = Board.add(new Knight(), 2, 2);
		Ball ball = Board.give(passer, new Ball());
		passer.passDistance = 4;
		Knight outOfRange = Board.add(new Knight(), 2, 7);
		Knight hidden = Board.add(new Knight(), 5, 2);
		Board.set(BlockType.DUNGEON_WALL, 4, 2);
		tackle(passer, outOfRange);
		tackle(passer, hidden);
		// (2, 7) is five tiles straight down, and (5, 2) is behind the wall at (4, 2). Neither
		// pass happens: the ball stays attached to the passer and no action is spent.
		assertEquals(passer.entityID, ball.attachToEntityID);
		assertFalse(passer.alreadyActed);

		Board.set(BlockType.KNIGHT_TOUCHDOWN_AREA, 4, 4);
		tackle(passer, Board.add(new Knight(), 4, 4));
		assertTrue(passer.alreadyActed);
		// The catch at (4, 4) on a knights' touchdown tile both spends the action and sets the
		// winner.
		assertEquals(TeamType.KNIGHTS, GameInfo.getInstance().winningTeam);
	}
}
