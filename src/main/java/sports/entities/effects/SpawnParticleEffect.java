/*
 * Releases 30 glowing motes around the entity that rise slowly, ignore floor and walls, and fade
 * out within 1 to 1.5 seconds.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.random.Random;

public class SpawnParticleEffect extends ParticleEffect {

	public SpawnParticleEffect() {
		super(30);

		this.initialParticles = 30;
		this.textureIndex = TextureSystem.get().getTextureIndexByName("particle_blue_mote.png");
		
		this.particleLifetimeMin = 1000;
		this.particleLifetimeMax = 1500;
	}
	
	@Override
	public Particle addParticle() {
		Particle p = findFreeParticleSlot();
		
		if (p == null) {
			return null;
		}
		
		p.active = true;
		p.x = getX() + this.offsetX + 0.5f * Random.randf() - 0.25f;
		p.y = getY() + this.offsetY + 0.5f * Random.randf() - 0.25f;
		// Motes start within 0.25 units of the entity horizontally and up to 0.5 units high, then
		// rise at 0.5 to 1.5 units per second.
		p.z = this.offsetZ + 0.5f * Random.randf();
		// drift upwards
		p.vz = Random.randf() * 1 + 0.5f;
		p.ax = 0;
		p.ay = 0;
		p.az = 0;
		// Alpha starts at 128/255 and grows with Random.rand(128), giving each mote its own base
		// opacity.
		p.color.a = (Random.rand(128) + 128) / 255.0f;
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
