/*
 * Removes a unit that is outside the world region or standing on an EMPTY block. isValid checks
 * that condition by id, begin looks the unit up again so the live instance is used, and enact
 * queues that unit for destruction.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.entities.Unit;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

public class FallToDeathAction extends AbstractAction {

	@Tag(0)
	private int targetId;
	/**
	 * Untagged, so after deserialization it is null until begin looks it up from targetId.
	 */
	private Unit target;

	// require for serialization
	private FallToDeathAction() {
	}

	public FallToDeathAction(Unit target) {
		this.target = target;
		targetId = target.entityID;
	}

	@Override
	public boolean begin() {
		target = EntitySystem.getInstance().get(targetId, Unit.class);
		return false;
	}

	@Override
	public boolean update(int delta) {
		return true;
	}

	@Override
	public boolean isValid() {
		Unit target = EntitySystem.getInstance().get(targetId, Unit.class);
		if(target == null){
			Globals.log("Invalid FallToDeathAction targetId: " + targetId);
		} else if(World.getInstance().getRegion().encompasses(target.getPosition())){
			Globals.log("Invalid FallToDeathAction. Target pos isn't EMPTY or out of bounds target = " + target + " blocktype = " + World.getInstance().getBlockType(target.getX(), target.getY()));
		}
		// Valid only if the unit exists and its position is either outside the region or, inside
		// it, on an EMPTY block.
		return target != null
				&& (!World.getInstance().getRegion().encompasses(
						target.getPosition()) || World.getInstance()
						.getBlockType(target.getX(), target.getY()) == BlockType.EMPTY);
	}

	@Override
	public void enact() {
		EntitySystem.getInstance().addToDestroyList(target);
	}

}
