/*
 * Moves a particle emitter in a straight line from a source tile to a target tile over a fixed
 * time, leaving short-lived drifting sprites behind. Each clientUpdate lets the base class emit
 * and age particles first, then places the emitter by elapsed time; when the time runs out,
 * emission stops and effectFinished is set.
 */
package sports.entities.effects;

import sports.Globals;
import sports.client.TextureSystem;
import sports.math.Vector2i;
import sports.random.Random;

public class ProjectileEffect extends ParticleEffect {

	Vector2i sourcePos;
	Vector2i targetPos;
	
	int initialTravelDuration;
	int travelDuration;
	
	public boolean effectFinished = false;
	
	boolean clockwise = Random.randf() < 0.5f;
	
	float targetOffsetX = 0, targetOffsetY = 0;
	float sourceOffsetX = 0, sourceOffsetY = 0;

	public ProjectileEffect(Vector2i sourcePos, Vector2i targetPos, int travelDuration) {
		// A pool of 500 covers one particle every 2 ms living up to 450 ms, about 225 at once.
		super(500);
		this.sourcePos = sourcePos;
		this.targetPos = targetPos;
		
		this.initialTravelDuration = travelDuration;
		this.travelDuration = travelDuration;
		
		this.initialParticles = 50;

		this.particleLifetimeMax = 450;
		this.particleLifetimeMin = 350;
		this.spawnParticleInterval = 2;
		this.textureIndex = TextureSystem.get().getTextureIndexByName("particle_necro_spell.png");
		
		this.setPos(sourcePos.x, sourcePos.y);
		this.offsetX = 0;
		this.offsetY = 0;
		this.offsetZ = 0.5f;
	}
	
	@Override
	public void clientUpdate(int delta) {		
		super.clientUpdate(delta);
		
		if (effectFinished) {
			return;
		}
		
		travelDuration -= delta;
		
		// With 500 ms total and 125 ms left progress is 0.75, so a path from (0,0) to (10,4) puts
		// the emitter at (7.5, 3).
		float progress = 1 - (float)travelDuration / (initialTravelDuration);
		
		// get linear progress line
		float directx = (targetPos.x + targetOffsetX - (sourcePos.x + sourceOffsetX)) * progress;
		directx += sourcePos.x + sourceOffsetX;
		float directy = (targetPos.y + targetOffsetY - (sourcePos.y + sourceOffsetY)) * progress;
		directy += sourcePos.y + sourceOffsetY;

		// get circular progress line
		float circleRadius = 6 * (1-progress);
		float circleProgress = progress;
		float angle = circleProgress * 15;
		if (clockwise) {
			angle = -angle;
		}
		float cx = (float)Math.cos(angle);
		float cy = (float)Math.sin(angle);
		float dx = targetPos.x + this.targetOffsetX + cx * circleRadius;
		float dy = targetPos.y + this.targetOffsetY + cy * circleRadius;
		
		// blend linear and circular paths; with a blend of 0 the path is linear
		if (progress <= 1.0f) {
			float blendProgress = 0;
			dx = directx * (1-blendProgress) + dx * blendProgress;
			dy = directy * (1-blendProgress) + dy * blendProgress;
		}
		
		// The point splits into a rounded tile for setPos and a fractional offset, so 7.5 becomes
		// tile 8 with offset -0.5.
		int tx = (int)(dx + 0.5f);
		int ty = (int)(dy + 0.5f);
		this.setPos(tx, ty);
		this.offsetX = dx - tx;
		this.offsetY = dy - ty;
		this.offsetZ = 0.5f;
		
		// Existing particles keep expiring, after which the base class destroys the entity.
		if (progress >= 1f) {
			this.spawnParticleInterval = 0;
			this.effectFinished = true;
		}
	}
	@Override
	public Particle addParticle() {
		Particle p = findFreeParticleSlot();
		
		if (p == null) {
			Globals.log(this + "Failed to add particle");
			return null;
		}
		
		p.active = true;
		p.x = getX() + this.offsetX;
		p.y = getY() + this.offsetY;
		p.z = this.offsetZ;
		// random horizontal velocity from -1 to 1 in each direction
		p.vx = ((Random.randf() * 2 - 1) * 1);
		p.vy = ((Random.randf() * 2 - 1) * 1);
		p.vz = 0; 
		p.az = 0;
		p.color.r = 1;
		p.color.g = 1;
		p.color.b = 1;
		p.color.a = 1;
		p.collideWithGround = false;
		p.collideWithWalls = false;
		p.fadeOutPoint = 0.1f;
		p.fullyFadedInPoint = 0.97f;
		p.rotation = Random.randf() * 360f;
		p.rotationRate = Random.randf() * 360f + 90;
		if (Random.randf() < 0.5f) {
			p.rotationRate *= -1;
		}
		p.textureIndex = this.textureIndex;
		p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
		p.initialLifetime = p.lifetime;
		return p;
	}

}
