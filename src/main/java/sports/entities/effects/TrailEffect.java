package sports.entities.effects;

import sports.entities.Entity;
import sports.math.Direction;

/**
 * Leaves dimmed copies of the followed entity's sprite behind it every 50 ms, each lasting 600 ms,
 * so at most 12 of the 30 slots are in use.
 */
public class TrailEffect extends ParticleEffect {

	int interval = 50;
	int intervalCounter = 0;
	
	Entity follow;
	public boolean trailing = true;
	
	public TrailEffect(Entity follow) {
		super(30);	
		this.initialParticles = 0;

		this.follow = follow;
		
		this.setRenderPriority(-0.5f);
		
		// This stays off until a particle is emitted, so an effect with no particles yet is not
		// destroyed at once.
		this.autoRemove = false;
	}
	
	@Override
	public void clientUpdate(int delta) {
		this.intervalCounter += delta;
		
		// if follow has been destroyed
		if (follow == null || follow.isMarkedForDestroy()) {
			// Once the followed entity is gone, no more particles are emitted, and the effect is
			// removed when the existing ones expire.
			this.autoRemove = true;
			super.clientUpdate(delta);
			this.dormant = false;
			return;
		}
		
		// update emitter
		while (trailing && intervalCounter >= interval) {
			intervalCounter -= interval;
			
			addParticle();
			// if we reach this point, then we have emitted a particle. this means
			// that we should kill this effect when all particles are gone
			this.autoRemove = true;
		}
		
		super.clientUpdate(delta);
		
		// Cleared every frame so that stopped or absent particles never freeze the emitter.
		this.dormant = false;
	}

	
	@Override
	public ParticleEffect.Particle addParticle() {
		ParticleEffect.Particle p = findFreeParticleSlot();
		
		if (p == null) {
			return null;
		}
		
		
		p.active = true;
		p.x = follow.getX() + follow.offsetX;
		p.y = follow.getY() + follow.offsetY;
		// Placed just under the followed sprite so the copy draws beneath it.
		p.z = follow.offsetZ - 0.05f;
		
		// Alpha fades linearly over the first 90% of life, counting from the spawn end. A
		// fullyFadedInPoint of 1 means there is no fade-in.
		p.fadeOutPoint = 0.9f;
		p.fullyFadedInPoint = 1;
		p.textureIndex = follow.textureIndex;
		p.color.r = 0.5f;
		p.color.g = 0.5f;;
		p.color.b = 0.5f;
		p.color.a = 0.7f;
		// The copy mirrors the followed sprite's facing for WEST and SOUTH.
		p.horizontalFlip = follow.direction == Direction.WEST || follow.direction == Direction.SOUTH;
		p.lifetime = 600;
		p.initialLifetime = 600;
		return p;
	}
}
