/*
 * Adds block feedback on top of the inherited push. begin looks the target up again by its
 * serialized id, plays a sound and spawns a shield effect. Once, and only if the player can see
 * the target's tile, it also adds cut and spark effects, a camera shake and slow motion, then
 * defers to the parent's begin. Update, validation and enactment are the parent's behaviour
 * unchanged.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.client.CameraShake;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.entities.effects.BlockSparksEffect;
import sports.entities.effects.CutEffect;
import sports.entities.effects.ShieldEffect;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

public class BlockedAction extends PushedAction {

	/**
	 * Only the tagged id and direction travel with the serialized action; target and the effect
	 * fields are rebuilt locally.
	 */
	@TaggedFieldSerializer.Tag(10)
	private int targetId;
	
	@TaggedFieldSerializer.Tag(11)
	private Vector2i direction;
	private Unit target;
	private ShieldEffect shieldEffect;
	private boolean createdHitEffect;

	/**
	 * No-argument constructor that Kryo uses to create the action before filling in the tagged
	 * fields.
	 */
	@SuppressWarnings("unused")
	private BlockedAction() { }
	
	public BlockedAction(Unit target, Vector2i direction) {

		super(target, direction, 1);
		this.target = target;
		this.targetId = target.entityID;
		this.direction = direction;
		// With no game info the delay stays at 0; otherwise it is 0 when the target's team is
		// taking its turn and 400 when it is not.
		if(GameInfo.getInstance() != null) {
			postActionDelay = 
					GameInfo.getInstance().currentTeamTurn == target.getTeamType() ? 0 : 400;
		}
	}
	
	@Override
	public boolean begin() {
		target = EntitySystem.getInstance().get(targetId, Unit.class);
		
		Globals.gameClient.audio.playTing();
		
		shieldEffect = new ShieldEffect();
		shieldEffect.setPos(target.getX(), target.getY());
		EntitySystem.getInstance().addClientsideEntity(shieldEffect);
		
		// The flag is set even when the tile is hidden, so repeated begin calls never add hit
		// effects again, while the sound and shield effect are added on every call.
		if(!createdHitEffect)
		{
			boolean visible = World.getInstance().canPlayerSee(target.getX(), target.getY());
			if(visible)
			{
				CutEffect effect = new CutEffect();
				effect.setPos(target.getX(), target.getY());
				effect.offsetX = -.4f;
				effect.offsetY = -.4f;
				effect.setRenderPriority(1.0f);
				effect.direction = target.direction;
				EntitySystem.getInstance().addClientsideEntity(effect);
				
				Direction dir = Direction.fromDelta(direction.x, direction.y);
				BlockSparksEffect sparks = new BlockSparksEffect();
				sparks.setPos(target.getX(), target.getY());
				sparks.offsetX = -.4f;
				sparks.offsetY = -.4f;
				sparks.setRenderPriority(1.0f);
				sparks.direction = dir;
				EntitySystem.getInstance().addClientsideEntity(sparks);
				sparks.initParticleSystem();
				
				CameraShake c = new CameraShake();
				c.doHitShake();
				Globals.gameClient.camera.addCameraShake(c);
				Globals.gameClient.playSlowMotion(250);
			}
			createdHitEffect = true;
		}
		return super.begin();
	}
	
	@Override
	public boolean update(int delta) {
		
		return super.update(delta);
	}
	
	@Override
	public boolean isValid() {
		
		return super.isValid();
	}

	@Override
	public void enact() {
		
		super.enact();
		
	}
	
	@Override
	public boolean shouldMoveCameraToAction() { return false; }
	
	@Override
	public String toString() {
		return "BlockedAction(" +
				"target = " + EntitySystem.getInstance().get(targetId) +
				", direction = " + direction +
				")";
	}
}
