/*
 * Streams rubble bits that rise straight up from around the effect's position. After one initial
 * particle, more are spawned at the set interval, mostly with the tiny rubble texture.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.random.Random;

public class EarthTotemAngryEffect extends ParticleEffect
{
  /**
   * Second texture, the small rubble, used for about one particle in five.
   */
  int                textureIndex2;
  
  public EarthTotemAngryEffect()
  {
    super(60);

    initialParticles             = 1;
    spawnParticleInterval        = 50;
    particleLifetimeMax          = 350;
    particleLifetimeMin          = 250;

    textureIndex  = TextureSystem.get().getTextureIndexByName("particle_rubble_tiny.png");
    textureIndex2 = TextureSystem.get().getTextureIndexByName("particle_rubble_small.png");
  }

  @Override
  public Particle addParticle()
  {
    Particle p = findFreeParticleSlot();
    if (p == null)
      return null;

    p.active = true;
    // A jitter of randf() * 0.4 - 0.2: a draw of 0.25 shifts the spawn point by -0.1.
    p.x = getX()              + offsetX              + Random.randf() * 0.4f - 0.2f;
    p.y = getY()              + offsetY              + Random.randf() * 0.4f - 0.2f;
    p.z = offsetZ                                   + 0.3f;
    // With no horizontal speed and zero acceleration, each bit rises at its starting vz of 0.5
    // plus 0.5 * randf() for its whole life.
    p.vx = 0;
    p.vy = 0;
    p.vz = Random.randf() * 0.5f + 0.5f;
    p.az = 0.0f;
    p.color.g = p.color.r = p.color.b = 1.0f;
    p.color.a = 255.0f;
    p.collideWithGround = false;
    p.collideWithWalls = false;

    p.fadeOutPoint = 0.15f;
    p.fullyFadedInPoint = 0.99f;
    p.rotation = 0.0f;
    p.rotationRate = 0.0f;

    p.textureIndex = textureIndex;
    // A draw below 0.2 swaps in the small rubble texture.
    if (Random.randf() < 0.2f)
      p.textureIndex = textureIndex2;
    
    p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
    p.initialLifetime = p.lifetime;
    return p;
  }

}
