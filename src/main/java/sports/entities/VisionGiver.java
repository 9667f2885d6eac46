/*
 * Provides an invisible, non-colliding entity that adds its sight circle to its team's per-tile
 * viewing counts while it exists. The counts are added in onEntityAdded and withdrawn before
 * destroy or any move, then re-added at the new tile. With a positive turnsLeft it destroys itself
 * after that many turn starts. On the client, if attached, it follows its parent entity, or that
 * parent's parent, to the same tile.
 */
package sports.entities;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.TeamType;
import sports.client.TextureSystem;
import sports.math.Vector2i;
import sports.util.CollisionType;
import sports.world.Block;
import sports.world.EntitySystem;
import sports.world.World;

public class VisionGiver extends Entity {

	@Tag(36) public int sightRadius = 8;

	/**
	 * -1 never expires, since only positive values count down. Each startedNewTurn call counts,
	 * whichever team's turn; e.g. 1 is destroyed at the next turn start.
	 */
	@Tag(37) public int turnsLeft = -1;
	
	public VisionGiver() {
		renderAsSprite = false;
		collision = CollisionType.NONE;
		textureIndex = TextureSystem.get().getTextureIndexByName("item_crystal_ball_2.png");
	}
	
	@Override
	public void startedNewTurn(TeamType currentTeamTurn, TeamType lastTeamTurn) {
		super.startedNewTurn(currentTeamTurn, lastTeamTurn);
		
		if(turnsLeft>0) {
			turnsLeft--;
			if(turnsLeft<=0) {
				destroyEntity();
			}
		}
	}
	
	@Override
	public void onEntityAdded() {
		super.onEntityAdded();
	
		Globals.log(this + " onEntityAdded pos ="+getPosition());
		
		addSightRadiusToViewingMap();
	}
	
	@Override
	public void destroyEntity() {
		removeSightRadiusFromViewingMap();
		
		super.destroyEntity();
	}
	
	private void removeSightRadiusFromViewingMap() {
		// Mirrors the add exactly, so it must run with the same position, radius and team as when
		// the counts were added.
		if(!addedToEntitySystem) return; // can't get position etc.
		if(isMarkedForDestroy()) return; // no longer used
		
		World world = World.getInstance();
		Vector2i origin = new Vector2i(getX(), getY());
		
		int sx = origin.x-sightRadius;
		int sy = origin.y-sightRadius;
		int tx = origin.x+sightRadius;
		int ty = origin.y+sightRadius;
				
		for(int dx=sx; dx<=tx; dx++) {
			for(int dy=sy; dy<=ty; dy++) {
				float dist = origin.distancef(new Vector2i(dx,dy)); 
				if(dist>sightRadius) continue;
				
				Block block = world.getBlock(dx, dy);
				if(block!=null) {				
					block.unitsViewingThisTile[getTeamType().id]--;
				}
			}
		}
	}

	/**
	 * When a unit is added/removed, we need to calculate which tiles it can see (blending it into a total map of all seen tiles).
	 *  
	 */
	private void addSightRadiusToViewingMap() {
		// Calls to setPos or setTeamType before the entity is added register nothing because of
		// this guard; onEntityAdded performs the single add.
		if(!addedToEntitySystem) return; // can't get position etc.
		if(isMarkedForDestroy()) return; // no longer used
		
		World world = World.getInstance();
		Vector2i origin = new Vector2i(getX(), getY());
		
		int sx = origin.x-sightRadius;
		int sy = origin.y-sightRadius;
		int tx = origin.x+sightRadius;
		int ty = origin.y+sightRadius;
				
		for(int dx=sx; dx<=tx; dx++) {
			for(int dy=sy; dy<=ty; dy++) {
				float dist = origin.distancef(new Vector2i(dx,dy)); 
				if(dist>sightRadius) continue;
				
				Block block = world.getBlock(dx, dy);
				if(block!=null) {				
					block.unitsViewingThisTile[getTeamType().id]++;
				}
			}
		}
	}	
	
	@Override
	public void clientUpdate(int delta) {
		super.clientUpdate(delta);
		
		// sync to unit, in case unit has moved
		if(attachToEntityID!=0) {
			Entity parent = EntitySystem.getInstance().get(attachToEntityID);
			if(parent!=null) {
				int tx = parent.getX();
				int ty = parent.getY();
				// Only two levels are followed: when the parent is itself attached, the
				// grandparent's tile is used.
				if(parent.attachToEntityID!=0) {
					Entity grandParent = EntitySystem.getInstance().get(parent.attachToEntityID);
					if(grandParent!=null) {
						tx = grandParent.getX();
						ty = grandParent.getY();
					}
				}
					
				// Moving only on change avoids re-walking the sight circle every frame.
				if(tx!=getX() || ty!=getY()) {
					setPos(tx, ty);
				}
			}
		}
	}	
	
	@Override
	public void setPos(int x, int y) {
		removeSightRadiusFromViewingMap();
		
		super.setPos(x, y);
		
		addSightRadiusToViewingMap();		
	}
	
}
