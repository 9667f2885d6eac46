package sports.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The bounds callers rely on: iterate(c, r) stops before r (the AI's "next to the target" search
 * passes 1+1), iterate(c, min, max) includes both ends.
 */
public class DiamondIteratorTest {
	private final Vector2i center = new Vector2i(5, -3);
	private final Map<Vector2i, Boolean> seen = new IdentityHashMap<Vector2i, Boolean>();

	/** Every tile at distance min..max once, nearest ring first, each a vector no one else holds. */
	private void assertRings(Iterable<Vector2i> tiles, int min, int max) {
		HashSet<Vector2i> distinct = new HashSet<Vector2i>();
		int last = min;
		for (Vector2i p : tiles) {
			int d = p.manhattanDistance(center);
			assertTrue(p + " at " + d, d >= last && d <= max);
			assertTrue(distinct.add(p));
			assertTrue(seen.put(p, true) == null && p != center);
			last = d;
		}
		int expected = 0;
		for (int d = min; d <= max; d++)
			expected += d == 0 ? 1 : 4 * d;
		assertEquals(expected, distinct.size());
	}

	@Test
	public void radiusIsExclusiveMinAndMaxInclusiveNearestFirstFreshVectors() {
		for (int r = 0; r <= 4; r++) {
			assertRings(DiamondIterator.iterate(center, r), 0, r - 1);
			assertRings(DiamondIterator.iterate(center, 1, r), 1, r);
		}
		assertRings(DiamondIterator.iterate(center, 2, 3), 2, 3);
		assertEquals(new Vector2i(5, -3), center);
	}
}
