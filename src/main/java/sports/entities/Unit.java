/*
 * Represents a team game piece that tracks whether it has moved or acted this turn, a knock-down
 * counter, and combat stats that the items it carries modify. It keeps per-team tile counters
 * consistent: its sight circle is added to each tile's viewing count for its team once it joins
 * the entity system. That circle is removed before, and re-added after, any change of position,
 * team or radius. Explored tiles are only ever marked, never cleared. On destroy it scatters or
 * destroys its inventory and leaves a one-turn VisionGiver behind. On the client, clientUpdate
 * picks sprite frames from the animation time.
 */
package sports.entities;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import java.util.ArrayList;
import java.util.List;

import org.newdawn.slick.Color;

import sports.AnimationType;
import sports.Globals;
import sports.TeamType;
import sports.ai.Squad;
import sports.ai.TakingTurnState;
import sports.client.Renderer;
import sports.client.TextureEntry;
import sports.client.TextureSystem;
import sports.entities.effects.ParticleEffect;
import sports.entities.effects.SkeletonGibEffect;
import sports.entities.items.WarpCrystal;
import sports.math.Direction;
import sports.math.ValidMoveFinder;
import sports.math.Vector2i;
import sports.math.pathfinding.PathFinder;
import sports.math.pathfinding.SimpleMoveProvider;
import sports.util.CollisionType;
import sports.world.Block;
import sports.world.EntitySystem;
import sports.world.World;

public class Unit extends Entity {

	// moved
	@Tag(20) public int baseMoveDistance = 6;
	
	// throwing
	@Tag(21) public int passDistance = 20;
	
	// names
	@Tag(22) public String unitName;
	
	/**
	 * Set by moveTo and cleared only at the start of the team's own turn if the unit is not
	 * knocked down; render shows it as an icon.
	 */
	@Tag(24) public boolean alreadyMoved;

	@Tag(25) public boolean alreadyActed;
	
	/**
	 * Base stats; the getters without "Base" add item bonuses on top of dodge, block and tackle.
	 */
	@Tag(26) private int dodge = 3;
	@Tag(27) private int block = 2;
	@Tag(28) private int tackle = 5;
	@Tag(29) private int pushback = 5;
	@Tag(30) private int inertia = 3;
	
	/**
	 * Holds entity IDs, not Item objects; each read resolves them through EntitySystem, and IDs
	 * that no longer resolve are skipped.
	 */
	@Tag(33) public List<Integer> inventory = new ArrayList<Integer>();
	
	/**
	 * Counts remaining end-of-own-turn decrements; any value above zero means knocked down.
	 */
	@Tag(34) private int knockedDown = 0;
	/**
	 * Serialized link to the Head entity, which getHead uses to re-find the untagged head field.
	 */
	@Tag(35) private int headEntityID;
	
	/**
	 * Change it only through setSightRadius so the viewing counts are removed with the old radius
	 * and added with the new one.
	 */
	@Tag(36) private int sightRadius = 8;
	
	@Tag(37) private int exploreRadius = 10;
	
	@Tag(38) public boolean stopped = false;
	@Tag(39) public int playerOwnerConnectionID;
	@Tag(40) public int playerOwnerEntityID;
	
	@Tag(41) public int lastAITargetEntityID;
	
	@Tag(42) public boolean canPickUpItems = true;
	
	/**
	 * A nonzero value makes the server spawn a Head in onEntityAdded.
	 */
	protected int headTextureIndex;
	protected int headPixelOffsetX;
	protected int headPixelOffsetY;
	
	private Head head;
	int movedTextureIndex;
	int actedTextureIndex;
	int knockedDownIndex;
	
	public int stillTexture;
	
	/**
	 * The run animation cycles array slots modulo this count.
	 */
	public int numRunTextures = 2;
	public int[] runTexture = new int[numRunTextures];	
	
	public int numCastTextures = 3;
	public int[] castTexture = new int[numCastTextures];
	
