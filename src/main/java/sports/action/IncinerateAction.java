/*
 * Plays and applies the incineration of a unit. begin looks the victim up from its id and, on a
 * client that can see it, plays a jingle chosen by the victim's team. update waits preActionDelay;
 * at expiry, if the victim is visible, it spawns the fire effect and plays the sound, camera shake
 * and red flash. enact knocks the victim down. On the server it also drops any ball the victim
 * carries, then sends and applies a BounceBallAction. Finally it destroys the victim.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.TeamType;
import sports.client.CameraShake;
import sports.entities.Unit;
import sports.entities.effects.IncinerateEffect;
import sports.entities.items.Ball;
import sports.world.EntitySystem;
import sports.world.World;

public class IncinerateAction extends AbstractAction {
	
	@Tag(0)
	private int victimId;
	/**
	 * Not serialized; looked up again from victimId in begin, isValid and the camera methods.
	 */
	private Unit victim;
	private int preActionDelay = 1000;

	private IncinerateAction(){} //require for kryonet
	
	public IncinerateAction(Unit victim) {
		this.victimId = victim.entityID;
		this.victim = victim;
		postActionDelay = 1200;
	}

	@Override
	public boolean begin() {
		victim = EntitySystem.getInstance().get(victimId, Unit.class);
		 
		boolean visible = World.getInstance().canPlayerSee(victim.getX(), victim.getY());
		
		if(Globals.isClient() && visible){
			if(victim != null && victim.getTeamType() == TeamType.UNDEAD){
				Globals.gameClient.audio.playUndeadBrutalityJingle();
			}else{
				Globals.gameClient.audio.playBrutalityJingle();
			}
		}
		
		return false;
	}

	@Override
	public boolean update(int delta) {
		boolean visible = World.getInstance().canPlayerSee(victim.getX(), victim.getY());
		
		if (preActionDelay > 0) {
			preActionDelay -= delta;

			// The effect fires once, on the update that takes the delay to zero or below; the next
			// update returns true.
			if(preActionDelay <= 0 && visible) {
				IncinerateEffect effect = new IncinerateEffect();
				effect.setPos(victim.getPosition());
				EntitySystem.getInstance().addClientsideEntity(effect);
				effect.initParticleSystem();
				
				Globals.gameClient.audio.playIncinerate();
				
				CameraShake c = new CameraShake();
				c.doHitShake();
				Globals.gameClient.camera.addCameraShake(c);
				Globals.gameClient.camera.playScreenFlash(255, 0, 0, 255, 50);
			}
			return false;
		}		
		return true;
	}

	@Override
	public boolean isValid() {
		victim = EntitySystem.getInstance().get(victimId, Unit.class);
		return victim != null;
	}

	@Override
	public void enact() {
		// knock them over and then die immediately
		victim.setKnockedDown(1);

		// make sure they drop the ball if they're carrying it.
		// the ball needs to bounce away now.
		if (Globals.isServer()) {
			// Only the server drops the ball and creates the bounce; others receive the
			// BounceBallAction through sendAction.
			Ball ball = victim.findItem(Ball.class);
			if (ball != null) {
				victim.dropItem(ball);

				/*
				 * Launch a ball bounce action as well.
				 */
				if (Globals.isServer()) {
					Globals.log("IncinerateAction victim " + victim
							+ " is carrying ball " + ball
							+ " so starting BounceBallAction");
					BounceBallAction bounceAction = new BounceBallAction(ball);
					Globals.gameServer.sendAction(bounceAction);
					bounceAction.enact();
				}
			}
		}

		// Destruction comes after the ball is dropped, so the ball is already detached when the
		// victim is removed.
		victim.destroyEntity();
	}
	
	@Override
	public String toString(){
		// Looks the victim up by id rather than using the field, which is unset after
		// deserialization until a lookup runs.
		return "Incinerate(target = " + EntitySystem.getInstance().get(victimId) + ")";
	}
	
	@Override
	public boolean shouldMoveCameraToAction() {
		victim = EntitySystem.getInstance().get(victimId, Unit.class);
		return victim != null;
	}
	
	@Override
	public void moveCameraToAction() {
		victim = EntitySystem.getInstance().get(victimId, Unit.class);
		if(victim == null) return;
		if(World.getInstance().canPlayerSee(victim.getX(), victim.getY()))
			Globals.gameClient.camera.scrollTo(victim.getX(), victim.getY(), 500);
		return;
	}

}
