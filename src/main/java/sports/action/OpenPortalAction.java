/*
 * Moves a unit through a portal pair while both portals play a rising animation. begin looks up
 * the unit and portal from their ids, takes the paired end portal from the portal's target, and
 * sinks both portals to a z offset of -2. update lifts them back to 0 over ANIM_TIME milliseconds.
 * On the server, enact picks a random free tile near the end portal and teleports the unit there.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.common.collect.Lists;

import java.util.List;

import sports.Globals;
import sports.entities.Entity;
import sports.entities.Portal;
import sports.entities.Unit;
import sports.math.DiamondIterator;
import sports.math.Vector2i;
import sports.random.Random;
import sports.util.CollisionType;
import sports.world.EntitySystem;
import sports.world.World;

public class OpenPortalAction extends AbstractAction {

	@TaggedFieldSerializer.Tag(0)
	private int unitId;
	
	@TaggedFieldSerializer.Tag(1)
	private int portalId;
	
	private Unit openingUnit;

	private Portal portal, endPortal;
	
	private static final int ANIM_TIME = 500;
	private int totalTime;
	
	@SuppressWarnings("unused")
	private OpenPortalAction() {
	}
	
	public OpenPortalAction(Unit opener, Portal portal) {
		this.openingUnit = opener;
		this.unitId = opener.entityID;
		this.portal = portal;
		this.endPortal = portal.getTarget();
		this.portalId = portal.entityID;
	}

	@Override
	public boolean begin() {
		openingUnit = EntitySystem.getInstance().get(unitId, Unit.class);
		portal = EntitySystem.getInstance().get(portalId, Portal.class);
		endPortal = portal.getTarget();
		
		portal.renderAsSprite = true;
		portal.offsetZ = -2;
		
		endPortal.renderAsSprite = true;
		endPortal.offsetZ = -2;
		
		return false;
	}

	@Override
	public boolean update(int delta) {
		totalTime += delta;
		
		if(totalTime > ANIM_TIME) {
			portal.offsetZ = 0;
			endPortal.offsetZ = 0;
			return true;
		}
		else {
			// Linear rise from -2 to 0. At totalTime 250, both offsets are -2 + 2*250/500 = -1.
			portal.offsetZ = -2 + 2*totalTime/(float)ANIM_TIME;
			endPortal.offsetZ = -2 + 2*totalTime/(float)ANIM_TIME;
		}
		
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void enact() {
		portal.renderAsSprite = true;
		endPortal.renderAsSprite = true;
		
		if(Globals.isServer()) {
			List<Vector2i> availablePos = Lists.newArrayList();
			// A tile qualifies when its block is walkable and no entity on it has a collision type
			// other than NONE.
			for(Vector2i pos : DiamondIterator.iterate(endPortal.getPosition(), 1, 3)){
				if(!World.getInstance().getBlockType(pos).walkable) {
					continue;
				}
				
				boolean blocked = false;
				for(Entity e : EntitySystem.getInstance().getEntitiesAt(pos)){
					if(e.collision != CollisionType.NONE){
						blocked = true;
						break;
					}
				}
				if(!blocked){
					availablePos.add(pos);
				}
			}
			
			// If no tile qualifies, the unit is not moved at all.
			if(!availablePos.isEmpty()) {
				Vector2i targetPos = availablePos.get(Random.rand(availablePos.size()));
				
				// The teleport carries this action's owning connection id, is sent out through the
				// game server, and is also enacted here on the server.
				TeleportAction action = new TeleportAction(openingUnit, targetPos);
				action.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
				Globals.gameServer.sendAction(action);
				action.enact();
			}
		}
	}

}
