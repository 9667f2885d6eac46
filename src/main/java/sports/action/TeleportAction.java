/*
 * Moves a unit instantly to a target tile, with a charge, vanish and reappear animation on the
 * client. `begin` refreshes the unit and turns it towards the target. `update` runs two
 * countdowns, hiding the unit and any carried ball, then places it at the target and plays a burst
 * effect there. On the server, `enact` sets the final position and triggers the target tile's
 * interactions.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.action.common.InteractWithTileContents;
import sports.entities.Unit;
import sports.entities.effects.ExpandingCircleEffect;
import sports.entities.items.Ball;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

public class TeleportAction extends AbstractAction {

	@Tag(0) private int entityId;
	@Tag(1) private Vector2i targetLocation;
	private Unit unit;
	
	Vector2i originalLocation = new Vector2i();
	boolean movedCameraToShowAction = false;
	
	/**
	 * Both delays are in ms. About 320 ms of charge-up and then 220 ms invisible, so with a 16 ms
	 * delta the unit reappears on roughly the 35th update.
	 */
	int preChargeDelay = 320; // in ms
	int invisDelay = 220;
	
	boolean createdCircleEffect;
	
	private TeleportAction() {} // for kryo
	
	public TeleportAction(Unit unit, Vector2i targetLocation) {
		this.unit = unit;
		this.entityId = unit.entityID;
		this.targetLocation = targetLocation;
	}
	
	@Override
	public boolean begin() {
		
		unit = EntitySystem.getInstance().get(entityId, Unit.class);
		originalLocation.set(unit.getX(), unit.getY());
		updateUnitFacing();
		return false;
	}

	@Override
	public boolean update(int delta) {
		
		if(preChargeDelay > 0) {
			// Charge up: show the circle effect once, then hide the unit shortly before vanishing.
			if(!createdCircleEffect) {
				boolean visible = World.getInstance().canPlayerSee(unit.getX(), unit.getY());
				if(visible) {
					ExpandingCircleEffect effect = new ExpandingCircleEffect();
					effect.setPos(unit.getX(), unit.getY());
					effect.offsetX = -.4f; effect.offsetY = -.4f;
					effect.setRenderPriority(1);
					effect.direction = unit.direction;
					EntitySystem.getInstance().addClientsideEntity(effect);
					Globals.gameClient.audio.playChargeUp();
				}
				createdCircleEffect = true;
			}
			preChargeDelay -= delta;
			// The unit and its ball are hidden from about 220 ms into the charge, once fewer than
			// 100 ms remain.
			if(preChargeDelay < 100) {
				Ball ball = unit.findItem(Ball.class);
				if(ball != null) ball.renderAsSprite = false;
				unit.renderAsSprite = false;
			}
			return false;
		} else if(invisDelay > 0) {
			invisDelay -= delta;
			// Hiding is repeated every tick during the invisible phase.
			unit.renderAsSprite = false;
			Ball ball = unit.findItem(Ball.class);
			if(ball != null) ball.renderAsSprite = false;
			return false;
		}
			
		// Reached only after both countdowns have finished. The unit and its ball are shown again
		// at the destination.
		unit.setPos(targetLocation);
		unit.alreadyMoved = true;
		unit.renderAsSprite = true;
		Ball ball = unit.findItem(Ball.class);
		if(ball != null) ball.renderAsSprite = true;
		
		boolean visible = World.getInstance().canPlayerSee(unit.getX(), unit.getY());
		
		if(visible) {
			Globals.gameClient.audio.playChargeBurst();
			
			ExpandingCircleEffect effect = new ExpandingCircleEffect();
			effect.setPos(unit.getX(), unit.getY());
			effect.offsetX = -.4f; effect.offsetY = -.4f;
			effect.setRenderPriority(1);
			effect.direction = unit.direction;
			EntitySystem.getInstance().addClientsideEntity(effect);
			
			// The camera follows the teleport only for the local player's own action or an AI
			// action (owner -1), and only when the target tile is off screen.
			boolean localPlayerTeleporting = (Globals.gameClient.player != null) && (this.getOwningPlayerConnectionId() == Globals.gameClient.player.connectionID);
			boolean AITeleporting = this.getOwningPlayerConnectionId() == -1;
			if(localPlayerTeleporting || AITeleporting) {
				if(!Globals.isTileOnScreen(targetLocation.x, targetLocation.y)) {
					Globals.gameClient.camera.scrollTo(targetLocation.x, targetLocation.y, 500);
				}
			}
		}
		return true;
	}
	
	private void updateUnitFacing() {
		
		int dx = targetLocation.x - unit.getX(); 
		int dy = targetLocation.y - unit.getY();
		// Direction is computed from the current tile towards the target, so `begin` must call
		// this before the unit is moved.
		unit.direction = Direction.fromDelta(dx, dy);
	}
	
	@Override
	public boolean isValid() {
			return true;
	}

	
	@Override
	public void enact() {
		unit = EntitySystem.getInstance().get(entityId, Unit.class);
		// Sets the final state directly with no animation.
		unit.setPos(targetLocation.x, targetLocation.y);
		unit.alreadyMoved = true;
		
		if(Globals.isServer()) {
			// Only the server processes what the unit finds on its new tile, and it passes along
			// the owning connection.
			InteractWithTileContents.processInteractions(unit, getOwningPlayerConnectionId());
		}
	}

	@Override
	public void moveCameraToAction() {
		unit = EntitySystem.getInstance().get(entityId, Unit.class);
		if(unit == null) return;
		
		// The camera scrolls to the destination rather than the starting tile, and only if the
		// player can see it.
		if(World.getInstance().canPlayerSee(targetLocation.x, targetLocation.y)) {
			Globals.gameClient.camera.scrollTo(targetLocation.x, targetLocation.y, 500);
			movedCameraToShowAction = true;
		}
		
	}

}
