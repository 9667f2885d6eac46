/*
 * A referee gives a penalty to a unit; both entities are carried as ids and looked up again
 * through resolveEntityIds before each use. Playback waits preWhistleDelay, plays the referee's
 * whistle animation, then waits preActionDelay before it finishes. On the server, enact sends this
 * action on and, for a KNOCKDOWN penalty, builds, sends and applies a KnockDownAction against the
 * target. Other penalty types do nothing further here. Wherever enact gets past its null checks,
 * it then marks the referee as having acted.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.PenaltyType;
import sports.entities.Unit;
import sports.entities.units.GoblinRef;
import sports.math.Direction;
import sports.world.EntitySystem;
import sports.world.World;

public class GivePenaltyAction extends AbstractAction {
    @Tag(0)
	int refereeEntityId;
    
	@Tag(1)
	int targetEntityId;
	

	/** The type of penalty that should be given to target */
	@Tag(2)
	PenaltyType penaltyType;
	
	/**
	 * Not tagged, so these are null after deserialization until resolveEntityIds fills them in.
	 */
	private GoblinRef referee;
	private Unit target;
	
	int preWhistleDelay = 900;
	int preActionDelay = 700;

	public GivePenaltyAction(){}
	
	public GivePenaltyAction(GoblinRef referee, Unit target, PenaltyType penaltyType) {
        this.referee = referee;
        this.target = target;
        this.refereeEntityId = referee.entityID;
        this.targetEntityId = target.entityID;
	    this.penaltyType = penaltyType;
	}

	@Override
	public boolean begin() {
		postActionDelay = 1000;
	    return false;
	}
	
	@Override
	public boolean update(int delta) {
		if(preWhistleDelay > 0){
			preWhistleDelay -= delta;
			if(preWhistleDelay <= 0){
				// The ids are resolved when the whistle blows; if the referee no longer resolves,
				// the animation is skipped.
				resolveEntityIds();
				if(referee != null){
					referee.playWhistleBlowAnim();
				}
			}
			return false;
		}
		
		// Reached only on a call after the one where preWhistleDelay fell to zero or below; any
		// overshoot past zero is not carried into this delay.
		if(preActionDelay > 0){
			preActionDelay -= delta;
			return false;
		}
		return true;
	}

	@Override
	public boolean isValid() {
		resolveEntityIds();
		if(target == null){
			Globals.log(this + " invalid as target is null");
			return false;
		}
		if(referee == null){
			Globals.log(	this + " invalid as referee is null");
			return false;
		}
		
	    return true;
	}

    @Override
    public void enact() {
    	resolveEntityIds();
		if(target == null){
			Globals.error(this + " failed as target is null");
			return;
		}
		if(referee == null){
			Globals.error(this + " failed as referee is null");
			return;
		}
        if(Globals.isServer()){
            Globals.gameServer.sendAction(this);
            //based on our type...
            switch (penaltyType) {
                // The target is pushed along the direction from the target toward the referee by
                // max(1, pushback - inertia): pushback 3 and inertia 1 give 2, and pushback 1 with
                // inertia 2 is clamped to 1.
                case KNOCKDOWN:
                    
                    /* Resolving a knockdown penalty is pretty easy.
                     * Create a knockdown action against the target unit
                     */
                    KnockDownAction knockdown = new KnockDownAction(target, Direction.fromDelta(referee.getX() - target.getX(), referee.getY() - target.getY()),
                                                                    Math.max(1, referee.getPushback() - target.getInertia()), //The referee's pushback is reduced by the target's inertia 
                                                                    1);
                    
                    // The knockdown takes this action's owning player and is sent before it is
                    // applied on the server.
                    knockdown.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
                    Globals.gameServer.sendAction(knockdown);
                    knockdown.enact(); //Enact the secondary action on _this_ pass
                    break;
                
                default:
                    break;
            }
        }	
        // Set on every side that gets this far, so the referee counts as having acted even for
        // penalty types with no effect.
        referee.alreadyActed = true;
    }
    
    public void resolveEntityIds(){
    	target = EntitySystem.getInstance().get(targetEntityId, Unit.class);
		referee = EntitySystem.getInstance().get(refereeEntityId, GoblinRef.class);
    }
    
    @Override
    public void moveCameraToAction() {
    	resolveEntityIds();
    	if(referee == null) return;
    	if(World.getInstance().canPlayerSee(referee.getX(), referee.getY())){
    		Globals.gameClient.camera.scrollTo(referee.getX(), referee.getY(), 500);
    	}
    }
}