	private boolean moving;
	/**
	 * Sized from the world at construction; not tagged, so attach rebuilds it after
	 * deserialization.
	 */
	public PathFinder pathfinder = new PathFinder(World.getInstance().size, new SimpleMoveProvider(this));
	
	public Squad squad;
	public TakingTurnState aiTurnState;
	
	public Unit() {
		collision = CollisionType.OPPOSING_TEAM;
		
		// Icon texture indices are looked up by name once per instance and drawn by render.
		movedTextureIndex = TextureSystem.get().getTextureIndexByName("icon_moved.png");
        actedTextureIndex = TextureSystem.get().getTextureIndexByName("icon_acted.png");  		
        knockedDownIndex = TextureSystem.get().getTextureIndexByName("icon_knockedDown.png");
	}
	
	/**
	 * Tidy up any fields that were not serialized.
	 */
	@Override
	public void attach() {
		super.attach();
		
		// The pathfinder holds a SimpleMoveProvider bound to this instance, so a fresh one is
		// built here.
		pathfinder = new PathFinder(World.getInstance().size, new SimpleMoveProvider(this));
	}
	
	@Override
	public void onEntityAdded() {
		super.onEntityAdded();
		
		// The head is only created on the server; elsewhere it is found lazily by getHead through
		// headEntityID.
		if(Globals.isServer() && headTextureIndex!=0) {
			head = new Head();
			head.attachToEntityID = entityID;
			head.textureIndex = headTextureIndex;
			head.setTeamType(getTeamType());			
			EntitySystem.getInstance().add(head);
			headEntityID = head.entityID;
		}	
		
		// Both registrations return early unless addedToEntitySystem is set, so this is the first
		// point at which the unit's vision counts.
		addSightRadiusToViewingMap();
		addExploreRadiusToExploreMap();
	}
	
	/**
	 * Target must be on the same row or column, 3 to moveDistance+1 tiles away, with every tile
	 * between walkable and unblocked. Example: unit at (0,0), target (4,0), move 6: dist 4 passes
	 * both bounds, then (1,0), (2,0), (3,0) are checked.
	 */
	public boolean canChargeAt(Unit target) {
		Vector2i diff = target.getPosition().sub(getPosition());
		
		if(diff.x!=0 && diff.y!=0) return false; // not in straight line
		
		int dist = diff.manhattanSize();
		if(dist > getMoveDistance()+1) return false; // too far away
		if(dist < 3) return false; // too close
		
		diff.normalise();
		// Starting at 1 and stopping before dist skips the unit's own tile and the target's tile.
		for(int i=1; i<dist; i++) {
			Vector2i pos = getPosition().add(Vector2i.scale(diff, i));
			
			if(!World.getInstance().getBlockType(pos).walkable) return false;
			
			for(Entity e : EntitySystem.getInstance().getEntitiesAt(pos)) {
				if(blockedBy(e)) return false;
			}
			
		}
		
		return true; // good charge
	}

	/**
	 * Cheap checks run first: Manhattan range, then the block, then a full ValidMoveFinder lookup
	 * for a reachable path. Example: at (2,2) with move 6, target (5,6) is 3+4=7 away and
	 * rejected.
	 */
	public boolean canMoveTo(int tileX, int tileY) {
		// check range
		int moveDistance = getMoveDistance();
		int manhattanDist = Math.abs(getX()-tileX) + Math.abs(getY()-tileY);
		if(manhattanDist>moveDistance) return false;
		
		// check walkable
		Block block = World.getInstance().getBlock(tileX, tileY);
		if(block==null || block.blockType.walkable==false) return false;
		
		// check we have a valid path to the target destination
		if(ValidMoveFinder.getMovesFor(this).get(new Vector2i(tileX, tileY))==null) {
			return false;
		}		
		
		return true;
	}	
	
	public void moveTo(int tileX, int tileY) {
		// Invalid targets are ignored silently; alreadyMoved is not checked here.
		if(!canMoveTo(tileX, tileY)) return;
		
		setPos(tileX, tileY);
		alreadyMoved = true;
		needsNetworkUpdate = true;
	}

