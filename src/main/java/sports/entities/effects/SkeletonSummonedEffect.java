/*
 * Gathers skeleton parts scattered around the entity into its centre: each part appears at a
 * random spot, moves horizontally toward the point it was spawned for and fades as it arrives. The
 * pool is built from SummonedParticle through the overridden createParticleArray, which
 * addParticle relies on when it casts each slot, and construction plays the summon sound.
 */
package sports.entities.effects;

import sports.Globals;
import sports.client.TextureSystem;
import sports.random.Random;

public class SkeletonSummonedEffect extends ParticleEffect {

	int armTextureIndex, boneTextureIndex, footTextureIndex, headTextureIndex, ribTextureIndex;
	
	class SummonedParticle extends Particle {
		float targetX, targetY;
		
		@Override
		void update(int deltaTime) {
			super.update(deltaTime);
			float delta = deltaTime / 1000.0f;
			
			// gravitate to the center
			float dx = targetX - x;
			float dy = targetY - y;
			float dist = (float)Math.sqrt(dx*dx + dy*dy);
			// The step stops at the target, so a part never overshoots it.
			float step = dist > 0 ? Math.min(delta * 3, dist) / dist : 0;
			x += dx * step;
			y += dy * step;

			// Alpha falls linearly inside half a unit, so a part 0.25 away draws at half alpha and
			// one at the target is invisible.
			if (dist < 0.5f) {
				this.color.a = dist / 0.5f;
				this.color.a = Math.max(this.color.a, 0);
			}

		}
	}
	
	public SkeletonSummonedEffect() {
		super(60);

		this.initialParticles = 0;
		
		this.armTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_arm.png");
		this.boneTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_bone.png");
		this.footTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_foot.png");
		this.headTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_head.png");
		this.ribTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_rib.png");
		
		Globals.gameClient.audio.playSummonCast();
	}
	
	@Override
	public void createParticleArray() {
		// Every slot must be a SummonedParticle because addParticle casts to it.
		particles = new SummonedParticle[maxParticles];
		for (int i=0; i<maxParticles; i++) {
			particles[i] = new SummonedParticle();
			particles[i].active = false;
		}
	}
	
	@Override
	public void initParticleSystem() {
		Particle head = this.addParticle();
		head.textureIndex = this.headTextureIndex;
		
		for (int i=0; i<2; i++) {
			Particle foot = this.addParticle();
			foot.textureIndex = this.footTextureIndex;
			Particle arm = this.addParticle();
			arm.textureIndex = this.armTextureIndex;
		}
		
		// Twenty ribs and twenty bones bring the total to 45 parts in the 60-slot pool.
		for (int i=0; i<20; i++) {
			Particle rib = this.addParticle();
			rib.textureIndex = this.ribTextureIndex;
			Particle bone = this.addParticle();
			bone.textureIndex = this.boneTextureIndex;
		}
	}
	
	@Override
	public Particle addParticle() {
		Particle p = findFreeParticleSlot();
		
		if (p == null) {
			return null;
		}
		
		p.active = true;
		// Parts start up to 3 units away on each axis and up to 1 unit higher, with no fade-out at
		// end of life; the target is the entity's own position.
		p.x = getX() + this.offsetX + + Random.randf() * 6 - 3;
		p.y = getY() + this.offsetY + Random.randf() * 6 - 3;
		p.z = this.offsetZ + 0.1f + Random.randf() * 1;
		// have zero velocity
		p.vx = 0;
		p.vy = 0;
		p.vz = 0;
		p.az = 0;
		p.fadeOutPoint = 0.0f;
		p.fullyFadedInPoint = 0.92f;
		p.rotation = Random.randf() * 360f;
		p.rotationRate = Random.randf() * 360f + 90;
		if (Random.randf() < 0.5f) {
			p.rotationRate *= -1;
		}
		p.textureIndex = this.textureIndex;
		p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
		p.initialLifetime = p.lifetime;
		((SummonedParticle)p).targetX = getX() + this.offsetX;
		((SummonedParticle)p).targetY = getY() + this.offsetY;
		return p;
	}

}
