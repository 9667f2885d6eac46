/*
 * Builds a burst of rubble chunks around a point that fly up and fall back. The constructor looks
 * up three rubble textures. initParticleSystem then adds 15 small, 5 medium and 25 tiny chunks
 * through addParticle, 45 in all, the same number given to the base constructor. It sets each
 * chunk's texture after it is placed. initialParticles is zero, so every particle comes from that
 * explicit loop.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.random.Random;

public class BlockExplodeEffect extends ParticleEffect
{
  /**
   * Texture indices looked up by name in the constructor and copied onto particles in
   * initParticleSystem.
   */
  int rubbleSmallTextureIndex;
  int rubbleMediumTextureIndex;
  int rubbleTinyTextureIndex;
  
  public BlockExplodeEffect()
  {
    super(45);
    
    initialParticles             = 0;
    particleLifetimeMax          = 3000;
    
    rubbleSmallTextureIndex  = TextureSystem.get().getTextureIndexByName("particle_rubble_small.png");
    rubbleMediumTextureIndex = TextureSystem.get().getTextureIndexByName("particle_rubble_medium.png");
    rubbleTinyTextureIndex   = TextureSystem.get().getTextureIndexByName("particle_rubble_tiny.png");
  }

  @Override
  public void initParticleSystem()
  {
    for (int i=0; i<15; ++i)
    {
      // addParticle copies the inherited textureIndex; the next line replaces it with the
      // size-specific rubble texture.
      Particle rubble = addParticle();
      rubble.textureIndex = rubbleSmallTextureIndex;
    }
    for (int i=0; i<5; ++i)
    {
      Particle rubble = addParticle();
      rubble.textureIndex = rubbleMediumTextureIndex;
    }
    for (int i=0; i<25; ++i)
    {
      Particle rubble = addParticle();
      rubble.textureIndex = rubbleTinyTextureIndex;
    }
  }
  
  @Override
  public Particle addParticle()
  {
    Particle p = findFreeParticleSlot();
    if (p == null)
      return null;
    
    p.active = true;
    // Jitters the start around the effect's position: a randf() of 0.8 gives +0.3 and 0.2 gives
    // -0.3.
    p.x = getX()              + offsetX              + (Random.randf() * 1.0f - 0.5f);
    p.y = getY()              + offsetY              + (Random.randf() * 1.0f - 0.5f);
    p.z = offsetZ                                   + 0.1f + Random.randf() * 0.9f;
    // A randf() of 0.75 maps to 0.5, then doubles to 1.0; vy uses the same formula.
    p.vx = (Random.randf() * 2.0f - 1.0f) * 2.0f;
    p.vy = (Random.randf() * 2.0f - 1.0f) * 2.0f;
    // Upward launch of 2 or more, which the negative az then pulls back.
    p.vz = Random.randf() * 2.0f + 2.0f;
    p.az = -9.8f;
    p.fadeOutPoint = 0.10f;
    p.fullyFadedInPoint = 0.97f;
    
    // Pick a consistent rotation
    int dir = Random.rand(4);
    // Each chunk keeps one of four right-angle orientations, and the zero rotationRate below means
    // it never spins.
    switch (dir)
    {
      case 0:
        p.rotation = 0.0f;
        break;
      case 1:
        p.rotation = 90.0f;
        break;
      case 2:
        p.rotation = 270.0f;
        break;
      case 3:
        p.rotation = 180.0f;
        break;
    }
    
    p.rotationRate = 0.0f;
    if (Random.randf() < 0.5f)
      p.rotationRate *= -1.0f;
    
    p.textureIndex = textureIndex;
    // Only particleLifetimeMax is set in this class; particleLifetimeMin comes from the base
    // class.
    p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
    p.initialLifetime = p.lifetime;
    return p;
  }

}
