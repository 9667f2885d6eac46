package sports.math;

/**
 * The four grid directions. Screen-wise y grows to the south, so NORTH is (0,-1).
 */
public enum Direction {
    NORTH(0, -1),
    EAST(1, 0),
    SOUTH(0, 1),
    WEST(-1, 0);

    /** All four in index order; the first two are not opposites. */
    public static final Direction[] directions = values();

    /** The four diagonal offsets. Callers must not change them. */
    public static final Vector2i[] DIAGONALS = {
        new Vector2i(1, 1), new Vector2i(1, -1), new Vector2i(-1, 1), new Vector2i(-1, -1)
    };

    /** Position in directions. */
    public final int index;
    private final int dx;
    private final int dy;

    Direction(int dx, int dy) {
        this.index = ordinal();
        this.dx = dx;
        this.dy = dy;
    }

    /** Returns a new unit step each call, so callers may change it. */
    public Vector2i getVector() {
        return new Vector2i(dx, dy);
    }

    public Direction reverse() {
        return directions[(index + 2) % 4];
    }

    /**
     * The direction of the dominant axis of a delta. Ties go to the x axis, and (0,0) gives EAST,
     * so the result is never null.
     */
    public static Direction fromDelta(int dx, int dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? WEST : EAST;
        }
        return dy < 0 ? NORTH : SOUTH;
    }
}
