/*
 * Bursts 30 spinning sparkle particles outward from the bomb's position and shakes the camera. The
 * shake is created and handed to the game client's camera inside the constructor. It therefore
 * starts as soon as the object is built, before the caller can set a position or spawn any
 * particles.
 */
package sports.entities.effects;

import sports.Globals;
import sports.client.CameraShake;
import sports.client.TextureSystem;
import sports.random.Random;

public class BombExplodeEffect extends ParticleEffect
{
  public BombExplodeEffect()
  {
    super(30);
    
    initialParticles             = 30;
    
    textureIndex = TextureSystem.get().getTextureIndexByName("particle_yellow_sparkle.png");
    
    CameraShake shake = new CameraShake();
    shake.doBombExplosionShake();
    Globals.gameClient.camera.addCameraShake(shake);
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
    // Horizontal speeds scale by 6, a wider spread than the fuse sparks get.
    p.vx = (Random.randf() * 2.0f - 1.0f) * 6.0f;
    p.vy = (Random.randf() * 2.0f - 1.0f) * 6.0f;
    p.vz = Random.randf() * 2.0f + 2.0f;
    p.az = -9.8f;
    p.color.a = Random.rand(128) + 128;
    p.collideWithGround = false;
    p.collideWithWalls = false;
    
    p.fadeOutPoint = 0.10f;
    p.fullyFadedInPoint = 0.97f;
    // Random start angle; for the spin, a randf() of 0.5 gives 270, which is negated half the
    // time.
    p.rotation = Random.randf() * 360.0f;
    p.rotationRate = Random.randf() * 360.0f + 90.0f;
    if (Random.randf() < 0.5f)
      p.rotationRate *= -1.0f;
    
    p.textureIndex = textureIndex;
    p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
    p.initialLifetime = p.lifetime;
    return p;
  }

}
