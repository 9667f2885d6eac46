/*
 * Resolves one unit tackling an adjacent enemy. `isValid` refreshes both units from their ids,
 * checks that they are on opposing teams and checks adjacency. `begin` and `update` play a 200 ms
 * lunge. On the server, `enact` rolls dodge or block, then brutality or knockdown. Each outcome is
 * its own action, broadcast and then applied locally.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.AnimationType;
import sports.Globals;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.items.Brawlserker;
import sports.entities.items.LifeCharm;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;
import sports.world.World;

public class TackleAction extends AbstractAction {

	@Tag(0) private int tacklerId;
	@Tag(1) private int targetId;
	/**
	 * Added to the tackler's tackle stat for the server's rolls.
	 */
	@Tag(2) private int tackleBonus;
	
	private Unit tackler;
	private Unit target;
	
	
	private static final int TACKLE_ANIM_TIME = 200; // ms
	private int totalTime = 0;
	private Vector2i direction;
	
	/**
	 * Not tagged, so it is only known where the action was constructed. This is where `enact` runs
	 * its server rolls.
	 */
	private boolean onTheMove;
	
	private TackleAction() {} // for kryo
	
	public TackleAction(Unit tackler, Unit target, boolean onTheMove, int tackleBonus) {
		this.tackler = tackler;
		this.target = target;
		this.tacklerId = tackler.entityID;
		this.targetId = target.entityID;
		this.onTheMove = onTheMove;
		this.tackleBonus = tackleBonus;
	}

	@Override
	public boolean begin() {
		
		tackler = EntitySystem.getInstance().get(tacklerId, Unit.class);
		target = EntitySystem.getInstance().get(targetId, Unit.class);
		
		// Offset from tackler to target, for example (1,0) for a target to the east. `update` uses
		// it to drive the lunge.
		direction = target.getPosition().sub(tackler.getPosition());
		tackler.setAnimation(AnimationType.ATTACKING);
		
		updateUnitFacing();
		return false;
	}

	@Override
	public boolean update(int delta) {
		// Lunge shape: the horizontal offset grows linearly to half a tile towards the target, and
		// the height follows a sine arc. At 100 ms with direction (1,0), offsetX is 0.25 and
		// offsetZ is at its peak of 0.5.
		totalTime += delta;
		
		if(totalTime > TACKLE_ANIM_TIME) {
			// Offsets are reset before finishing, so the unit is drawn back on its own tile.
			tackler.offsetX = 0;
			tackler.offsetY = 0;
			tackler.offsetZ = 0;
			
			return true;
		} 
		
		// Updown, updown, updown
		
		tackler.offsetX = 0.5f * direction.x * totalTime / TACKLE_ANIM_TIME;
		tackler.offsetY = 0.5f * direction.y * totalTime / TACKLE_ANIM_TIME;
		tackler.offsetZ = 0.5f * (float)Math.sin(Math.PI * (float)totalTime / TACKLE_ANIM_TIME);
		
		return false;
	}

	@Override
	public boolean isValid() {
		
		
		// The units are re-fetched from their ids because only the ids are serialized. This also
		// refreshes the references that `enact` uses.
		tackler = EntitySystem.getInstance().get(tacklerId, Unit.class);
		target = EntitySystem.getInstance().get(targetId, Unit.class);
		
		if(tackler == null || target == null) return false;
		if(target.getTeamType() == tackler.getTeamType()) return false;
		
		direction = target.getPosition().sub(tackler.getPosition());
		// if an item in the tackler's inventory allows it, they can tackle diagonally adjacent enemies as well as non-diagonally adjacent ones
		boolean diagonalTackle = false;
		// One inventory item with the `diagonalTackle` flag is enough.
		for(int itemId : tackler.inventory) {
			Item i = EntitySystem.getInstance().get(itemId, Item.class);
			if(i.diagonalTackle) {
				diagonalTackle = true;
				break;
			}
		}
		if(diagonalTackle) {
			// With the flag, any target within one step on both axes is allowed. For example, a
			// target at (+1,+1) passes here, while its Manhattan distance of 2 fails the plain
			// check below.
			Vector2i dist = target.getPosition().sub(tackler.getPosition()).abs();
			return (dist.x <= 1 && dist.y <= 1);
		} else {
			return (target.getPosition().manhattanDistance(tackler.getPosition()) == 1);
		}
	}

	@Override
	public void enact() {
		tackler.alreadyActed = true;
		tackler.setAnimation(AnimationType.STILL);
		
		if(Globals.isServer()) {
			// The tackle itself is broadcast before its results, so clients play it before any
			// follow-up actions.
			Globals.gameServer.sendAction(this);
			
			boolean successfulTackle = true;
			int tackleStrength = tackler.getTackle() + tackleBonus;
			
			// A target that is already knocked down always gets hit, with no roll.
			if(target.isKnockedDown()) {
				successfulTackle = true;
			} else if(onTheMove) {
				// The roll is a contest of pools. With tackle 3 and dodge 2 the pool is 5, and
				// only draws below 2 make the target dodge. Standing targets use block in place of
				// dodge.
				int totalPool = tackleStrength + target.getDodge();
				int result = Random.rand(totalPool);
				if(result < target.getDodge()) {
					successfulTackle = false;
					DodgeAction action = new DodgeAction(target);
					action.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
					Globals.gameServer.sendAction(action);
					action.enact();
				}
			} else {
				int totalPool = tackleStrength + target.getBlock();
				int result = Random.rand(totalPool);
				if(result < target.getBlock()) {
					successfulTackle = false;
					Vector2i dir = target.getPosition().sub(tackler.getPosition());
					// The `else` binds to the inner `if`. A diagonal offset such as (1,-1)
					// randomly becomes (0,-1) or (1,0), which gives the blocked action a single
					// axis.
					if(dir.manhattanSize() > 1) 
						if(Random.randf() < .5f) dir.x = 0;
						else dir.y = 0;
					BlockedAction action = new BlockedAction(target, dir);
					action.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
					Globals.gameServer.sendAction(action);
					action.enact();
				}
			}
			
			if(successfulTackle) {
				
				// Carrying a Brawlserker adds a movement reset after any successful tackle, before
				// brutality or knockdown is decided.
				if(tackler.findItem(Brawlserker.class) != null) {
					BrawlserkerResetMovementAction action = new BrawlserkerResetMovementAction(tackler);
					action.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
					Globals.gameServer.sendAction(action);
					action.enact();
				}
				
				float brutalityChance = Globals.getBrutalityChance(tackler, target, this);
				
				if(Random.randf() < brutalityChance) {
				
					LifeCharm charm = target.findItem(LifeCharm.class);
					// A LifeCharm on the target replaces the brutality outcome with the charm's
					// consumption, using an axis-aligned direction from tackler to target.
					if(charm != null) {
						
						Vector2i dir = target.getPosition().sub(tackler.getPosition());
						if(dir.manhattanSize() > 1) 
							if(Random.randf() < .5f) dir.x = 0;
							else dir.y = 0;
						
						LifeCharmConsumedAction action = new LifeCharmConsumedAction(target, dir);
						action.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
						Globals.gameServer.sendAction(action);
						action.enact();
					} else {
						BrutalityAction action = new BrutalityAction(tackler, target);
						action.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
						Globals.gameServer.sendAction(action);
						action.enact();
					}
				} else {
					// Unlike the other outcomes, this offset points from the target back towards
					// the tackler, and diagonals are reduced to one axis the same way.
					Vector2i from = tackler.getPosition().sub(target.getPosition());
					if(from.manhattanSize() > 1) 
						if(Random.randf() < .5f) from.x = 0;
						else from.y = 0;
					// Knockdown distance is pushback minus inertia, but never below 1. Pushback 2
					// against inertia 3 still gives 1, and pushback 4 against inertia 1 gives 3.
					KnockDownAction knockdown = new KnockDownAction(target, Direction.fromDelta(from.x, from.y), Math.max(1, tackler.getPushback() - target.getInertia()), 1);
					knockdown.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
					Globals.gameServer.sendAction(knockdown);
					knockdown.enact();
					
				}
			}
		}
		
	}

	public void updateUnitFacing() {
		if(tackler == null || target == null) return;
		
		int dx = tackler.getX() - target.getX();
		int dy = tackler.getY() - target.getY();
		// The delta points from target to tackler, so reversing it turns the tackler to face the
		// target.
		tackler.direction = Direction.fromDelta(dx, dy).reverse();
	}
	
	@Override
	public void moveCameraToAction() {
		Unit unit = EntitySystem.getInstance().get(tacklerId, Unit.class);
		if(unit == null) return;
		
		// The camera scrolls only to a tackler on a tile the player can see.
		if(World.getInstance().canPlayerSee(unit.getX(), unit.getY())) {
			Globals.gameClient.camera.scrollTo(unit.getX(), unit.getY(), 500);
		}
		
	}

}
