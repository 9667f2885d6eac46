/*
 * Sprays sparks from a point, pushed away from the direction the effect faces. Fifty particles are
 * added at the start, 0.3 along x and 0.85 up from the effect position, and they collide with both
 * ground and walls.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.math.Direction;
import sports.random.Random;

public class BlockSparksEffect extends ParticleEffect
{
  public BlockSparksEffect()
  {
    super(50);
    
    initialParticles             = 50;
    particleLifetimeMax          = 350;
    particleLifetimeMin          = 250;
    
    textureIndex = TextureSystem.get().getTextureIndexByName("particle_pixel.png");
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
    // Horizontal speeds of up to 8 times either sign, before the direction rule below reshapes
    // them.
    p.vx = (Random.randf() * 2.0f - 1.0f) * 8.0f;
    p.vy = (Random.randf() * 2.0f - 1.0f) * 8.0f;
    p.vz = Random.randf() * 2.0f;
    
    // With EAST every spark moves toward negative x and with WEST toward positive x. For any other
    // direction the x speed is cut to a fifth, so a NORTH spray keeps at most 1.6 sideways.
    if (direction == Direction.EAST)
      p.vx = -Math.abs(p.vx);
    else if (direction == Direction.WEST)
      p.vx = Math.abs(p.vx);
    else
      p.vx *= 0.2f;
    
    // Same rule on y: NORTH forces positive vy, SOUTH forces negative vy, and other directions
    // shrink vy to 20%.
    if (direction == Direction.NORTH)
      p.vy = Math.abs(p.vy);
    else if (direction == Direction.SOUTH)
      p.vy = -Math.abs(p.vy);
    else
      p.vy *= 0.2f;
    
    p.az = -4.8f;
    p.color.b = 1.0f;
    p.color.a = 1.0f;
    p.collideWithGround = true;
    p.collideWithWalls = true;
    
    p.fadeOutPoint = 0.10f;
    p.fullyFadedInPoint = 0.97f;
    p.rotation = 0.0f;
    p.rotationRate = 0.0f;
    
    p.textureIndex = textureIndex;
    // rand(350 - 250) + 250; a draw of 40 gives a lifetime of 290.
    p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
    p.initialLifetime = p.lifetime;
    return p;
  }

}
