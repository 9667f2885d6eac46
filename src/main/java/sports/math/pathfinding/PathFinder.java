/*
 * Runs an A* search over a grid of the given dimensions, taking neighbours, step costs and
 * distance estimates from a MoveProvider. Search state (open and closed flags, per-cell Node data
 * and the priority queue) is kept between calls that share the same start point. A later query to
 * a new target re-sorts the remaining open nodes and resumes instead of starting over. Every
 * public query runs calculatePath first and then reads the closed flags and the Node parent links
 * to build its answer. Each instance registers itself per thread, so invalidatePaths can force
 * every finder on that thread to restart from scratch.
 */
package sports.math.pathfinding;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

import sports.math.DiamondIterator;
import sports.math.Vector2i;

/**
 * Calculates a path from one point to another using A* and a given move provider.
 */
public class PathFinder {

    /**
     * Returned by findPathDistance and findPathCost when the target was not closed within the cost
     * limit.
     */
    public static final int PATH_NOT_FOUND = -1;
    private Vector2i dimensions = new Vector2i();
    private MoveProvider moveProvider;
    /**
     * Start point of the cached search; null means the next query must clear all state and begin
     * again.
     */
    private Vector2i currentFrom = null;
    /**
     * Both flag arrays are indexed by indexFor, one slot per grid cell; a cell is never open and
     * closed at once.
     */
    private boolean[] isOpen;
    private boolean[] isClosed;
    private Map<Vector2i, Node> nodes = new HashMap<>();
    private Queue<OpenNode> openQueue = new PriorityQueue<>();

    /**
     * Holds the finders created on each thread, in a weak set, so a finder no longer referenced
     * elsewhere can still be garbage collected.
     */
    private static ThreadLocal<Set<PathFinder>> pathFinders = new ThreadLocal<>();

    private static Set<PathFinder> getLocalPathFinders() {
        Set<PathFinder> localPathFinders = pathFinders.get();
        if (localPathFinders == null) {
            localPathFinders = Sets.newSetFromMap(new WeakHashMap<PathFinder, Boolean>());
            pathFinders.set(localPathFinders);
        }
        return localPathFinders;
    }

    private static void registerPathFinder(PathFinder pathFinder) {
        getLocalPathFinders().add(pathFinder);
    }

    /**
     * Drops the cached search of every finder created on the calling thread; finders on other
     * threads are untouched.
     */
    public static void invalidatePaths() {
        for (PathFinder pathFinder : getLocalPathFinders()) {
            pathFinder.reset();
        }
    }

    /**
     * The arrays are sized width times height, so dimensions must be positive and the moves
     * offered must stay inside this grid.
     */
    public PathFinder(Vector2i dim, MoveProvider moveProvider) {
        dimensions.set(dim);
        this.moveProvider = moveProvider;
        isOpen = new boolean[dim.x * dim.y];
        isClosed = new boolean[dim.x * dim.y];
        registerPathFinder(this);
    }

    public void reset() {
        currentFrom = null;
    }

    /**
     * Finds the cheapest path to a point within a given distance of the goal that is reachable from the given point
     * @param from
     * @param to - the end point
     * @param withinDistance maximum distance outside of to point
     * @return The chosen point, or null if none is reachable
     */
    public Vector2i findPathWithinDistance(Vector2i from, Vector2i to, int withinDistance) {
        // The search stops once it closes a cell within withinDistance of the target, so the scan
        // below picks the cheapest cell closed so far around it.
        calculatePath(from, to, Integer.MAX_VALUE, withinDistance);
        Vector2i chosen = null;
        int distance = Integer.MAX_VALUE;
        for (Vector2i v : DiamondIterator.iterate(to, withinDistance+1)) {
            // Only closed cells have a settled pathCost; open ones could still get cheaper, so
            // they are skipped.
            if (isInWorld(v) && isClosed[indexFor(v)] && getNode(v).pathCost < distance) {
                distance = getNode(v).pathCost;
                chosen = new Vector2i(v);
            }
        }
        return chosen;
    }

