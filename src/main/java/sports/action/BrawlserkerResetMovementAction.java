/*
 * Finishes instantly with no animation: begin and update report completion at once, validity only
 * needs the unit to exist by its serialized id, and enact clears its alreadyMoved flag, doing
 * nothing if the unit is gone by then.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.entities.Entity;
import sports.entities.Unit;
import sports.world.EntitySystem;

/**
 * Clears a unit's "already moved" flag so it can move again.
 *
 */
public class BrawlserkerResetMovementAction extends AbstractAction
{

	@TaggedFieldSerializer.Tag(0)
	private int entityId;

	@SuppressWarnings("unused")
	private BrawlserkerResetMovementAction() { }
	
	public BrawlserkerResetMovementAction(Entity entity)
	{
		entityId = entity.entityID;
	}

	
	@Override
	public boolean begin()
	{
		return true;
	}

	@Override
	public boolean update(int delta)
	{
		return true;
	}

	@Override
	public boolean isValid()
	{
		Unit u = EntitySystem.getInstance().get(entityId, Unit.class);
		return u != null;
	}

	@Override
	public void enact()
	{
		Unit tackler = EntitySystem.getInstance().get(entityId, Unit.class);
		if(tackler == null)
			return;
		
		tackler.alreadyMoved = false;
	}

}
