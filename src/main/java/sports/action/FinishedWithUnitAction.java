/*
 * Marks a unit as done for the turn by setting both its moved and acted flags; isValid only
 * requires that the unit id resolves.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.entities.Unit;
import sports.world.EntitySystem;

public class FinishedWithUnitAction extends AbstractAction {

	@Tag(0)
	private int entityId;
	
	private FinishedWithUnitAction(){} //require for kryonet
	
	public FinishedWithUnitAction(int entityId){
		this.entityId = entityId;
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
		Unit unit = EntitySystem.getInstance().get(entityId, Unit.class);
		if (unit == null) {
			return false;
		}
		return true;
	}

	@Override
	public void enact() {
		Unit unit = EntitySystem.getInstance().get(entityId, Unit.class);
		
		if(Globals.isClient()){
			Log.info("ending");
		}
		
		if(unit != null){
			unit.alreadyMoved = true;
			unit.alreadyActed = true;
			// After applying the flags, the server sends this same action on to others; if the
			// unit does not resolve, nothing is sent.
			if(Globals.isServer()){
				Globals.gameServer.sendAction(this);
			}
		}
	}

}
