/*
 * Carries a player's request for one unit to charge an enemy unit, given as two entity ids.
 * isValid checks the request against the current world. enact works out where the charge stops,
 * builds a ChargeAction with that end tile, sends it through the game server and enacts it
 * locally. begin and update finish at once, because the request itself has nothing to animate.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

public class ChargeRequestAction extends AbstractAction {

    @TaggedFieldSerializer.Tag(0) private int chargerId;
    @TaggedFieldSerializer.Tag(1) private int targetId;
    
    private ChargeRequestAction() { }
    
    public ChargeRequestAction(Unit charger, Unit target) {
        this.chargerId = charger.entityID;
        this.targetId = target.entityID;
    }

    @Override
    public boolean begin() {
        return true;
    }

    @Override
    public boolean update(int delta) {
        return true;
    }

    @Override
    public boolean isValid() {
        Unit charger = EntitySystem.getInstance().get(chargerId, Unit.class);
        if (charger == null) {
            Globals.log("ChargeRequestAction called with invalid entityId " + chargerId);
            return false;
        }
        
        if (charger.alreadyMoved) {
            Globals.log("ChargeRequestAction called when unit has already moved " + charger);
            return false;
        }
        
        if (charger.alreadyActed) {
            Globals.log("ChargeRequestAction called when unit has already acted " + charger);
            return false;
        }

        // A connection id of -1 skips the ownership check.
        if (getOwningPlayerConnectionId() != -1) {
            // Make sure the unit isn't owned by another player
            if (getOwningPlayerConnectionId() != charger.getPlayerOwnerConnectionID()) {
                Globals.log(this + " invalid as player " + getOwningPlayerConnectionId() + " doesn't own this unit " + charger);
                return false;
            }
        }

        // The turn check is skipped when no GameInfo exists.
        if (GameInfo.getInstance() != null && GameInfo.getInstance().currentTeamTurn != charger.getTeamType()) {
            Globals.log(this + " invalid as it's not this unit's turn " + charger);
            return false;
        }

        Unit target = EntitySystem.getInstance().get(this.targetId, Unit.class);
        if (target == null) {
            Globals.log("ChargeRequestAction called with invalid target " + targetId);
            return false;
        }

        if (target.getTeamType() == charger.getTeamType()) {
            Globals.log("ChargeRequestAction called with same team target " + targetId);
            return false;
        }
        
        if (!charger.canChargeAt(target)) {
            Globals.log("ChargeRequestAction called with invalid charge target " + target);
            return false;
        }
        
        Vector2i diff = target.getPosition().sub(charger.getPosition());
        
        if (diff.x != 0 && diff.y != 0) { // not in a straight line!
            Globals.log("ChargeRequestAction not in a straight line");
            return false;
        }
        
        // Charger and target lie on one axis, so the Manhattan size is the tile distance. For
        // example, a unit with move distance 4 can charge a target 3 to 5 tiles away.
        int dist = diff.manhattanSize();
        
        if (dist > charger.getMoveDistance() + 1) { // too far!
            Globals.log("ChargeRequestAction too far");
            return false;
        }
        if (dist < 3) { // too close!
            Globals.log("ChargeRequestAction too small");
            return false;            
        }
        
        // Make sure we don't wind up flying straight through any guys :)
        diff.normalise();
        // Only tiles strictly between charger and target are checked, i running from 1 to dist -
        // 1; the target's own tile is not tested here.
        for (int i = 1; i < dist; ++i) {
            Vector2i pos = charger.getPosition().add(Vector2i.scale(diff, i));
            if (!World.getInstance().getBlockType(pos).walkable) {
                Globals.log("ChargeRequestAction blocked at " + pos);
                return false;
            }
            
            for (Entity e : EntitySystem.getInstance().getEntitiesAt(pos)) {
                if (charger.blockedBy(e)) {
                    Globals.log("ChargeRequestAction blocked at " + pos);
                    return false;
                }
            }
        }
        
        return true;
    }

    @Override
    public void enact() {
        Unit charger = EntitySystem.getInstance().get(chargerId, Unit.class);
        Unit target = EntitySystem.getInstance().get(targetId, Unit.class);
        
        Vector2i dir = target.getPosition().sub(charger.getPosition()).normalise();
        Vector2i endPos = target.getPosition();
        
        // Push endPos onward past any units until we find an open tile,
        // smashing through a limited number of walls
        int maxSmashWall = 3;
        int smashedWallCount = 0;
        // Each unwalkable tile entered is counted. The loop keeps passing tiles that hold units,
        // and the third counted wall ends it there unless a unit stands on it; ChargeAction then
        // destroys that wall. Example: charger at (0,0), target at (4,0), another unit at (5,0)
        // and a walkable (6,0) give an end tile of (6,0).
        while (EntitySystem.getInstance().getUnitAt(endPos) != null
                || (!World.getInstance().getBlockType(endPos).walkable && smashedWallCount < maxSmashWall)) {
            endPos.add(dir);
            if (!World.getInstance().getBlockType(endPos).walkable) {
                smashedWallCount++;
            }
        }
        
        // The ChargeAction rolls its outcomes once here in its constructor, is sent with them
        // already decided, and is enacted locally too.
        ChargeAction charge = new ChargeAction(charger, endPos);
        charge.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
        Globals.gameServer.sendAction(charge);
        charge.enact();
    }

}
