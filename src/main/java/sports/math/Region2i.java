package sports.math;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An axis-aligned box of tiles, from min inclusive to min plus size exclusive.
 */
public class Region2i implements Iterable<Vector2i> {
    private final Vector2i min;
    private final Vector2i size;

    private Region2i(Vector2i min, Vector2i size) {
        this.min = new Vector2i(min);
        this.size = new Vector2i(size);
    }

    public static Region2i createFromMinAndSize(Vector2i min, Vector2i size) {
        return new Region2i(min, size);
    }

    /** The box from center - extent to center + extent inclusive; extent 1 gives 3x3. */
    public static Region2i createFromCenterExtents(Vector2i center, int extent) {
        return new Region2i(new Vector2i(center).sub(extent, extent), new Vector2i(2 * extent + 1, 2 * extent + 1));
    }

    public boolean encompasses(Vector2i p) {
        return p.x >= min.x && p.y >= min.y && p.x < min.x + size.x && p.y < min.y + size.y;
    }

    /** Yields a new vector for every tile, row by row. */
    @Override
    public Iterator<Vector2i> iterator() {
        return new Iterator<Vector2i>() {
            private int i = 0;
            private final int count = Math.max(0, size.x) * Math.max(0, size.y);

            @Override
            public boolean hasNext() {
                return i < count;
            }

            @Override
            public Vector2i next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Vector2i p = new Vector2i(min.x + i % size.x, min.y + i / size.x);
                i++;
                return p;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