	@Override
	public void startedNewTurn(TeamType currentTeamTurn, TeamType lastTeamTurn) {
		// Only the team whose turn begins gets reset, and a knocked-down unit stays spent for that
		// turn.
		if(currentTeamTurn==getTeamType()) {
			if(!isKnockedDown()) {
				alreadyMoved = false;
				alreadyActed = false;	
				stopped = false;
			}
		} else if(lastTeamTurn==getTeamType()) {
			// Runs when this team's turn has just ended. Example: knockedDown 2 becomes 1, then 0
			// after the next own turn ends, restoring rotation, so flags reset on the turn after
			// that.
			if(knockedDown>0) {
				knockedDown--;
				if(knockedDown<=0) {
					rotation = 0;
				}
			}
			
			// Marking both flags here keeps a knocked-down unit spent, because the reset above is
			// skipped for it.
			alreadyActed = true;
			alreadyMoved = true;	
		}
	}
	
	@Override
	public Color getRenderColor() {
		// Halves RGB, keeping alpha, during the other team's turn (neutral units exempt) or while
		// knocked down; e.g. red 200 becomes 100.
		boolean notOurTurn = GameInfo.getInstance()!=null && GameInfo.getInstance().currentTeamTurn!=getTeamType();
		boolean neutral = getTeamType()==TeamType.NEUTRAL;
		
		if( (notOurTurn && !neutral)  || isKnockedDown()) {
			return new Color( (int) (color.getRed()*0.5f), (int) (color.getGreen()*0.5f), (int) (color.getBlue()*0.5f), color.getAlpha());
		} else {		
			return color;
		}		
	}
	
	public List<Vector2i> getPathTo(Vector2i targetLocation) {
		return pathfinder.findPath(new Vector2i(getX(), getY()), targetLocation);
	}
	
	public int getBaseDodge() {
		return dodge;
	}
	
	/**
	 * Base plus each item's dodgeBonus, floored at 0; e.g. dodge 3 with items giving -5 yields 0.
	 */
	public int getDodge() {
		int finalDodge = dodge;
		for(int itemID : inventory) {
			Item item = EntitySystem.getInstance().get(itemID, Item.class);
			if(item!=null) finalDodge += item.dodgeBonus;
		}		
		return Math.max(0, finalDodge);
	}	
	
	public int getBaseBlock() {
		return block;
	}

	public int getBlock() {
		int finalBlock = block;
		for(int itemID : inventory) {
			Item item = EntitySystem.getInstance().get(itemID, Item.class);
			if(item!=null) finalBlock += item.blockBonus;
		}
		// Floored at 0 like dodge.
		return Math.max(0, finalBlock);
	}
	
	public int getBaseTackle() {
		return tackle;
	}
	
	public int getTackle() {
		int finalTackle = tackle;
		for(int itemID : inventory) {
			Item item = EntitySystem.getInstance().get(itemID, Item.class);
			if(item!=null) finalTackle += item.tackleBonus;
		}		
		// Tackle is floored at 1, not 0, so a unit always has some tackle.
		return Math.max(1, finalTackle);
	}

	public int getPushback() {
		return pushback;
	}
	
	public int getInertia() {
		return inertia;
	}
	
	public void setDodge(int dodge) {
		this.dodge = dodge;
	}
	
	public void setBlock(int block) {
		this.block = block;
	}
	
	public void setTackle(int tackle) {
		this.tackle = tackle;
	}
	
	public void setPushback(int pushback) {
		this.pushback = pushback;
	}
	
	public void setInertia(int inertia) {
		this.inertia = inertia;
	}
	
	public void pickupItem(Item item) {
		// No duplicate check: picking the same item twice stores its ID twice.
		inventory.add(item.entityID);
		item.onPickedUp(this);
	}

	public void dropItem(Item item) {
		// Boxing forces List.remove(Object); passing the int would remove by index instead.
		inventory.remove(new Integer(item.entityID));
		item.onDropped(this);
	}
	
	public void destroyInventoryItem(Item item) {
		inventory.remove(new Integer(item.entityID));
		item.destroyEntity();
	}
	
