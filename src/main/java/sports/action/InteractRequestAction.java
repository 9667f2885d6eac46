package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.world.EntitySystem;

/**
 * Request from a unit towards another entity. On enact it becomes a ball pass or a tackle.
 */
public class InteractRequestAction extends AbstractAction {
	
	@Tag(0)
	private int interactorId;
	@Tag(1)
	private int targetId;
	
	private InteractRequestAction(){} //Require for kryonet
	
	public InteractRequestAction(int interactorId, int targetId){
		this.interactorId = interactorId;
		this.targetId = targetId;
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
		Unit interactor = EntitySystem.getInstance().get(interactorId, Unit.class);
		if(interactor == null){
			Globals.log(this + " called with invalid interactorId " + interactorId);
			return false;
		}
		Entity target = EntitySystem.getInstance().get(targetId);
		
		//We check to see if player is allowed to do any of these actions.
		if(getOwningPlayerConnectionId() != -1 && getOwningPlayerConnectionId() != interactor.getPlayerOwnerConnectionID()){
			Globals.log(this + " invalid as player " + getOwningPlayerConnectionId() + " doesn't own this unit " + interactor);
			return false;
		}
		
		// The turn check is skipped when there is no GameInfo.
		if(GameInfo.getInstance() != null && GameInfo.getInstance().currentTeamTurn != interactor.getTeamType()){
			Globals.log(this + " invalid as it's not this unit's turn " + interactor);
			return false;
		}
		
		if(interactor.alreadyActed) return false;
		// Any existing entity passes. A target that is not a Unit does nothing in enact.
		if(target == null) return false;
		
		return true;
	}

	@Override
	public void enact() {
		Unit interactor = EntitySystem.getInstance().get(interactorId, Unit.class);
		Entity target = EntitySystem.getInstance().get(targetId);
		//Based on what we're trying to interact with, create new sub actions
		if(target instanceof Unit){
			//If we're on the same team,  and carrying the ball, pass the ball to the target
			if(target.getTeamType() == interactor.getTeamType() && interactor.findItem(Ball.class) != null){
				Globals.log("InteractRequestAction Creating PassBallAction");
				PassBallAction action = new PassBallAction(interactorId, targetId, interactor.findItem(Ball.class));
				action.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
				// The pass is validated on its own, and an invalid pass is dropped without notice.
				// A valid pass is sent before it is enacted.
				if(action.isValid()){
					Globals.log(" PassBallAction valid, enacting it");
					Globals.gameServer.sendAction(action);
					action.enact();
				}
			} else {
				Globals.log("Creating tackle action");
				// Unlike the pass, the tackle is not sent from here.
				TackleAction tackleAction = new TackleAction(interactor, (Unit)target, false, 0);
				tackleAction.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
				//the tackle is enacted here without being forwarded
				if (tackleAction.isValid())
					tackleAction.enact();
			}
		}
	}
	
	
}
