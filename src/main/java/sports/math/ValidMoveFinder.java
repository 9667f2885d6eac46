package sports.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sports.entities.Entity;
import sports.entities.Unit;
import sports.world.EntitySystem;
import sports.world.World;

/**
 * Finds every tile a unit may move to this turn. For each one it picks the path with the fewest
 * zone tackles, then the fewest steps, within the unit's move distance.
 */
public class ValidMoveFinder {

    /** A way of reaching pos; retaliations counts the tackles suffered before arriving there. */
    private static class Node {
        final Vector2i pos;
        final Node parent;
        final int retaliations;

        Node(Vector2i pos, Node parent, int retaliations) {
            this.pos = pos;
            this.parent = parent;
            this.retaliations = retaliations;
        }
    }

    /**
     * Searches breadth-first, one step per layer. A way of reaching a tile is kept only if it
     * suffers fewer tackles than every earlier one, because an earlier one used no more steps and
     * so has at least as much move left. The last way kept for a tile is therefore its best.
     * Destinations exclude the start tile and tiles with a unit on them.
     */
    public static Map<Vector2i, MoveInfo> getMovesFor(Unit unit) {
        Vector2i start = unit.getPosition();
        boolean warping = unit.isWarping();
        Map<Vector2i, Node> best = new HashMap<>();
        List<Node> layer = Collections.singletonList(new Node(start, null, 0));
        best.put(start, layer.get(0));

        for (int steps = 0; steps < unit.getMoveDistance() && !layer.isEmpty(); steps++) {
            List<Node> nextLayer = new ArrayList<>();
            for (Node node : layer) {
                // Leaving the start tile is free; a warping unit teleports, so it is never tackled.
                int retaliations = node.retaliations;
                if (steps > 0 && !warping) {
                    retaliations += countThreats(node.pos, unit);
                }
                for (Direction dir : Direction.values()) {
                    Vector2i next = Vector2i.add(node.pos, dir.getVector());
                    Node known = best.get(next);
                    if ((known == null || known.retaliations > retaliations) && canEnter(unit, next)) {
                        Node reached = new Node(next, node, retaliations);
                        best.put(next, reached);
                        nextLayer.add(reached);
                    }
                }
            }
            layer = nextLayer;
        }

        Map<Vector2i, MoveInfo> moves = new HashMap<>();
        for (Node node : best.values()) {
            if (node.parent != null && EntitySystem.getInstance().getUnitAt(node.pos) == null) {
                LinkedList<Vector2i> path = new LinkedList<>();
                for (Node n = node; n.parent != null; n = n.parent) {
                    path.addFirst(n.pos);
                }
                moves.put(node.pos, new MoveInfo(path, node.retaliations));
            }
        }
        return moves;
    }

    /** Off-map tiles read as EMPTY, which is not walkable. Portals are not followed. */
    private static boolean canEnter(Unit unit, Vector2i pos) {
        if (!World.getInstance().getBlockType(pos).walkable) {
            return false;
        }
        for (Entity e : EntitySystem.getInstance().getEntitiesAt(pos)) {
            if (unit.blockedBy(e)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The zone tackles the unit suffers on leaving pos, counted like MoveRequestAction.getThreats:
     * standing units of another team beside it, plus diagonal ones that canDiagonalTackle.
     */
    private static int countThreats(Vector2i pos, Unit unit) {
        int count = 0;
        for (Direction dir : Direction.values()) {
            Unit adj = EntitySystem.getInstance().getUnitAt(dir.getVector().add(pos));
            if (adj != null && !adj.isKnockedDown() && adj.getTeamType() != unit.getTeamType()) {
                count++;
            }
        }
        for (Vector2i diagonal : Direction.DIAGONALS) {
            Unit adj = EntitySystem.getInstance().getUnitAt(new Vector2i(pos).add(diagonal));
            if (adj != null && !adj.isKnockedDown() && adj.getTeamType() != unit.getTeamType() && adj.canDiagonalTackle()) {
                count++;
            }
        }
        return count;
    }
}