	/**
	 * Find the first item in inventory of the given class. 
	 */
	public <T extends Item> T findItem(Class<T> itemClass) {
		// Scans in pickup order and returns the first ID that resolves to the requested class, or
		// null if none does.
		for(Integer itemID : inventory) {
			T item = EntitySystem.getInstance().get(itemID, itemClass);	
			if(item!=null) {
				return item;
			}	
		}
		
		return null;
	}
	
	public int getBaseMoveDistance() {
		return baseMoveDistance;
	}	

	/**
	 * Get the distance the unit can move, taking into account held items
	 */
	public int getMoveDistance() {
		// Sums moveDistanceBonus of every resolvable item onto the base, then clamps at 0 so
		// penalties can't go negative.
		int moveDistance = baseMoveDistance;		
		for(Integer index : inventory) {
			Item item = EntitySystem.getInstance().get(index.intValue(), Item.class);
			if(item!=null) {
				moveDistance += item.moveDistanceBonus;
			}
		}
		
		moveDistance = Math.max(moveDistance, 0);		
		
		return moveDistance;
	}
	
	public boolean isKnockedDown() {
		return knockedDown > 0;
	}

	public void setKnockedDown(int knockedDown) {
		this.knockedDown = knockedDown;
	}
	
	@Override
	public void destroyEntity() {
		// Removal is skipped once the unit is marked for destroy, so it runs before
		// super.destroyEntity().
		removeSightRadiusFromViewingMap();
		
		if(getHead()!=null) {
			getHead().destroyEntity();
		}
		
		// Each item is placed on the unit's tile first; undroppable ones are destroyed, the rest
		// are notified as dropped.
		for(int itemEntityID : inventory) {
			Item item = EntitySystem.getInstance().get(itemEntityID, Item.class);
			if(item!=null) {
				item.setPos(getX(), getY());
				if(!item.isDroppable()) item.destroyEntity(); 
				else item.onDropped(this);
			}
		}
		inventory.clear();
		
		// Leaves the unit's team seeing around its last tile; turnsLeft 1 makes it expire at the
		// next turn start.
		VisionGiver vision = new VisionGiver();
		vision.setPos(getX(), getY());
		vision.setTeamType(getTeamType());
		vision.turnsLeft = 1;
		EntitySystem.getInstance().queueAddEntity(vision);
		
		super.destroyEntity();
	}

