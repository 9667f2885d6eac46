/*
 * A two-way linked teleporter entity. On the client it loops through eight textures over time.
 * When a unit ends a move on it, it collects the free tiles near the target portal, picks one at
 * random, sends a TeleportAction through the game server and then carries it out locally.
 */
package sports.entities;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;
import com.google.common.collect.Lists;

import java.util.List;

import sports.Globals;
import sports.action.TeleportAction;
import sports.client.TextureSystem;
import sports.math.DiamondIterator;
import sports.math.Vector2i;
import sports.random.Random;
import sports.util.CollisionType;
import sports.world.EntitySystem;
import sports.world.World;

public class Portal extends Entity {
	public int[] portalTextures = new int[8];
	
	public int timeAlive;
	
	@Tag(20) public int targetId;
	
	public Portal() {
		this.renderPriority = -0.1f;
		
		for (int i = 0; i < portalTextures.length; i++) {
			portalTextures[i] = TextureSystem.get().getTextureIndexByName("portal" + i + ".png");
		}
		
		textureIndex = portalTextures[0];
		
		activateIfEndMoveOn = true;
	}
	
	@Override
	public void clientUpdate(int deltaTime) {
		timeAlive += deltaTime;
		int timePerTexture = 60;
		// Each frame lasts 60 ms of timeAlive, e.g. 500 ms gives 500/60 = 8, and 8 % 8 = 0, so the
		// loop is back on frame 0.
		int textureNum = (timeAlive / timePerTexture) % portalTextures.length;
		textureIndex = portalTextures[textureNum];
	}
	
	public void setTarget(Portal target) {
		targetId = target.entityID;
	}
	
	public Portal getTarget() {
		return EntitySystem.getInstance().get(targetId, Portal.class);
	}

	@Override
	public void onMovedOnto(Unit unit, int owningConnection) {
		List<Vector2i> availablePos = Lists.newArrayList();
		
		// A tile is a candidate only if its block is walkable and no entity on it has a collision
		// type other than NONE.
		for (Vector2i pos : DiamondIterator.iterate(this.getTarget().getPosition(), 1, 3)) {
			if (World.getInstance().getBlockType(pos).walkable) {
				boolean blocked = false;
				for (Entity e : EntitySystem.getInstance().getEntitiesAt(pos)) {
					if (e.collision != CollisionType.NONE) {
						blocked = true;
						break;
					}
				}
				
				if (!blocked) {
					availablePos.add(pos);
				}
			}
		}
		
		// With no free tile, no action is made and the unit stays on this portal.
		if (!availablePos.isEmpty()) {
			Vector2i targetPos = availablePos.get(Random.rand(availablePos.size()));
			
			TeleportAction action = new TeleportAction(unit, targetPos);
    		action.setOwningPlayerConnectionId(owningConnection);
    		// The action is sent first and then enacted on this machine as well.
    		Globals.gameServer.sendAction(action);
    		action.enact();
		}
	}
}