    /**
     * Finds the cheapest path to a point within a certain distance of a position that meets the given condition
     * Used for ranged attacks
     * @param from The starting position
     * @param to The spot around which we look
     * @param withinDistance The maximum distance between the solution points and to
     * @param condition Whether the point is a valid solution
     * @return The chosen point, or null if none is reachable
     */
    public Vector2i findPathWithinDistance(Vector2i from, Vector2i to, int withinDistance, EndPointCondition condition) {
        // Same as the overload above, except a cell must also satisfy the condition to be chosen.
        calculatePath(from, to, Integer.MAX_VALUE, withinDistance);
        Vector2i chosen = null;
        int distance = Integer.MAX_VALUE;
        for (Vector2i v : DiamondIterator.iterate(to, withinDistance)) {
            if (isInWorld(v) && isClosed[indexFor(v)] && condition.accept(v) && getNode(v).pathCost < distance) {
                distance = getNode(v).pathCost;
                chosen = new Vector2i(v);
            }
        }
        return chosen;
    }


    public List<Vector2i> findPath(Vector2i from, Vector2i to) {
        return findPath(from, to, Integer.MAX_VALUE);
    }

    public List<Vector2i> findPath(Vector2i from, Vector2i to, int maxCost) {
        calculatePath(from, to, maxCost, 0);
        // A target that is closed means its cheapest path is known; if maxCost stopped the search
        // first, it stays unclosed and null is returned.
        if (isClosed[indexFor(to)]) {
            return buildPathTo(to);
        }
        return null;
    }

    public int findPathDistance(Vector2i from, Vector2i to) {
        return findPathDistance(from, to, Integer.MAX_VALUE);
    }

    public int findPathDistance(Vector2i from, Vector2i to, int maxCost) {
        calculatePath(from, to, maxCost, 0);
        if (isClosed[indexFor(to)]) {
            return sumStepsTo(to);
        }
        return PATH_NOT_FOUND;
    }

    public int findPathCost(Vector2i from, Vector2i to) {
        return findPathCost(from, to, Integer.MAX_VALUE);
    }

    public int findPathCost(Vector2i from, Vector2i to, int maxCost) {
        calculatePath(from, to, maxCost, 0);
        if (isClosed[indexFor(to)]) {
            return getNode(to).pathCost;
        }
        return PATH_NOT_FOUND;
    }

    /**
     * Walks parent links back from the target and prepends each cell, then pops the start cell, so
     * the list runs from the first step to the target. For a chain A, B, C it returns [B, C], and
     * an empty list when target equals start.
     */
    private List<Vector2i> buildPathTo(Vector2i to) {
        Deque<Vector2i> path = new ArrayDeque<>();
        Vector2i pos = to;
        while (pos != null) {
            path.addFirst(new Vector2i(pos));
            Node node = getNode(pos);
            pos = node.parent;
        }
        path.pop();
        return Lists.newArrayList(path);
    }

    /**
     * Counts moves rather than cost: for a chain A, B, C it returns 2, whatever each move costs.
     */
    private int sumStepsTo(Vector2i to) {
        int steps = 0;
        Node node = getNode(to);
        while (node.parent != null) {
            steps++;
            node = getNode(node.parent);
        }
        return steps;
    }

    private void calculatePath(Vector2i from, Vector2i to, int abortCost, int acceptableDistance) {
        // Copied because Vector2i is mutable and the start is kept as cached state.
        from = new Vector2i(from);
        to = new Vector2i(to);
        // Same start: the earlier open, closed and Node data stay valid, and the search resumes
        // from them.
        if (!from.equals(currentFrom)) {
            clearPathInfo();
            currentFrom = new Vector2i(from);
            addPoint(from, null, to, 0);
        }
        int index = indexFor(to);
        // An already closed target needs no search, and an empty queue means everything reachable
        // has been explored.
        if (!isClosed[index] && openQueue.size() > 0) {
            refreshOpenQueue(to);
            moveProvider.prepareForPathfind();
            search(to, abortCost, acceptableDistance);
        }
    }

    /**
     * Queue order depends on the target through each estimate, so when the target changes every
     * open node is taken out, given a new estimate and put back.
     */
    private void refreshOpenQueue(Vector2i target) {
        if (!openQueue.isEmpty()) {
            Queue<OpenNode> oldQueue = openQueue;
            openQueue = new PriorityQueue<>();
            while (!oldQueue.isEmpty()) {
                OpenNode node = oldQueue.remove();
                Node data = getNode(node.pos);
                data.estimate = moveProvider.estimateDistance(node.pos, target);
                node.cost = data.getHeuristicCost();
                openQueue.add(node);
            }
        }
    }

