/*
 * Releases a one-time burst of 30 fire particles that spread a little sideways and rise faster
 * over time. Each particle starts just above the effect's position and lives 250 to 350 units.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.random.Random;

public class FireStartEffect extends ParticleEffect
{
  public FireStartEffect()
  {
    super(30);

    initialParticles             = 30;
    particleLifetimeMin          = 250;
    particleLifetimeMax          = 350;

    textureIndex  = TextureSystem.get().getTextureIndexByName("particle_fire.png");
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
    p.vx = (Random.randf() * 2.0f - 1.0f) * 1.0f;
    p.vy = (Random.randf() * 2.0f - 1.0f) * 1.0f;
    // Upward start speed of 3 * randf(). The positive az then speeds the rise up instead of
    // pulling it back as in the bomb effects.
    p.vz = Random.randf() * 3.0f;
    p.az = 4.8f;
    p.color.a = Random.rand(128) + 128;
    p.collideWithGround = false;
    p.collideWithWalls = false;

    // Fade timing differs from the other effects, with fadeOutPoint at 0.50 instead of 0.10.
    p.fadeOutPoint = 0.50f;
    p.fullyFadedInPoint = 0.9f;
    p.rotation = 0.0f;
    p.rotationRate = 0.0f;

    p.textureIndex = textureIndex;
    p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
    p.initialLifetime = p.lifetime;
    return p;
  }

}
