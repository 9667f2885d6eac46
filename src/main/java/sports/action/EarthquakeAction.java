/*
 * Runs an earthquake centred on a tile. The constructor checks each unit in range and, where a
 * random roll succeeds, stores a KnockDownAction for it; the target position, those knockdowns and
 * the totem id are tagged for serialization. begin asks the game client to play the quake at the
 * target. update starts the stored knockdowns one at a time on a timer and steps the ones already
 * running. It reports completion only when every knockdown has started, none is still running and
 * the quake duration has run out. enact applies all knockdowns at once and then destroys the totem
 * entity.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import sports.Globals;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.entities.items.EarthTotem;
import sports.math.DiamondIterator;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;

public class EarthquakeAction extends AbstractAction {
	
	@Tag(1)
	private Vector2i targetPos = new Vector2i();
	@Tag(2)
	private List<Action> subActions = Lists.newArrayList();
	@Tag(3)
	private int totemEntityId;
	/**
	 * Holds knockdowns that update has begun and that have not yet finished; it is untagged, so it
	 * carries only local playback state.
	 */
	private List<Action> runningInnerActions = Lists.newArrayList();
	
	int radius = 10;
	/**
	 * The value -1 means not yet set; on its first call update sets this to the number of
	 * sub-actions, then lowers it by one as each one starts.
	 */
	int actionsLeft = -1;
	int effectInterval = 500;
	/**
	 * Milliseconds until the next knockdown starts: the first begins 1200 ms into playback and
	 * each later one effectInterval (500 ms) after the one before.
	 */
	int nextEffectTime = 1200;
	int earthquakeDuration = 3500;
	
	public EarthquakeAction(){}
	
	public EarthquakeAction(Vector2i targetPos, int totemEntityId){
		this.targetPos.x = targetPos.x;
		this.targetPos.y = targetPos.y;
		this.totemEntityId = totemEntityId;
		
		Globals.log("EarthquakeAction created at " + targetPos);
		
		//Add an action for every unit in the radius...
		for(Vector2i pos : DiamondIterator.iterate(targetPos, 1, radius)){
			Unit u = EntitySystem.getInstance().getUnitAt(pos);
			if(u != null && !u.isMarkedForDestroy()){
				
				// A higher block lowers the chance quadratically: block 3 gives 1 - 0.25 = 0.75,
				// and block 6 gives 0.
				float knockdownChance =  1f - ((u.getBlock()/6f) * (u.getBlock()/6f));
				Globals.log(" Unit " + u + " knockdown chance = " + knockdownChance);
				if(Random.randf() < knockdownChance){
					int dx = u.getX() - targetPos.x;
					int dy = u.getY() - targetPos.y;
					
					boolean thisUnitsTurn = GameInfo.getInstance() != null && GameInfo.getInstance().currentTeamTurn == u.getTeamType();
					
					// The push direction is the reverse of the delta from the centre to the unit;
					// the last argument is 2 when it is currently this unit's team's turn,
					// otherwise 1.
					Action a = new KnockDownAction(u, Direction.fromDelta(dx, dy).reverse(), 0, thisUnitsTurn ? 2 : 1);
					a.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
					subActions.add(a);
					Globals.log("    added knockdownaction");
				}
			}
		}
	}

	@Override
	public boolean begin() {
		Globals.gameClient.playEarthquake(targetPos.x, targetPos.y);
		return false;
	}

	@Override
	public boolean update(int delta) {
		earthquakeDuration -= delta;
		
		// Running actions are stepped before a new one is started, so a knockdown that has just
		// begun gets its first update on the next call.
		stepSubactions(delta);
		
		if(actionsLeft == -1){
			actionsLeft = subActions.size();
			Globals.log("Earthquake Set actionsleft to " + actionsLeft);
		}
		
		if(actionsLeft > 0){
			if(nextEffectTime > 0){
				nextEffectTime -= delta;
				if(nextEffectTime <= 0){
					nextEffectTime = effectInterval;
					// Sub-actions are taken from the end of the list, so playback runs in the
					// reverse of the order they were added.
					Action action = subActions.get(actionsLeft-1);
					Globals.log("Starting subaction " + action);
					action.begin();
					runningInnerActions.add(action);
					actionsLeft--;
				}
			}
			return false;
		} else {
			// With no knockdowns at all, this still waits until earthquakeDuration reaches zero.
			return runningInnerActions.isEmpty() && earthquakeDuration <= 0;
		}
	}

	private void stepSubactions(int delta) {
		Iterator<Action> actionIter = runningInnerActions.iterator();
		while(actionIter.hasNext()){
			Action a = actionIter.next();
			if(a.update(delta)){
				actionIter.remove();
			}
		}
	}

	@Override
	public boolean isValid() { return true; }

	@Override
	public void enact() {
		// Each knockdown is applied here whether or not update ever played it.
		for(Action a : subActions){
			a.enact();
		}
		
		//destroy the totem that causes this.
		EarthTotem totem = EntitySystem.getInstance().get(totemEntityId, EarthTotem.class);
		if(totem != null) totem.destroyEntity();
	}
	
	@Override
	public String toString(){
		return "EarthquakeAction( targetPos = " + targetPos + ")";
	}

}
