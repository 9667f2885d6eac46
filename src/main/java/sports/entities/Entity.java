/*
 * Base class for every world object, holding its tile position, team, texture, collision rule and
 * render state. Fields marked with @Tag are the ones Kryo's TaggedFieldSerializer writes, so
 * untagged fields such as the animation timer and pixel offsets stay local. Subclasses react to
 * the game through hook methods for server ticks, client ticks, turn changes and units moving onto
 * them. Drawing runs shouldRender, then updateRenderDetails to fill the render fields, then
 * renderSprite. Setting attachToEntityID makes the entity draw on another entity's tile, facing
 * and rotation.
 */
package sports.entities;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import org.newdawn.slick.Color;

import sports.AnimationType;
import sports.Globals;
import sports.TeamType;
import sports.client.Renderer;
import sports.client.TextureEntry;
import sports.client.TextureSystem;
import sports.math.Direction;
import sports.math.MathUtil;
import sports.math.Vector2i;
import sports.util.CollisionType;
import sports.util.EntitySendScheme;
import sports.world.EntitySystem;
import sports.world.World;

public abstract class Entity { 
	/**
	 * Subclasses add their own tag numbers above these, for example GameInfo from 30 and Item from
	 * 22.
	 */
	@Tag(0) public int entityID;
	@Tag(1) private int x;  //world pos.
	@Tag(2) private int y;  //world pos.
	@Tag(3) private TeamType teamType;
	@Tag(4) public int textureIndex;
	@Tag(5) public EntitySendScheme entitySendScheme = EntitySendScheme.EACH_TURN;
	/**
	 * Zero means not attached. Any other id makes shouldRender and updateRenderDetails use that
	 * entity's tile instead of x and y, as long as the entity is found.
	 */
	@Tag(6) public int attachToEntityID;  //id of the entity to attach to, and update position as the same
	@Tag(7) public int predictedByClientID;
	@Tag(8) public CollisionType collision = CollisionType.NONE;
	@Tag(9) protected  float renderPriority = 0;
	@Tag(10) public boolean renderAsSprite = true;
	@Tag(11) public boolean activateIfEndMoveOn = false; //activates when unit ends movement here
	@Tag(12) public float rotation = 0;
	/**
	 * The animation and its timer are not tagged, so each side keeps its own. setAnimation resets
	 * the timer and clientUpdate advances it.
	 */
	private AnimationType animation = AnimationType.STILL;
	private int animTimePassed;
	public int attachedPixelOffsetX = 0;
	public int attachedPixelOffsetY = 0;
	
	/**
	 * These offsets are added to the tile coordinates before projection, so 0.5 shifts the sprite
	 * half a block.
	 */
	public float offsetX = 0f; //offsets are in 1 block unit size
	public float offsetY = 0f;
	public float offsetZ = 0f;  //in block units
	public Color color = new Color(Color.white);
	@Tag(13) public Direction direction = Direction.EAST;
	
	private boolean markedForDestroy;
	
	///////////////////////
	public boolean needsNetworkUpdate;
	public boolean addedToEntitySystem; //set once onEntityAdded has been called
	
	/**
	 * These are the outputs of updateRenderDetails and are only valid after it has run. render
	 * calls it immediately before renderSprite reads them.
	 */
	protected int renderX;
	protected int renderY;
	protected boolean renderFlipped;
	protected  float renderDepth;
	protected float renderRotation;
	protected int renderRotationX;
	protected int renderRotationY;

	
	public void attach() {}
	
	public void onEntityAdded() {
		addedToEntitySystem = true;
	}
	
	public final void copyFrom(Entity source) {
		Globals.entityUpdater.copy(source, this);
	}
	
	//called by the server only
	public void serverUpdate(int delta) {

	}
	
	//called on client
	public void clientUpdate(int delta) {
		animTimePassed += delta;
	}
	
	public void preEndTurn(TeamType nextTeamTurn, TeamType lastTeamTurn) {}
	
	public void startedNewTurn(TeamType currentTeamTurn, TeamType lastTeamTurn) {}
	
	public void onMovedOnto(Unit u, int owningPlayer) {}
	
	public boolean isMarkedForDestroy() {
		return markedForDestroy;
	}
	
	/**
	 * The flag is set before queueing, so isMarkedForDestroy is true straight away. Checks such as
	 * the burning-block pass in GameInfo.AdvanceTurn use it to skip the entity.
	 */
	public void destroyEntity() {
		markedForDestroy = true;
		EntitySystem.getInstance().addToDestroyList(this);
	}
	
	public Color getRenderColor() {
		return color;
	}

	/**
	 * Each call returns a new vector, so changing the result does not move the entity.
	 */
	public Vector2i getPosition() {
		return new Vector2i(x,y);
	}
	
	/**
	 * A knocked-down Unit never blocks. Otherwise ALL always blocks, and OPPOSING_TEAM blocks only
	 * when the team types differ: a KNIGHTS entity is stopped by an UNDEAD one but not by another
	 * KNIGHTS.
	 */
	public boolean blockedBy(Entity e) {
		if (e instanceof Unit) {
			Unit u = (Unit)e;
			if (u.isKnockedDown()) return false; //knocked down units can be walked through
		}
		
		return e.collision == CollisionType.ALL || (e.collision == CollisionType.OPPOSING_TEAM && e.teamType != this.teamType);
	}
	
	public float getRenderPriority() {
		return renderPriority;
	}

