/*
 * Creates a one-time burst of 30 spinning yellow sparkles that shoot upward and scatter;
 * LifeCharmConsumedEffect spawns it. No lifetime limits are set here, so the base class values
 * apply.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.random.Random;

public class LifeCharmConsumedParticleEffect extends ParticleEffect
{
  public LifeCharmConsumedParticleEffect()
  {
    super(30);
    
    initialParticles             = 30;
    
    textureIndex  = TextureSystem.get().getTextureIndexByName("particle_yellow_sparkle.png");
  }

  @Override
  public Particle addParticle()
  {
    Particle p = findFreeParticleSlot();
    if (p == null)
      return null;
    
    p.active = true;
    p.x = getX()              + offsetX;
    p.y = getY()              + offsetY;
    p.z = offsetZ                                   + 0.1f;
    p.vx = (Random.randf() * 2.0f - 1.0f) * 6.0f;
    p.vy = (Random.randf() * 2.0f - 1.0f) * 6.0f;
    // Upward launch of 5 plus 2 * randf(), stronger than the bomb burst's 2 plus 2 * randf(). The
    // sparkles therefore climb higher before the negative az pulls them down.
    p.vz = Random.randf() * 2.0f + 5.0f;
    p.az = -9.8f;
    // A rand(128) of 127 gives 255/255, full opacity.
    p.color.a = (Random.rand(128) + 128) / 255.0f;
    p.collideWithGround = false;
    p.collideWithWalls = false;
    
    p.fadeOutPoint = 0.10f;
    p.fullyFadedInPoint = 0.97f;
    p.rotation = Random.randf() * 360.0f;
    // A randf() of 0.25 gives a spin of 180, negated half the time.
    p.rotationRate = Random.randf() * 360.0f + 90.0f;
    if (Random.randf() < 0.5f)
      p.rotationRate *= -1.0f;
    
    p.textureIndex = textureIndex;
    p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
    p.initialLifetime = p.lifetime;
    return p;
  }

}
