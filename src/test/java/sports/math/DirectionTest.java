package sports.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Rules the actions and the generator chain on: fromDelta(...).reverse(), getVector().add(...). */
public class DirectionTest {
	@Test
	public void fromDeltaTakesTheDominantAxisEvenForZeroAndReverseIsOpposite() {
		for (int dx = -2; dx <= 2; dx++) {
			for (int dy = -2; dy <= 2; dy++) {
				Direction d = Direction.fromDelta(dx, dy);
				Vector2i v = d.getVector();
				assertEquals(dx + "," + dy, Math.max(Math.abs(dx), Math.abs(dy)), v.x * dx + v.y * dy);
				assertEquals(Vector2i.zero(), v.add(d.reverse().getVector()));
			}
		}
		Direction[] all = Direction.directions;
		for (int i = 0; i < all.length; i++)
			assertEquals(i, all[i].index);
		// The grid generator walks only the first half and reaches the rest through reverse().
		assertEquals(4, new HashSet<Direction>(Arrays.asList(all[0], all[1], all[0].reverse(), all[1].reverse())).size());
		assertNotSame(Direction.NORTH.getVector(), Direction.NORTH.getVector());
	}
}
