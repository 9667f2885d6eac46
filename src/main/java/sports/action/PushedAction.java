package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.action.common.InteractWithTileContents;
import sports.entities.Entity;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.util.CollisionType;
import sports.world.EntitySystem;
import sports.world.World;

/**
 * Moves a unit tile by tile in one straight direction. The distance is settled in the constructor
 * and serialized, so every side moves the same number of tiles.
 */
public class PushedAction extends AbstractAction {

	@TaggedFieldSerializer.Tag(0)
	private int targetId;
	
	// Always a direction vector (so one axis is 0, and the other direction is +1 or -1)
	@TaggedFieldSerializer.Tag(1)
	private Vector2i direction = new Vector2i();
	
	@TaggedFieldSerializer.Tag(2)
	private int distance = 0;
	
	private Unit target;
	private float stepProgess = 0f;
	
	private Vector2i originalLocation = new Vector2i();
	
	private static final float MOVE_RATE = 8; // Tiles per second
	
	protected PushedAction() { }
	
	/**
	 * Pushes the target unit in the given direction up to the given amount. Will move as far as possible (will bump into walls or enemies if blocked)
	 * @param target
	 * @param into
	 * @param distance
	 */
	public PushedAction(Unit target, Vector2i into, int distance) {
		this.target = target;
		this.targetId = target.entityID;
		
		this.direction.set(into);
		postActionDelay = 500;

		originalLocation.set(target.getX(), target.getY());
		Vector2i newPos = target.getPosition();
		// Stops at the first tile that cannot be entered. If 3 tiles are asked for and the second
		// is a wall, the distance is 1.
		for(int i = 0; i < distance; i++) {
			newPos.add(direction);
			if(canEnter(newPos)) {
				this.distance++;
			}
			else {
				break;
			}
		}
		
		// The sideways fallback is used only when nothing could be entered ahead and the unit
		// shares its tile with another unit. The first enterable direction in Direction.values()
		// order wins; if there is none, the distance stays 0.
		if(this.distance == 0 && isOverlappingUnit(target)) {
			// If on the same tile as a unit and there's no free space in the given direction, we'll push 1 tile to the side
			Log.info("Blocked, pushing to one side");
			for(Direction dir : Direction.values()) {
				Vector2i adjPos = target.getPosition().add(dir.getVector());
				if(canEnter(adjPos)) {
					direction.set(dir.getVector());
					this.distance = 1;
					return;
				}
			}
		}
		
	}
	
	private boolean isOverlappingUnit(Unit target) {
		for(Entity e : EntitySystem.getInstance().getEntitiesAt(target.getPosition())) {
			if(e != target && e instanceof Unit) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean begin() {
		target = EntitySystem.getInstance().get(targetId, Unit.class);
		originalLocation.set(target.getX(), target.getY());
		// Faces opposite the push, as if knocked back.
		target.direction = Direction.fromDelta(direction.x, direction.y).reverse();
		
		return false;
	}

	@Override
	public boolean update(int delta) {
		
		Vector2i targetPos = target.getPosition();
		// Manhattan distance equals tiles moved only because direction has one axis of ±1 and the
		// other 0.
		if(targetPos.manhattanDistance(originalLocation) == distance) {
			// We are done!
			target.offsetX = 0;
			target.offsetY = 0;
			return true;
		}
		
		float moveRate = MOVE_RATE;
		// At 8 tiles per second, a 16 ms frame adds 0.128, so the unit moves one tile about every
		// 125 ms.
		stepProgess += delta * moveRate / 1000f;
		
		// Catches up several tiles after a long frame but never goes past distance.
		while(stepProgess > 1 && targetPos.manhattanDistance(originalLocation) != distance) {
			stepProgess -= 1;
			targetPos.add(direction);
			target.setPos(targetPos.x, targetPos.y);
		}
		
		target.offsetX = stepProgess * direction.x;
		target.offsetY = stepProgess * direction.y;
		
		return false;
	}

	@Override
	public boolean isValid() {
		Unit target = EntitySystem.getInstance().get(targetId, Unit.class);
		// Rejects any direction longer than one step. A zero direction still passes.
		if(target == null || direction.manhattanSize() > 1) {
			return false;
		}
		
		return true;
	}

	@Override
	public void enact() {
		// The final tile is set from the start position and distance, whatever the animation
		// reached.
		Vector2i newPos = new Vector2i(direction);
		newPos.mult(distance);
		target.setPos(originalLocation.x + newPos.x, originalLocation.y + newPos.y);
		
		Globals.log("Pushed action enact() moved unit to " + target.getPosition() + " newPos delta = " + newPos);
		
		if(Globals.isServer()) {
			// Server-side only stuff (tile map interactions etc)
			for(Ball ball : EntitySystem.getInstance().getEntitiesOfType(Ball.class)) {
				// Only a loose ball (attachToEntityID 0) on the landing tile is bounced.
				if(ball.attachToEntityID == 0 && ball.getPosition().equals(new Vector2i(target.getX(), target.getY()))) {
					// The pushed unit pushed into a free ball. Bounce it!
					Log.info("Pushed into ball, bouncing it");
					Globals.log("PushedAction target " + target + " pushed into ball " + ball + " so starting BounceBallAction");
					BounceBallAction bounceBall = new BounceBallAction(ball);
					bounceBall.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
					Globals.gameServer.sendAction(bounceBall);
					bounceBall.enact();
				}
			}
			
			InteractWithTileContents.processInteractions(target, getOwningPlayerConnectionId());
		}
	}

	private boolean canEnter(Vector2i pos) {
		// Only blocking tiles stop a push. Unlike the portal check, walkability is not required.
		if(World.getInstance().getBlockType(pos.x, pos.y).blocking) {
			return false;
		}
		
		for(Entity entity : EntitySystem.getInstance().getEntitiesAt(pos)) {
			if(entity.collision != CollisionType.NONE) {
				return false;
			}
		}
		
		return true;
	}
	
}
