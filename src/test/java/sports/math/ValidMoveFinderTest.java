package sports.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import sports.Globals;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.items.StaffOfWood;
import sports.entities.items.WarpCrystal;
import sports.entities.units.Knight;
import sports.entities.units.Skeleton;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

/**
 * The moves a unit is offered: reach, blockers, destinations, and the zone tackles counted the
 * way MoveRequestAction.enact deals them. Knights move 5.
 */
public class ValidMoveFinderTest {
	private Unit mover;
	private Map<Vector2i, MoveInfo> moves;

	@Before
	public void serverThreadWithEmptyBoard() {
		Globals.serverThreadID = Thread.currentThread().getId();
		EntitySystem.getInstance().reset();
		World.getInstance().reset();
	}

	/** '#' wall, anything else floor; 'M' the moving knight, 'k' another knight, 's' a skeleton. */
	private void board(String... rows) {
		World w = World.getInstance();
		w.size = new Vector2i(rows[0].length(), rows.length);
		w.copyFrom(w);
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				char c = rows[y].charAt(x);
				if (c != '#')
					w.setBlockType(x, y, BlockType.DUNGEON_FLOOR);
				Unit u = c == 's' ? new Skeleton() : c == 'k' || c == 'M' ? new Knight() : null;
				if (u != null) {
					u.setPos(x, y);
					EntitySystem.getInstance().add(u);
					if (c == 'M')
						mover = u;
				}
			}
		}
		find();
	}

	private void find() {
		moves = ValidMoveFinder.getMovesFor(mover);
	}

	private Unit unitAt(int x, int y) {
		return EntitySystem.getInstance().getUnitAt(x, y);
	}

	private void give(Unit u, Item item) {
		EntitySystem.getInstance().add(item);
		u.pickupItem(item);
	}

	private int risk(int x, int y) {
		return moves.get(new Vector2i(x, y)).getRetaliationCount();
	}

	private int steps(int x, int y) {
		return moves.get(new Vector2i(x, y)).distance();
	}

	private static HashSet<Vector2i> tiles(int... xy) {
		HashSet<Vector2i> result = new HashSet<Vector2i>();
		for (int i = 0; i < xy.length; i += 2)
			result.add(new Vector2i(xy[i], xy[i + 1]));
		return result;
	}

	@Test
	public void reachEndsAtMoveDistanceAndWallsForceDetours() {
		board(
			"############",
			"#..#.......#",
			"#..#.......#",
			"#M.#.......#",
			"#..#.......#",
			"#..........#",
			"############");
		// Left of the wall minus the own tile, then round the wall's foot: (4,5) is 5 steps, (4,3) 7.
		assertEquals(tiles(2, 3, 1, 1, 2, 1, 1, 2, 2, 2, 1, 4, 2, 4, 1, 5, 2, 5, 3, 5, 4, 5), moves.keySet());
		for (Map.Entry<Vector2i, MoveInfo> move : moves.entrySet()) {
			List<Vector2i> path = move.getValue().getPath();
			assertEquals(path.size(), move.getValue().distance());
			assertEquals(move.getKey(), move.getValue().endPos());
			Vector2i from = mover.getPosition();
			for (Vector2i step : path) {
				assertEquals(1, from.manhattanDistance(step));
				assertTrue(World.getInstance().getBlockType(step).walkable);
				from = step;
			}
		}
		assertEquals(5, steps(4, 5));
	}

	@Test
	public void enemiesBlockTeamMatesAndKnockedDownEnemiesArePassedButNotEndedOn() {
		board(
			"##########",
			"#Mk.s....#",
			"##########");
		assertEquals(tiles(3, 1), moves.keySet());
		unitAt(4, 1).setKnockedDown(1);
		find();
		assertEquals(tiles(3, 1, 5, 1, 6, 1), moves.keySet());
		assertEquals(5, steps(6, 1));
	}

	@Test
	public void zoneTacklesCountStandingEnemiesBesideEachTileLeftAfterTheStart() {
		board(
			"##########",
			"##s##s####",
			"#.M......#",
			"###k#s####",
			"##########");
		// The start is beside an enemy, (3,2) diagonal to it and beside a team-mate: all free.
		assertEquals(0, risk(4, 2));
		// Only (5,2) lies beside the two enemies; the last tile of a path is never left.
		assertEquals(0, risk(5, 2));
		assertEquals(2, risk(6, 2));
		assertEquals(2, risk(7, 2));
		Unit upper = unitAt(5, 1);
		upper.setKnockedDown(1);
		find();
		assertEquals(1, risk(7, 2));
		upper.setKnockedDown(0);
		give(upper, new StaffOfWood());
		find();
		// The diagonal tackler reaches (4,2) and (6,2) as well.
		assertEquals(1, risk(5, 2));
		assertEquals(4, risk(7, 2));
		// A warping unit teleports, so nothing can tackle it.
		give(mover, new WarpCrystal());
		find();
		assertEquals(0, risk(7, 2));
	}

	@Test
	public void aLongerPathWithFewerTacklesWinsWithoutCuttingOffTilesBehindTheShortOne() {
		board(
			"...........",
			"...........",
			".....M.....",
			"...........",
			"......s....",
			"...........",
			"...........",
			"...........");
		// Straight down, (5,4) is beside the enemy; round it to the west costs two steps more.
		assertEquals(0, risk(5, 5));
		assertEquals(5, steps(5, 5));
		// (5,6) fits the budget only by the straight, riskier way.
		assertEquals(1, risk(5, 6));
		assertEquals(4, steps(5, 6));
	}
}
