package sports.math.pathfinding;

import sports.math.Vector2i;

/**
 * Provides movement options
 */
public interface MoveProvider {

    /**
     *
     * @param from Current position
     * @return Moves that can be made from this position
     */
    Iterable<Move> getValidMoves(Vector2i from);

    /**
     * Gathers all the portals to use for estimation of pathfinds
     */
    void prepareForPathfind();

    /**
     * Provides an admissible estimate of the cost to get between two points
     * @param from
     * @param to
     * @return An estimate which is as good an underestimate of the cost to move between the points as possible - but no worse
     */
    int estimateDistance(Vector2i from, Vector2i to);

    /**
     * Specifies a move and its cost
     */
    public static class Move {
        /**
         * This is added to the path cost of the cell being left. PathFinder applies no sign or
         * size check to it.
         */
        private int cost;
        private Vector2i to;

        /**
         * A move made without an explicit cost counts as one step, the same as an ordinary
         * adjacent move.
         */
        public Move(Vector2i to) {
            this(to, 1);
        }

        public Move(Vector2i to, int cost) {
            this.to = to;
            this.cost = cost;
        }

        public int getCost() {
            return cost;
        }

        public Vector2i getTo() {
            return to;
        }
    }
}