    /**
     * Takes the open node with the lowest cost plus estimate, closes it and relaxes each in-world
     * neighbour. A neighbour is skipped only if it is already open or closed at an equal or lower
     * cost, so a closed cell reached more cheaply is reopened by addPoint.
     */
    private void search(Vector2i to, int maxCost, int acceptableDistance) {
        while (!openQueue.isEmpty()) {
            OpenNode open = openQueue.remove();
            Vector2i pos = open.pos;

            int index = indexFor(pos);
            isOpen[index] = false;
            isClosed[index] = true;
            for (MoveProvider.Move move : moveProvider.getValidMoves(pos)) {
                Vector2i newPos = move.getTo();
                int newIndex = indexFor(newPos);
                if (!isInWorld(newPos)) {
                    continue;
                }
                int newCost = getNode(pos).pathCost + move.getCost();

                if (((isOpen[newIndex] || isClosed[newIndex]) && getNode(newPos).pathCost <= newCost)) {
                    continue;
                }
                addPoint(newPos, pos, to, newCost);
            }
            // Checked after expanding, so the stopping node's neighbours are already queued; with
            // acceptableDistance 0 the loop ends only when the target itself is popped.
            if (pos.manhattanDistance(to) <= acceptableDistance
                    || getNode(pos).pathCost > maxCost) {
                break;
            }
        }
    }

    /**
     * Overwrites any earlier parent and cost for the cell. The OpenNode equals compares only
     * positions, so remove drops the older entry for the same cell before the new priority is
     * added.
     */
    private void addPoint(Vector2i point, Vector2i parent, Vector2i target, int distanceTravelled) {
        Node node = getNode(point);
        node.parent = parent;
        node.pathCost = distanceTravelled;
        node.estimate = moveProvider.estimateDistance(point, target);
        int index = indexFor(point);
        OpenNode openNode = new OpenNode(point, node.getHeuristicCost(), node.estimate);
        if (!isOpen[index]) {
            isOpen[index] = true;
            isClosed[index] = false;
            openQueue.add(openNode);
        } else {
            openQueue.remove(openNode);
            openQueue.add(openNode);
        }
    }

    /**
     * Row-major layout: in a 10 by 5 grid, cell (3,2) maps to 3 + 10*2 = 23.
     */
    private int indexFor(Vector2i point) {
        return point.x + dimensions.x * point.y;
    }

    private void clearPathInfo() {
        Arrays.fill(isClosed, false);
        Arrays.fill(isOpen, false);
        openQueue.clear();
        nodes.clear();
    }

    private Node getNode(Vector2i pos) {
        Node result = nodes.get(pos);
        if (result == null) {
            result = new Node();
            nodes.put(pos, result);
        }
        return result;
    }

    private boolean isInWorld(Vector2i pos) {
        return pos.x >= 0 && pos.y >= 0 && pos.x < dimensions.x && pos.y < dimensions.y;
    }

    /**
     * Parent is null only for the start cell, which ends the walks in buildPathTo and sumStepsTo.
     */
    private static class Node {
        public Vector2i parent;
        public int pathCost;
        public int estimate;

        public int getHeuristicCost() {
            return pathCost + estimate;
        }
    }

    private static class OpenNode implements Comparable<OpenNode> {
        public int cost;
        public int estimate;
        public Vector2i pos = new Vector2i();

        public OpenNode(Vector2i pos, int cost, int estimate) {
            this.pos = pos;
            this.cost = cost;
            this.estimate = estimate;
        }

        @Override
        public int compareTo(OpenNode o) {
            // Ties on total cost go to the node with the smaller estimate, that is, the one nearer
            // the target.
            int mainCompare = cost - o.cost;
            if (mainCompare == 0) {
                return estimate - o.estimate;
            }
            return mainCompare;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OpenNode openNode = (OpenNode) o;

            if (pos != null ? !pos.equals(openNode.pos) : openNode.pos != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return pos != null ? pos.hashCode() : 0;
        }
    }
}
