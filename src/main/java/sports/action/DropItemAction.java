/*
 * Moves an item from a unit onto the unit's tile. isValid checks that both entities exist, that
 * the requesting connection owns the unit, that it is the unit's team's turn, and that the item is
 * droppable and attached to this unit. enact detaches the item and places it at the unit's
 * position. On the server, enact also sends this same action on so it is enacted elsewhere too.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.entities.GameInfo;
import sports.entities.Item;
import sports.entities.Unit;
import sports.world.EntitySystem;

public class DropItemAction extends AbstractAction {
    @TaggedFieldSerializer.Tag(0) private int unitEntityId;
    @TaggedFieldSerializer.Tag(1) private int itemEntityId;
    
    public DropItemAction() { }
    
    public DropItemAction(int unitEntityId, int itemEntityId) {
        this.unitEntityId = unitEntityId;
        this.itemEntityId = itemEntityId;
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
    public void enact() {
        Unit unit = EntitySystem.getInstance().get(unitEntityId, Unit.class);
        Item item = EntitySystem.getInstance().get(itemEntityId, Item.class);

        Globals.log(this + " unit " + unit + " dropping item " + item);
        // dropItem runs first, then the position is set, so the item lands on the unit's current
        // tile.
        unit.dropItem(item);
        
        item.setPos(unit.getPosition());
        
        if (Globals.isServer()) {
            Globals.gameServer.sendAction(this);
        }
    }

    @Override
    public boolean isValid() {
        Unit unit = EntitySystem.getInstance().get(unitEntityId, Unit.class);
        if (unit == null) {
            Globals.log("DropItemAction called with invalid unitEntityId " + unitEntityId);
            return false;
        }
        // A connection id of -1 skips the ownership check, and the turn check below is skipped
        // when there is no GameInfo.
        if (getOwningPlayerConnectionId() != -1) {
            // Make sure the unit isn't owned by another player
            if (getOwningPlayerConnectionId() != unit.getPlayerOwnerConnectionID()) {
                Globals.log(this + " invalid as player " + getOwningPlayerConnectionId() + " doesn't own this unit " + unit);
                return false;
            }
        }
        if (GameInfo.getInstance() != null && GameInfo.getInstance().currentTeamTurn != unit.getTeamType()) {
            Globals.log(this + " invalid as it's not this unit's turn " + unit);
            return false;
        }
        Item item = EntitySystem.getInstance().get(itemEntityId, Item.class);
        if (item == null) {
            Globals.log("DropItemAction called with invalid itemEntityId " + itemEntityId);
            return false;
        }
        if (!item.isDroppable()) {
            Globals.log("DropItemAction called with undroppable item " + item);
            return false;
        }
        // The item must be attached to this unit's entity id, which rejects an item attached to
        // any other entity id.
        if (item.attachToEntityID != unit.entityID) {
            Globals.log("DropItemAction called when item isn't being carried by unit. Carried by: " + item.attachToEntityID);
            return false;            
        }
        return true;
    }

}
