/*
 * Applies a unit's deployment of an item it carries at a target tile. isValid requires that the
 * unit exists and has not acted, and that the item exists and is attached to that unit. enact
 * marks the unit as having acted and calls the item's deploy with the stored location. begin and
 * update both return true at once, so the action takes no playback time.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.entities.Item;
import sports.entities.Unit;
import sports.math.Vector2i;
import sports.world.EntitySystem;

public class ItemDeployAction extends AbstractAction {

    @Tag(0)
    private int unitEntityId;
    
    @Tag(1)
    private int itemEntityId;
    
    @Tag(2)
    public Vector2i targetLocation;

	// require for serialization
	public ItemDeployAction(){}

	public ItemDeployAction(int unitEntityId, int itemEntityId, Vector2i targetLocation){
	    this.unitEntityId = unitEntityId;
	    this.itemEntityId = itemEntityId;
	    // Copied, so later changes to the caller's vector do not alter the deploy target.
	    this.targetLocation = new Vector2i(targetLocation);
	}

	@Override
	public boolean begin(){
	    return true;
	}

	@Override
	public boolean update(int delta){
	    return true;
	}
	
	@Override
	public void enact(){
        Globals.log("ItemDeployAction deploying item");
        Unit unit = EntitySystem.getInstance().get(unitEntityId, Unit.class);
        if(unit != null){
        	// If the unit no longer resolves, this step is skipped and the item is still deployed.
        	unit.alreadyActed = true;
        }
        
        Item item = EntitySystem.getInstance().get(itemEntityId, Item.class);
        item.deploy(targetLocation);
	}

	/**
	 * The assertions are:
	 * --> unit can be found in the current entity system
	 * --> unit hasn't acted yet
	 * --> item can be found in the current entity system
	 * --> item is being carried by the unit
	 */
	@Override
	public boolean isValid()
	{
		Unit unit = EntitySystem.getInstance().get(unitEntityId, Unit.class);
		if (unit == null) {
	        Globals.log("ItemDeployAction called with invalid unitEntityId "
	                + unitEntityId);
	        return false;
		}
		if(unit.alreadyActed){
			Globals.log("ItemDeployAction called when unit has already acted " + unit);
			return false;
		}
		
		Item item = EntitySystem.getInstance().get(itemEntityId, Item.class);
		if (item == null) {
		    Globals.log("ItemDeployAction called with invalid itemEntityId "
		            + itemEntityId);
		    return false;
		}
		// An item counts as carried when its attachToEntityID matches the unit's entityID.
		if(item.attachToEntityID != unit.entityID){
		    Globals.log("ItemDeployAction called when item isn't being carried by unit. Carried by: " + item.attachToEntityID);
		    return false;
		}
		return true;
	}

}
