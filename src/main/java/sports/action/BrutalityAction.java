/*
 * Plays a brutality on a receiving unit. begin resolves both units from their serialized ids,
 * turns the receiver toward the attacker and, on a client, plays jingles and a one-time hit
 * effect. update flips the receiver through a 360 ms arc and then bursts it into gibs. enact
 * knocks the receiver down, drops any ball it holds and destroys it, leaving the attacker
 * unchanged.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.TeamType;
import sports.client.CameraShake;
import sports.entities.Unit;
import sports.entities.effects.CutEffect;
import sports.entities.effects.ParticleEffect;
import sports.entities.items.Ball;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

/**
 * Flips the receiving unit into the air, bursts it into gibs and destroys it,
 * dropping any ball it carries.
 * 
 */
public class BrutalityAction extends AbstractAction
{
	/**
	 * Only the tagged ids are serialized; attacker and receiver are re-read in begin and isValid,
	 * and enact depends on the receiver field having been set that way.
	 */
	@TaggedFieldSerializer.Tag(0)
	private int attackerId;
	@TaggedFieldSerializer.Tag(1)
	private int receiverId;
	private Unit attacker;
	private Unit receiver;
	
	private static final int ANIM_TIME = 360;

	private boolean flipComplete;
	
	private int totalTime;
	
	private boolean createdHitEffect;
	
	@SuppressWarnings("unused")
	private BrutalityAction() { }
	
	public BrutalityAction(Unit attacker, Unit receiver)
	{
		super();
		this.attackerId = attacker.entityID;
		this.receiverId = receiver.entityID;
		this.attacker = attacker;
		this.receiver = receiver;
		// One-second pause after the gibs before the next action.
		postActionDelay = 1000;
	}
	
	@Override
	public boolean begin()
	{
		attacker = EntitySystem.getInstance().get(attackerId, Unit.class);
		receiver = EntitySystem.getInstance().get(receiverId, Unit.class);
		
		// set the direction of the receiver correctly based on its relative position to the
		// attacker
		Vector2i faceDir = attacker.getPosition().sub(receiver.getPosition());
		receiver.direction = Direction.fromDelta(faceDir.x, faceDir.y);
		
		if (Globals.isClient()) 
		{
			if(receiver != null && receiver.getTeamType() == TeamType.UNDEAD) 
			{
				Globals.gameClient.audio.playUndeadBrutalityJingle();
			}
			else
			{
				Globals.gameClient.audio.playBrutalityJingle();
			}
			Globals.gameClient.audio.playHit();
			
			// Hit effects are made at most once per instance and only when the receiver's tile is
			// visible; the flag is set either way.
			if(!createdHitEffect)
			{
				boolean visible = World.getInstance().canPlayerSee(receiver.getX(), receiver.getY());
				if(visible)
				{
					CutEffect effect = new CutEffect();
					effect.setPos(receiver.getX(), receiver.getY());
					effect.offsetX = -.4f;
					effect.offsetY = -.4f;
					effect.setRenderPriority(1.0f);
					effect.direction = receiver.direction;
					EntitySystem.getInstance().addClientsideEntity(effect);
					
					CameraShake c = new CameraShake();
					c.doHitShake();
					Globals.gameClient.camera.addCameraShake(c);
					Globals.gameClient.camera.playScreenFlash(255,0,0,255,10);
					Globals.gameClient.playSlowMotion(600);
				}
				createdHitEffect = true;
			}
		}
		
		return false; 
	}

	@Override
	public boolean update(int delta)
	{
		totalTime += delta;
		if(totalTime > ANIM_TIME) {
			Globals.gameClient.audio.playSplattt();
			ParticleEffect gibEffect = receiver.createGibEffect();
			gibEffect.setPos(receiver.getX(), receiver.getY());
			EntitySystem.getInstance().addClientsideEntity(gibEffect);
			gibEffect.initParticleSystem();
			receiver.renderAsSprite = false;
			return true;
		} else {
			// Integer math, so at 180 ms the rotation is -120. The height parabola is 0 at 0 ms,
			// peaks at 2 at 180 ms and returns to 0 at 360 ms.
			receiver.rotation = -2*totalTime/3;
			receiver.offsetZ = -(totalTime-180)*(totalTime-180)/16200f+2;
		}
		return false;
	}

	@Override
	public boolean isValid()
	{
		attacker = EntitySystem.getInstance().get(attackerId, Unit.class);
		receiver = EntitySystem.getInstance().get(receiverId, Unit.class);
		return attacker != null && receiver != null;
	}

	@Override
	public void enact()
	{
		// the attacker remains unchanged
		
		receiver.setKnockedDown(1);

		// if a brutalized player carries the ball. DROP IT
		Ball ball = receiver.findItem(Ball.class);
		// The ball is dropped and its bounce path rolled before the receiver is destroyed; clients
		// only drop it and leave the bounce to the server.
		if(ball != null)
		{
			receiver.dropItem(ball);
			if(Globals.isServer())
			{
				// only the server should spawn/decide the results of a ball roll
				Globals.log("BrutalityAction receiver " + receiver + " is carrying ball " + ball + " so starting BounceBallAction");
				BounceBallAction bounceAction = new BounceBallAction(ball);
				Globals.gameServer.sendAction(bounceAction);
				bounceAction.enact();
			}
		}
		
		// destroy dead units
		receiver.destroyEntity();
	}
	
	@Override
	public boolean shouldMoveCameraToAction() { return false; }
	
	@Override
	public String toString() {
		return "Brutality(" +
				"target = " + EntitySystem.getInstance().get(receiverId) +
				", attacker = " + EntitySystem.getInstance().get(attackerId) +
				")";
	}
}
