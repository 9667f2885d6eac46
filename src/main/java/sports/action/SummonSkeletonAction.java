/*
 * Creates a summoned skeleton on a free tile from the server and tells clients to play its rise.
 * `enact` adds the skeleton hidden and facing south, and assigns it to the squad of the first
 * General found. If it spawns in a room, it also gives that squad an idle order there. It then
 * sends the skeleton, its head and a `SpawnEffectAction` to clients, which reveals the skeleton
 * after the skeleton delay.
 */
package sports.action;

import sports.Globals;
import sports.entities.General;
import sports.entities.Unit;
import sports.entities.units.SkeletonSummoned;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

public class SummonSkeletonAction extends AbstractAction {

	
	private Vector2i targetPos;
	
	
	public SummonSkeletonAction(Vector2i targetPos) {
		this.targetPos = targetPos;
	}

	@Override
	public boolean begin() {
		// No client animation of its own. Both `begin` and `update` report completion immediately.
		return true;
	}

	@Override
	public boolean update(int delta) {
		return true;
	}

	@Override
	public void enact() {
		
		Unit skeleton = new SkeletonSummoned();
		skeleton.setPos(targetPos);
		skeleton.direction = Direction.SOUTH;
		// Kept hidden until the spawn effect's reveal countdown or `enact` switches rendering back
		// on.
		skeleton.renderAsSprite = false; // rises out of the ground.
		EntitySystem.getInstance().add(skeleton);
		
		General g = null;
		for(General general : EntitySystem.getInstance().getEntitiesOfType(General.class)) {
			g = general;
			break;
		}
		
		Room r = World.getInstance().getRoomAt(skeleton.getX(), skeleton.getY());
		
		if(r != null) {
			// The second argument is `Random.rand(3) + 2`, passed to the squad's idle-in-room
			// order.
			g.necromancerSummonedUnitsSquad.orderIdleInRoom(r, Random.rand(3) + 2); 
		}
		
		g.necromancerSummonedUnitsSquad.addUnit(skeleton);
		
		Globals.gameServer.sendNewEntity(skeleton);
		// The head is sent as its own entity, after the body.
		Globals.gameServer.sendNewEntity(skeleton.getHead());
		
		Action spawnEffect = new SpawnEffectAction(skeleton, false, false);
		// An owner of -1 marks the action as AI-owned, the same value `TeleportAction` checks for
		// AI moves.
		spawnEffect.setOwningPlayerConnectionId(-1);
		Globals.gameServer.sendAction(spawnEffect);
		spawnEffect.enact();
	}

	@Override
	public boolean isValid() {
		// A summon is valid only if the target tile is not blocked.
		return !World.getInstance().isBlocked(targetPos.x, targetPos.y);
	}

}
