/*
 * Offers moves for one entity: one step of cost 1 in each Direction onto an in-bounds, walkable
 * cell not blocked by any entity there, plus a cost-1 jump when a portal stands on the current
 * cell. Its estimates take the smaller of the plain Manhattan distance and the cheapest route
 * through any portal collected by the latest prepareForPathfind call.
 */
package sports.math.pathfinding;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import sports.entities.Entity;
import sports.entities.Portal;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

public class SimpleMoveProvider implements MoveProvider {
    private World world;
    private Entity forEntity;
    private List<Portal> portals = Lists.newArrayList();

    public SimpleMoveProvider(Entity forEntity) {
        this.world = World.getInstance();
        this.forEntity = forEntity;
    }

    @Override
    public void prepareForPathfind() {
        // Later estimates read only this list, so portals added after this call are ignored until
        // it runs again.
        portals.clear();
        for (Portal p : EntitySystem.getInstance().getEntitiesOfType(Portal.class)) {
            portals.add(p);
        }
    }

    @Override
    public Iterable<Move> getValidMoves(Vector2i from) {
        List<Move> moves = new ArrayList<>();

        for (Direction dir: Direction.values()) {
            Vector2i adjPos = Vector2i.add(from, dir.getVector());
            boolean blocked = false;
            for (Entity e : EntitySystem.getInstance().getEntitiesAt(adjPos)) {
                if (forEntity.blockedBy(e)) {
                    blocked = true;
                    break;
                }
            }
            if (adjPos.x >= 0 && adjPos.y >= 0 && adjPos.x < world.size.x && adjPos.y < world.size.y && world.getBlockType(adjPos).walkable && !blocked) {
                moves.add(new Move(adjPos, 1));
            }
        }

        // If several portals share the cell, the last one listed is used.
        Portal portal = null;
        for (Entity e : EntitySystem.getInstance().getEntitiesAt(from)) {
            if (e instanceof Portal) {
                portal = (Portal) e;
            }
        }

        if (portal != null) {
            moves.add(new Move(portal.getTarget().getPosition(), 1));
        }

        return moves;
    }

    @Override
    public int estimateDistance(Vector2i from, Vector2i to) {
        // For example, from (0,0) to (10,0) with a portal at (1,0) that leads to (9,0), the route
        // through the portal gives 1 + 2 + 1 = 4, which beats the direct 10.
        int minDist =  from.manhattanDistance(to);

        for (Portal p : portals) {
            int portalDist = from.manhattanDistance(p.getPosition());
            portalDist += 2;
            portalDist += to.manhattanDistance(p.getTarget().getPosition());
            minDist = Math.min(minDist, portalDist);
        }

        return minDist;
    }
}