	public void setRenderPriority(float priority) {
		this.renderPriority = priority;
	}

	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public void setPos(Vector2i pos) {
		setPos(pos.x, pos.y);
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
	
	public void setTeamType(TeamType teamType) {
		this.teamType = teamType;
	}
	
	public TeamType getTeamType() {
		return teamType;
	}
	
	public void updateRenderDetails() {
		int tx = getX();
		int ty = getY();
		float ox = offsetX;
		float oy = offsetY;
		float oz = offsetZ;
		Direction dir = direction;
		renderRotation = rotation;
		TextureEntry textureEntry = TextureSystem.get().getTextureEntryByIndex(textureIndex);
		
		renderRotationX = 0;
		renderRotationY = 0;
		// Without a texture entry, the rotation pivot stays at 0,0.
		if (textureEntry != null) {
			renderRotationX = textureEntry.rotationX;
			renderRotationY = textureEntry.rotationY;
		}
		
		int pixelOffsetX = 0;
		int pixelOffsetY = 0;
		
		// An attached entity takes its parent's tile and facing and adds the parent's offsets and
		// rotation to its own. If the parent is not found, it keeps its own values.
		if (attachToEntityID != 0) {
			Entity attachTo = EntitySystem.getInstance().get(attachToEntityID);
			if (attachTo != null) {
				tx = attachTo.getX();
				ty = attachTo.getY();
				ox += attachTo.offsetX;
				oy += attachTo.offsetY;
				oz += attachTo.offsetZ;
				dir = attachTo.direction;
				renderRotation += attachTo.rotation;
				
				//we need to rotate the pixel offset too
				if (renderRotation != 0f) {
					float dx = attachedPixelOffsetX;
					float dy = attachedPixelOffsetY;
					boolean bAttachedFlipped = (dir == Direction.WEST || dir == Direction.SOUTH);
					
					//if the thing we're attached to is flipped, then our render rotation should counter that
					//like an arm hanging from a body when it turns
					double rads = bAttachedFlipped ? Math.toRadians(-attachTo.rotation) : Math.toRadians(attachTo.rotation);
					double cosr = Math.cos(rads);
					double sinr = Math.sin(rads);
				    // This is a plain 2D rotation by the parent's angle. For example, offset (4,0)
				    // at 90 degrees gives cos about 0 and sin 1, which truncates to (0,4).
				    pixelOffsetX = (int)(cosr * dx - sinr * dy);
				    pixelOffsetY = (int)(sinr * dx + cosr * dy);
				} else {
					pixelOffsetX = attachedPixelOffsetX;
					pixelOffsetY = attachedPixelOffsetY;
				}
			}
		}
		
		// West and south facings mirror the sprite horizontally.
		renderFlipped = dir == Direction.WEST || dir == Direction.SOUTH;	
		
		//update position. x on screen is a change of 16 and y on screen is 12
		renderX = MathUtil.floorToInt((tx + ox) * 16f - (ty + oy) * 16f - (int)Globals.gameClient.camera.getX());
		renderY = MathUtil.floorToInt((tx + ox) *12f + (oy + ty) * 12f - (int)Globals.gameClient.camera.getY());
		// The horizontal pixel offset is mirrored with the sprite, so an attached part stays on
		// the same side relative to the way it faces.
		renderX += renderFlipped ? -pixelOffsetX : pixelOffsetX;
		renderY += pixelOffsetY;
		// Height lifts the sprite 16 screen pixels per block unit.
		renderY -= oz * 16f;
		
		//do earthquake effects if we're standing on something
		renderY += Globals.gameClient.getBlockZOffsetForEarthquake(World.getInstance().getBlock(tx, ty), tx, ty);
	
		// Depth grows with tx+ty, and priority separates entities on the same tile. A unit at
		// (3,1) gets 4.0, and its head, at priority 0.1, gets 4.1.
		renderDepth = (tx + ty) + (ox + oy) + getRenderPriority();
	}
	
	public boolean shouldRender(Renderer renderer) {
		if (!renderAsSprite) return false;
		
		int tx = getX();
		int ty = getY();
		
		if (attachToEntityID != 0) {
			Entity attachTo = EntitySystem.getInstance().get(attachToEntityID);
			if (attachTo != null) {
				tx = attachTo.getX();
				ty = attachTo.getY();
			}
		}
		
		// Tiles the player cannot see hide the entity unless the renderer is set to show units in
		// fog. An attached entity is judged by its parent's tile.
		if (!World.getInstance().canPlayerSee(tx, ty) && !renderer.shouldShowUnitsInFog()) {
			return false;
		}
		
		return true;
	}

	public void render(Renderer renderer) {
		if (!shouldRender(renderer)) return;
		
		updateRenderDetails();
		
		renderer.setColor(getRenderColor());
		
		TextureEntry textureEntry = TextureSystem.get().getTextureEntryByIndex(textureIndex);
		
		// An unknown texture index draws nothing, but the render fields are still updated.
		if (textureEntry != null) {
			renderer.renderSprite(textureIndex, renderFlipped, 
					renderX, 
					renderY,
					renderDepth, renderRotation, renderRotationX, renderRotationY);
		}		
	}
	
	public String toString() {
		return "[Entity:" + entityID + "] at " + getX() + "," + getY() + " " + 
				this.getClass().getName() + '@' + Integer.toHexString(hashCode());
	}

	public AnimationType getAnimation() {
		return animation;
	}

	/**
	 * Resetting the timer makes getAnimTimePassed count from the start of the new animation.
	 */
	public void setAnimation(AnimationType animation) {
		Globals.log(this + " setAnimation " + animation);
		this.animTimePassed = 0;
		this.animation = animation;
	}
	
	public int getAnimTimePassed() {
		return animTimePassed;
	}	
}
