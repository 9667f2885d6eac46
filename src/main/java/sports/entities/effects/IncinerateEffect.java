/*
 * Releases a one-time burst of 140 black pixel particles, scattered over a one-unit square around
 * the effect's position. They start at randf() * 0.5 + 0.5 above offsetZ and drift upward under a
 * positive z acceleration.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.random.Random;

public class IncinerateEffect extends ParticleEffect
{
  public IncinerateEffect()
  {
    super(140);
    
    initialParticles             = 140;
    particleLifetimeMax          = 750;
    particleLifetimeMin          = 650;
    
    textureIndex  = TextureSystem.get().getTextureIndexByName("particle_pixel.png");
  }

  @Override
  public Particle addParticle()
  {
    Particle p = findFreeParticleSlot();
    if (p == null)
      return null;
    
    p.active = true;
    p.x = getX()              + offsetX              + Random.randf() * 1.0f - 0.5f;
    p.y = getY()              + offsetY              + Random.randf() * 1.0f - 0.5f;
    p.z = offsetZ                                   + Random.randf() * 0.5f + 0.5f;
    p.vx = (Random.randf() * 2.0f - 1.0f) * 1.0f;
    p.vy = (Random.randf() * 2.0f - 1.0f) * 1.0f;
    // vz can start slightly negative: a randf() of 0 gives -0.3, and the positive az then turns it
    // upward.
    p.vz = Random.randf() * 3.0f - 0.3f;
    p.az = 4.8f;
    // Zero red, green and blue make the pixels black.
    p.color.g = p.color.r = p.color.b = 0;
    p.color.a = 1.0f;
    p.collideWithGround = false;
    p.collideWithWalls = false;
    
    p.fadeOutPoint = 0.10f;
    p.fullyFadedInPoint = 0.97f;
    p.rotation = 0.0f;
    p.rotationRate = 0.0f;
    
    p.textureIndex = textureIndex;
    p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
    p.initialLifetime = p.lifetime;
    return p;
  }

}