	/**
	 * When a unit is added/removed, we need to calculate which tiles it can see (blending it into a total map of all seen tiles).
	 *  
	 */
	private void removeSightRadiusFromViewingMap() {
		if(!addedToEntitySystem) return; // can't get position etc.
		if(isMarkedForDestroy()) return; // no longer used
		
		World world = World.getInstance();
		Vector2i origin = new Vector2i(getX(), getY());
		
		int sx = origin.x-sightRadius;
		int sy = origin.y-sightRadius;
		int tx = origin.x+sightRadius;
		int ty = origin.y+sightRadius;
				
		// Example: radius 8 at (10,10) scans 2..18 on each axis; (18,10) at distance 8 counts,
		// (18,18) at about 11.3 does not.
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
	
	/**
	 * Exploration is one-way: there is no removal counterpart and no marked-for-destroy guard.
	 */
	private void addExploreRadiusToExploreMap() {
		if(!addedToEntitySystem) return; // can't get position etc.
		
		World world = World.getInstance();
		Vector2i origin = new Vector2i(getX(), getY());
		
		int sx = origin.x-exploreRadius;
		int sy = origin.y-exploreRadius;
		int tx = origin.x+exploreRadius;
		int ty = origin.y+exploreRadius;
				
		for(int dx=sx; dx<=tx; dx++) {
			for(int dy=sy; dy<=ty; dy++) {
				float dist = origin.distancef(new Vector2i(dx,dy)); 
				if(dist>exploreRadius) continue;
				
				Block block = world.getBlock(dx, dy);
				if(block!=null) {				
					block.teamExplored[getTeamType().id] = true;
				}
			}
		}		
		
	}
	
	public int getSightRadius() {
		return sightRadius;
	}
	
	public void setSightRadius(int radius) {
		// Removes with the old radius and adds with the new one, so the counts stay balanced.
		removeSightRadiusFromViewingMap();
		
		sightRadius = radius;
		
		addSightRadiusToViewingMap();
	}
	
	public int getExploreRadius() {
		return exploreRadius;
	}
	
	public void setExploreRadius(int radius) {
		// Only adds, so shrinking the radius leaves already explored tiles marked.
		exploreRadius = radius;
		
		addExploreRadiusToExploreMap();
	}
	
	public boolean hasAdjacentEnemy() {
		// Enemy means a different team that is not NEUTRAL; stops at the first match.
		for(int d=0; d<Direction.directions.length; d++) {
			Vector2i delta = Direction.directions[d].getVector();
			Unit u = EntitySystem.getInstance().getUnitAt(getX()+delta.x, getY()+delta.y);
			if(u!=null && u.getTeamType()!=getTeamType() && u.getTeamType()!=TeamType.NEUTRAL) {
				return true;
			}
		}		
		return false;
	}
	
	public List<Unit> getAdjacentEnemies() {
		List<Unit> adjacentEnemies = new ArrayList<Unit>();
		
		for(int d=0; d<Direction.directions.length; d++) {
			Vector2i delta = Direction.directions[d].getVector();
			Unit u = EntitySystem.getInstance().getUnitAt(getX()+delta.x, getY()+delta.y);
			if(u!=null && u.getTeamType()!=getTeamType() && u.getTeamType()!=TeamType.NEUTRAL) {
				adjacentEnemies.add(u);
			}
		}		
		return adjacentEnemies;		
	}
	
	public void setPlayerOwner(Player player) {
		playerOwnerConnectionID = player.connectionID;
		playerOwnerEntityID = player.entityID;
	}
	
	public int getPlayerOwnerEntityID() {
		return playerOwnerEntityID;
	}
	
	public int getPlayerOwnerConnectionID() {
		return playerOwnerConnectionID;
	}
	
	/**
	 * Can the client on this computer order this unit? 
	 */
	public boolean canClientOrderThisUnit() {
		// Requires game info, a local player, this team's turn, and that the local player's entity
		// ID owns the unit.
		if(GameInfo.getInstance()==null) return false;
		Player player = Globals.gameClient.player;
		if(player==null) return false;
		if(GameInfo.getInstance().currentTeamTurn!=getTeamType()) return false;
		
		if(getPlayerOwnerEntityID()!=Globals.gameClient.player.entityID) return false;
		
		return true;
	}

	@Override
	public void setPos(int x, int y) {
		// Brackets the move so the viewing counts follow the unit from the old tile to the new
		// one.
		removeSightRadiusFromViewingMap();
		
		super.setPos(x, y);
		
		addSightRadiusToViewingMap();
		addExploreRadiusToExploreMap();
	}
	
	@Override
	public void setTeamType(TeamType teamType) {
		// Withdraws vision from the old team's counts and grants it to the new team.
		removeSightRadiusFromViewingMap();
		
		super.setTeamType(teamType);
		
		addSightRadiusToViewingMap();
	}

	public boolean canDiagonalTackle() {
		for(int itemId : inventory) {
			Item item = EntitySystem.getInstance().get(itemId, Item.class);
			// True if any held item grants diagonal tackle.
			if(item!=null && item.diagonalTackle) return true;
		}
		
		return false;
	}

	@Override
	public void render(Renderer renderer) {
		if(!shouldRender(renderer)) return;
		
		super.render(renderer);
		
		// Status icons appear only during the unit's own team's turn; the knocked-down icon
		// replaces the moved and acted icons, and offsets -10 and -1 place those two side by side.
		if(GameInfo.getInstance()!=null && getTeamType()==GameInfo.getInstance().currentTeamTurn) {
			int sx = renderX;
			int sy = renderY;
			float depth = renderDepth+10;
			
			if(isKnockedDown()) {
				renderer.setColor(Color.white);
				TextureEntry knockedDownTextureEntry = TextureSystem.get().getTextureEntryByIndex(knockedDownIndex);
				renderer.renderSprite(knockedDownIndex, false, sx+knockedDownTextureEntry.renderOffsetX-10, sy+knockedDownTextureEntry.renderOffsetY, depth);
			} else {
				
				if(alreadyMoved) {
					renderer.setColor(Color.white);
					
					TextureEntry iconTextureEntry = TextureSystem.get().getTextureEntryByIndex(movedTextureIndex);
					renderer.renderSprite(movedTextureIndex, false, sx+iconTextureEntry.renderOffsetX-10, sy+iconTextureEntry.renderOffsetY, depth);
				}
				
				if(alreadyActed) {
					renderer.setColor(Color.white);
					TextureEntry iconTextureEntry = TextureSystem.get().getTextureEntryByIndex(actedTextureIndex);
					renderer.renderSprite(actedTextureIndex, false, sx+iconTextureEntry.renderOffsetX-1, sy+iconTextureEntry.renderOffsetY, depth);
				}
			}
		}
	}

	public Head getHead() {
		if(head==null) {
			// Resolved lazily from headEntityID; stays null and is retried on later calls if no
			// Head is found.
			head = EntitySystem.getInstance().get(headEntityID, Head.class);
		}
		
		return head;
	}

	@Override
	public void clientUpdate(int delta) {
		super.clientUpdate(delta);

		int animTime = getAnimTimePassed();
		int easeOutDuration = 500;
		// For the first 500 ms, time is scaled by sin(x)+1 with x rising from -PI/4 to 0, slowing
		// the start. Example: 250 ms gives x = -PI/8, a factor of about 0.617, so about 154 ms.
		if(animTime<easeOutDuration) {
			float ease = (float)animTime/easeOutDuration;
			ease *= Math.PI/4; // 0 -> PI/4 radians
			ease -= Math.PI/4; // -PI/4 -> 0
			ease = (float) Math.sin(ease);
			ease += 1; // ~0.29 -> 1
			
			animTime = (int) (animTime*ease);
		}
		
		switch(getAnimation()) {
		case STILL:
			if(stillTexture!=0)  textureIndex = stillTexture; 
			break;
		case RUNNING:
			if(runTexture[0]!=0) {
				// Each 100 ms slot alternates: even slots show a run frame, cycling through
				// runTexture, and odd slots show the still frame. Example: 800 ms gives t=8,
				// runTexture[0]; 700 ms gives t=7, the still frame.
				int t = animTime / 100;
				if(t%2==0) textureIndex = runTexture[(t/2)%numRunTextures];
				else textureIndex = stillTexture;
			}
			break;
		case CHARGING:
			if(runTexture[0]!=0) {
				// Same pattern as running, but with 50 ms slots, so it is twice as fast.
				int t = animTime / 50;
				if(t%2==0) textureIndex = runTexture[(t/2)%numRunTextures];
				else textureIndex = stillTexture;
			}
			break;			
		case ATTACKING:
			if(runTexture[0]!=0) {
				textureIndex = runTexture[0];
			}
			break;
		case CASTING: 			
			if(castTexture[0]!=0) {
				// Uses the unscaled time: frame 0 until 150 ms, 1 until 300, 2 until 800, then it
				// returns to STILL.
				int castTimePassed = getAnimTimePassed();
				if(castTimePassed<150)
					textureIndex = castTexture[0];
				else if (castTimePassed<300)
					textureIndex = castTexture[1];
				else if(castTimePassed<800)
					textureIndex = castTexture[2];
				else {
					// finished: return to normal
					setAnimation(AnimationType.STILL);
				}
			}
			break;
		default:
			break;		
		}
	}

	public boolean isWarping() {
		// True whenever a WarpCrystal is in the inventory.
		WarpCrystal warpCrystal = findItem(WarpCrystal.class);
		return warpCrystal!=null;
	}

	public ParticleEffect createGibEffect() {
		return new SkeletonGibEffect();
	}
	
}
