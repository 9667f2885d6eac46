package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.entities.GameInfo;
import sports.entities.Item;
import sports.entities.Unit;
import sports.math.Vector2i;
import sports.world.EntitySystem;

/**
 * A player's request. The server re-checks it and turns it into an ItemDeployAction.
 */
public class ItemDeployRequestAction extends AbstractAction {

    @Tag(0)
    private int unitEntityId;
    
    @Tag(1)
    private int itemEntityId;
    
    @Tag(2)
    public Vector2i targetLocation;

	// require for serialization
	public ItemDeployRequestAction(){}

	public ItemDeployRequestAction(int unitEntityId, int itemEntityId, Vector2i targetLocation){
	    this.unitEntityId = unitEntityId;
	    this.itemEntityId = itemEntityId;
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

	/***
	 * 
	 * SECONDARY CHECKS
	 * (all done in isValid)
	 * 
	 * --> unit can be found in the current entity system
	 * --> unit is owned by the original sender
	 * --> it is the unit's team turn
	 * --> item can be found in the current entity system
	 * --> item is being carried by the unit
	 */
	@Override
	public void enact() {
		ItemDeployAction action = new ItemDeployAction(unitEntityId, itemEntityId, targetLocation);
		action.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
		// The deploy is validated again and enacted on the server before it is sent, so clients
		// get only deploys that passed.
		if(action.isValid()){
		    action.enact();
		    Globals.gameServer.sendAction(action);
		}
	}

	@Override
	public boolean isValid()
	{
		Unit unit = EntitySystem.getInstance().get(unitEntityId, Unit.class);
		if (unit == null) {
	        Globals.log("ItemDeployRequestAction called with invalid unitEntityId "
	                + unitEntityId);
	        return false;
		}
		
		//We check to see if player is allowed to do any of these actions.
		//This is a secondary check. All actions are checked again later.
		if(getOwningPlayerConnectionId() != -1 && getOwningPlayerConnectionId() != unit.getPlayerOwnerConnectionID()){
			Globals.log(this + " invalid as player " + getOwningPlayerConnectionId() + " doesn't own this unit " + unit);
			return false;
		}
		
		// The turn check is skipped when there is no GameInfo.
		if(GameInfo.getInstance() != null && GameInfo.getInstance().currentTeamTurn != unit.getTeamType()){
			Globals.log(this + " invalid as it's not this unit's turn " + unit);
			return false;
		}
		
		Item item = EntitySystem.getInstance().get(itemEntityId, Item.class);
		if (item == null) {
		    Globals.log("ItemDeployRequestAction called with invalid itemEntityId "
		            + itemEntityId);
		    return false;
		}
		// Carrying means the item is attached to this unit's entity id.
		if(item.attachToEntityID != unit.entityID){
		    Globals.log("ItemDeployRequestAction called when item isn't being carried by unit. Carried by: " + item.attachToEntityID);
		    return false;
		}
		return true;
	}
}
