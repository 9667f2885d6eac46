package sports.math.pathfinding;

import sports.math.Vector2i;

/**
 * A condition for pathfind end points, can be used to allow multiple end points for ranged abilities
 */
public interface EndPointCondition {
    /**
     * Returns true if pos may end the path. It is asked only for cells that the search has already
     * closed and that lie within range of the target.
     */
    boolean accept(Vector2i pos);
}
