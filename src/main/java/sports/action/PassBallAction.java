/*
 * Passes a ball from one unit to a teammate with a thrown-arc animation. isValid checks, on
 * freshly looked-up entities, that the units differ, share a team, and are in range and line of
 * sight, and that the thrower holds a ball and has not acted. begin places the ball on the
 * thrower's tile, update flies it to the target over throwDuration milliseconds, and enact hands
 * it over and checks for a touchdown.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.AnimationType;
import sports.Globals;
import sports.action.common.InteractWithTileContents;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

public class PassBallAction extends AbstractAction {

	@TaggedFieldSerializer.Tag(0)
	private int entityId;
	
	@TaggedFieldSerializer.Tag(1)
	private int targetEntityId;
	
	@TaggedFieldSerializer.Tag(2)
	private int ballEntityId;
	
	private Unit unit, targetUnit;
	private Ball ball;
	
	private long startTime;
	private int throwDuration = 500;

	@SuppressWarnings("unused")
	private PassBallAction() { }
	
	public PassBallAction(int entityId, int targetEntityId, Ball ball) {
		this.entityId = entityId;
		this.targetEntityId = targetEntityId;
		this.ballEntityId = ball.entityID;
	}

	@Override
	public boolean begin() {
		unit = EntitySystem.getInstance().get(entityId, Unit.class);
		targetUnit = EntitySystem.getInstance().get(targetEntityId, Unit.class);
		ball = EntitySystem.getInstance().get(ballEntityId, Ball.class);
		
		ball.setPos(unit.getX(), unit.getY()); // Move the ball to the unit's tile. It will be thrown from there
		ball.attachToEntityID = 0;

		if(Globals.isClient()) {
			Globals.gameClient.audio.playThrow();
		}
		
		// Animation
		startTime = Globals.getTime();
		
		updateUnitFacing();
		
		unit.setAnimation(AnimationType.ATTACKING);
		
		return false;
	}

	@Override
	public boolean update(int delta) {
		// progress runs from 0 at the start to 1 after throwDuration ms. animProgress eases it
		// with a sine so the ball starts and ends slowly; for example, progress 0.25 gives 0.5 -
		// 0.707*0.5 ≈ 0.15.
		float progress = (float)(Globals.getTime() - startTime) / throwDuration;
		float animProgress = 0.5f + (float)Math.sin((progress-0.5f)*Math.PI) * 0.5f;
		
		int dx = targetUnit.getX() - unit.getX();
		int dy = targetUnit.getY() - unit.getY();
		
		// The ball's tile is the truncated interpolated position, and offsetX/Y keep the fraction.
		// For example, x 2, dx 3 and animProgress 0.5 give 3.5, so the ball sits on tile 3 with
		// offset 0.5.
		ball.setPos((int)(unit.getX() + dx * animProgress), (int)(unit.getY() + dy * animProgress));
		ball.offsetX = (unit.getX() + dx * animProgress) - ball.getX();
		ball.offsetY = (unit.getY() + dy * animProgress) - ball.getY();
		
		float dist = (float) Math.sqrt(dx*dx + dy*dy);
		// Passes of five tiles or less fly flat. A 9-tile pass peaks at (9-5)*0.5 = 2 at
		// mid-flight.
		dist = Math.max(0, dist-5f);
		float arcHeight = dist * 0.5f;
		
		ball.offsetZ = (float)Math.sin(animProgress * Math.PI) * arcHeight;
		
		// Offsets are reset so the ball draws exactly on its final tile.
		if(progress >= 1f) {
			ball.offsetX = 0;
			ball.offsetY = 0;
			ball.offsetZ = 0;
			
			Globals.gameClient.audio.playCatch();
			
			return true;
		}
		
		return false;
	}

	
	/**
	 * Turns the thrower toward the target. It does nothing until both units are set, as they are
	 * after begin.
	 */
	public void updateUnitFacing() {
		if(unit == null || targetUnit == null) {
			return;
		}
		
		int dx = targetUnit.getX() - unit.getX();
		int dy = targetUnit.getY() - unit.getY();
		unit.direction = Direction.fromDelta(dx, dy);
	}
	
	@Override
	public boolean isValid() {
		Unit unit = EntitySystem.getInstance().get(entityId, Unit.class);
		Unit targetUnit = EntitySystem.getInstance().get(targetEntityId, Unit.class);
		Ball ball = EntitySystem.getInstance().get(ballEntityId, Ball.class);
		// Fetched here rather than taken from the fields, so the check reflects the current entity
		// state.
		if(unit == null || targetUnit == null || unit == targetUnit || ball == null || unit.getTeamType() != targetUnit.getTeamType() || unit.findItem(Ball.class) == null || unit.alreadyActed) {
			Globals.log("PassBallAction invalid as null units, mismatched team, no ball, or already acted");
			return false;
		}
		
		Vector2i start = new Vector2i(unit.getX(), unit.getY());
		Vector2i end = new Vector2i(targetUnit.getX(), targetUnit.getY());
		
		if(start.distancef(end) > unit.passDistance) {
			Globals.log("PassBallAction invalid as out of range");
			return false;
		}
		
		if(!World.getInstance().hasLineOfSight(start, end)) {
			Globals.log("PassBallAction invalid as no line of sight");
			return false;
		}
		
		return true;
	}

	@Override
	public void enact() {
		unit = EntitySystem.getInstance().get(entityId, Unit.class);
		targetUnit = EntitySystem.getInstance().get(targetEntityId, Unit.class);
		
		// The ball moved is whichever Ball the thrower holds, found by type, not the one looked up
		// from ballEntityId.
		ball = unit.findItem(Ball.class);
		
		unit.setAnimation(AnimationType.STILL);
		unit.dropItem(ball);
		targetUnit.pickupItem(ball);
		
		InteractWithTileContents.checkForTouchdown(targetUnit);
		
		// While alreadyActed is set, isValid rejects any further pass by this unit.
		unit.alreadyActed = true;
	}
	
	@Override
	public void moveCameraToAction() {
		Unit unit = EntitySystem.getInstance().get(entityId, Unit.class);
		if(unit == null) {return;}
		
		// Scrolls only when the thrower's tile is visible to the local player.
		if(World.getInstance().canPlayerSee(unit.getX(), unit.getY())) {
			Globals.gameClient.camera.scrollTo(unit.getX(), unit.getY(), 500);
		}
	}

}
