/*
 * Bursts a skeleton into bone sprites that fly up, fall and bounce using the base particle
 * physics, and shakes the camera when constructed.
 */
package sports.entities.effects;

import sports.Globals;
import sports.client.CameraShake;
import sports.client.TextureSystem;
import sports.random.Random;

public class SkeletonGibEffect extends ParticleEffect {

	int armTextureIndex, boneTextureIndex, footTextureIndex, headTextureIndex, ribTextureIndex;
	
	public SkeletonGibEffect() {
		super(30);

		// Zero initial particles because initParticleSystem is overridden to spawn a fixed set of
		// parts instead.
		this.initialParticles = 0;
		
		this.armTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_arm.png");
		this.boneTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_bone.png");
		this.footTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_foot.png");
		this.headTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_head.png");
		this.ribTextureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_rib.png");
		
		CameraShake c = new CameraShake();
		c.doGibShake();
		Globals.gameClient.camera.addCameraShake(c);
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
		
		for (int i=0; i<6; i++) {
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
		p.x = getX() + this.offsetX;
		p.y = getY() + this.offsetY;
		p.z = this.offsetZ + 0.1f;
		// random horizontal velocity from -6 to 6 in each direction
		p.vx = ((Random.randf() * 2 - 1) * 6);
		p.vy = ((Random.randf() * 2 - 1) * 6);
		// Launch matches the base class except for a vertical speed of 5 to 7 instead of 4 to 6;
		// lifetime keeps the base 2000 to 2500 ms.
		p.vz = Random.randf() * 2 + 5; 
		p.az = -9.8f;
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
