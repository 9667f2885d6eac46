/*
 * Plays the client-side reveal of a newly spawned entity and keeps it hidden or shown as needed.
 * `begin` looks the entity up again by id, stops early when there is nothing the player can see,
 * and otherwise fires particle effects and jingles chosen by entity type. Skeletons also get timed
 * delays that `update` counts down before they are drawn. `enact` makes the entity visible at
 * once, with no timing.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.entities.Entity;
import sports.entities.Unit;
import sports.entities.effects.SkeletonSummonedEffect;
import sports.entities.effects.SpawnParticleEffect;
import sports.entities.effects.UnitChangedOwnerEffect;
import sports.entities.items.Bomb;
import sports.entities.units.GolemStone;
import sports.entities.units.Skeleton;
import sports.world.EntitySystem;
import sports.world.World;

public class SpawnEffectAction extends AbstractAction {

	@Tag(0) private int entityId;
	@Tag(1) private boolean showParticleEffect; 
	@Tag(2) private boolean playMysteriousJingle;
	private Entity entity;
	
	/**
	 * Counted down in ms by `update`. The entity stays hidden until it reaches zero or below.
	 */
	private int revealDelay = 0; // for rising from the grave
	/**
	 * Extra wait after the reveal before the action reports completion. It only counts down once
	 * `revealDelay` has run out.
	 */
	private int postRevealDelay = 0; // for rising from the grave
	
	private SpawnEffectAction() {}

	public SpawnEffectAction(Entity entity, boolean showParticleEffect, boolean playMysteriousJingle) {
		this.entity = entity;
		this.entityId = entity.entityID;
		this.showParticleEffect = showParticleEffect;
		this.playMysteriousJingle = playMysteriousJingle;
	}

	@Override
	public boolean begin() {
		
		entity = EntitySystem.getInstance().get(entityId);
		
		// Returning true here finishes the action with no effects, for example when the entity was
		// removed before the action arrived.
		if(World.getInstance() == null || entity == null) {
			return true;
		}
		
		// Effects and sounds are skipped for entities on tiles the local player cannot see, so the
		// spawn gives nothing away.
		if(!World.getInstance().canPlayerSee(entity.getX(), entity.getY())) {
			return true;
		}
		
		// play particle effect
		if (showParticleEffect) {
			// An owner entity id of 0 counts as unowned. Owned units get an effect tinted with
			// their owner's connection colour, and everything else gets the generic spawn effect.
			if(entity instanceof Unit && ((Unit)entity).getPlayerOwnerEntityID() != 0) {
				Unit unit = (Unit) entity;
				UnitChangedOwnerEffect effect = new UnitChangedOwnerEffect(Globals.connectionIDToColor(unit.getPlayerOwnerConnectionID()));
				effect.setPos(unit.getX(), unit.getY());
				EntitySystem.getInstance().addClientsideEntity(effect);
				// The particle system is started only after the effect has its position and has
				// been added to the system.
				effect.initParticleSystem();
			}
			else {
				SpawnParticleEffect particleEffect = new SpawnParticleEffect();
				particleEffect.setPos(entity.getX(), entity.getY());
				EntitySystem.getInstance().addClientsideEntity(particleEffect);
				particleEffect.initParticleSystem();
			}
		}
		
		if(playMysteriousJingle) {
			Globals.gameClient.audio.playMysteriousJingle();
		}

		if(entity instanceof GolemStone) {
			((GolemStone)entity).playRevealAnim();
			Globals.gameClient.audio.playTrappedChestJingle();
		}
		
		if(entity instanceof Bomb) {
			Bomb b = (Bomb)entity;
			// The fuse effect plays only for a bomb with a countdown of zero or more. The alert
			// jingle plays for any bomb.
			if(b.detonateInTurns >= 0) {
				b.playFuseLitEffect();
			}
			Globals.gameClient.audio.playSpookyAlertJingle();
		}
		
		
		if(entity instanceof Skeleton) {
			SkeletonSummonedEffect particleEffect = new SkeletonSummonedEffect();
			particleEffect.setPos(entity.getX(), entity.getY());
			EntitySystem.getInstance().addClientsideEntity(particleEffect);
			particleEffect.initParticleSystem();
			
			// With a steady 16 ms delta, the skeleton becomes visible on the 50th update, and the
			// action then waits about 32 more updates for the 500 ms pause.
			revealDelay = 800; // rise from the grave!
			postRevealDelay = 500; // pause for the rune of summoning
		}
		
		return (revealDelay <= 0); // if revealDelay is nonzero, don't complete the action until the delay is over.
	}

	@Override
	public boolean update(int delta) {
		
		// Tick order: first the reveal countdown, then the post-reveal countdown, then done. Each
		// branch returns, so only one countdown advances per tick.
		if(revealDelay > 0) {
			revealDelay -= delta;
			// The sprite is switched on during the tick that crosses zero, so an overshooting
			// delta still reveals the entity.
			if(revealDelay <= 0) {
				Entity e = EntitySystem.getInstance().get(entityId);
				if(e != null) {
					entity.renderAsSprite = true;
				}
			}
			return false;
		} else if(postRevealDelay > 0) {
			postRevealDelay -= delta;
			return false;
		}else {
			return true;
		}
		
	}

	@Override
	public boolean isValid() {
		// The action is invalid once its entity no longer exists in the entity system.
		Entity e = EntitySystem.getInstance().get(entityId);
		return (e != null);
	}

	@Override
	public void enact() {
		
		// Applies only the end state, making the entity drawable, without any timed reveal.
		Entity e = EntitySystem.getInstance().get(entityId);
		if(e != null) {
			e.renderAsSprite = true;
		}
		
	}

	@Override
	public void moveCameraToAction() {
		
		Entity e = EntitySystem.getInstance().get(entityId);
		if(e == null) return;
		// The camera scrolls only to tiles the player can see, so it does not reveal hidden
		// spawns.
		if(World.getInstance().canPlayerSee(e.getX(), e.getY())) {
			Globals.gameClient.camera.scrollTo(e.getX(), e.getY(), 500);
		}
		
	}

}
