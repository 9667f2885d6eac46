/*
 * Emits a thin stream of small sparkles from a bomb's fuse. One particle is added at the start,
 * and the nonzero spawnParticleInterval keeps adding more at a point 0.3 along x and 0.85 up from
 * the effect position. Each sparkle hops up, spins and falls back under the negative z
 * acceleration.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.random.Random;

public class BombFuseEffect extends ParticleEffect
{
  public BombFuseEffect()
  {
    super(30);
    initialParticles             = 1;
    spawnParticleInterval        = 100;
    particleLifetimeMax          = 550;
    particleLifetimeMin          = 450;
    
    textureIndex = TextureSystem.get().getTextureIndexByName("particle_small_sparkle.png");
  }

  @Override
  public Particle addParticle()
  {
    Particle p = findFreeParticleSlot();
    if (p == null)
      return null;
    
    p.active = true;
    p.x = getX()              + offsetX              + 0.3f;
    p.y = getY()              + offsetY              ;
    p.z = offsetZ                                   + 0.85f;
    // Sideways speed scaled by only 1, a sixth of the bomb burst's spread, keeps sparks near the
    // fuse.
    p.vx = (Random.randf() * 2.0f - 1.0f) * 1.0f;
    p.vy = (Random.randf() * 2.0f - 1.0f) * 1.0f;
    p.vz = Random.randf() * 2.0f + 2.0f;
    p.az = -9.8f;
    p.color.b = 0.3f;
    // Alpha is mapped into the 0-1 range: a rand(128) of 64 gives 192/255, about 0.75.
    p.color.a = (Random.rand(128) + 128) / 255.0f;
    p.collideWithGround = false;
    p.collideWithWalls = false;
    
    p.fadeOutPoint = 0.10f;
    p.fullyFadedInPoint = 0.97f;
    p.rotation = Random.randf() * 360.0f;
    p.rotationRate = Random.randf() * 360.0f + 90.0f;
    if (Random.randf() < 0.5f)
      p.rotationRate *= -1.0f;
    
    p.textureIndex = textureIndex;
    // A rand(100) draw of 37 gives a lifetime of 487.
    p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
    p.initialLifetime = p.lifetime;
    return p;
  }

}
