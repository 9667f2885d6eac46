package sports.math;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tiles around a center by Manhattan distance, nearest ring first. Every tile is a new
 * vector, and tiles may lie off the map.
 */
public class DiamondIterator {

    /** Tiles at distance 0 up to radius, radius excluded. */
    public static Iterable<Vector2i> iterate(Vector2i center, int radius) {
        return iterate(center, 0, radius - 1);
    }

    /** Tiles at distance minDist up to maxDist, both included. */
    public static Iterable<Vector2i> iterate(Vector2i center, int minDist, int maxDist) {
        List<Vector2i> tiles = new ArrayList<>();
        for (int d = Math.max(0, minDist); d <= maxDist; d++) {
            if (d == 0) {
                tiles.add(new Vector2i(center));
            }
            // One quarter of the ring per line, each rotated by 90 degrees from the previous.
            for (int i = 0; i < d; i++) {
                tiles.add(new Vector2i(center.x + d - i, center.y + i));
                tiles.add(new Vector2i(center.x - i, center.y + d - i));
                tiles.add(new Vector2i(center.x - d + i, center.y - i));
                tiles.add(new Vector2i(center.x + i, center.y - d + i));
            }
        }
        return tiles;
    }
}
