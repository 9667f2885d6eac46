/*
 * Moves a particle emitter from a source entity to a target entity over a fixed time, trailing
 * pale particles as it spirals in. Each clientUpdate runs the base update and then cuts the
 * remaining time. It computes a straight-line point and a shrinking spiral around the target, and
 * blends the two early on. The result is stored as a whole-tile position plus fractional offsets.
 * When the time runs out, it stops spawning and sets the public flags effectFinished and
 * doBlockAction.
 */
package sports.entities.effects;

import sports.Globals;
import sports.client.TextureSystem;
import sports.entities.Entity;
import sports.random.Random;

public class ForceProjectileEffect extends ParticleEffect
{
  /**
   * Source and target positions are read again on every update, so a target that moves is
   * followed.
   */
  Entity source;
  public Entity target;
  /**
   * Divisor for progress, so the travelDuration_ passed to the constructor must be nonzero.
   */
  int    initialTravelDuration;
  int    travelDuration;
  
  public boolean effectFinished = false;
  public boolean doBlockAction = false;

  /**
   * Chosen once, when the instance is created; it sets the turning sense of the spiral.
   */
  boolean clockwise = Random.randf() < 0.5f;
  
  public ForceProjectileEffect(Entity source_, Entity target_, int travelDuration_)
  {
    super(500);
    source = source_;
    target = target_;
    travelDuration = initialTravelDuration = travelDuration_;

    initialParticles             = 50;
    particleLifetimeMax          = 450;
    particleLifetimeMin          = 350;
    spawnParticleInterval        = 2;

    textureIndex  = TextureSystem.get().getTextureIndexByName("particle_death_particle.png");
    
    setPos(source.getX(), source.getY());
    offsetX = 0;
    offsetY = 0;
    offsetZ = 0.5f;
  }

  @Override
  public void clientUpdate(int delta)
  {
    // The base update runs before the finished check, so it keeps running after arrival.
    super.clientUpdate(delta);
    
    if (effectFinished)
      return;

    // With initialTravelDuration 1000, after 250 units travelDuration is 750 and progress is 0.25.
    travelDuration -= delta;

    // 0 at the very beginning
    // 1 at the very end
    float progress = 1.0f - ((float)travelDuration / (float)initialTravelDuration); 
    
    // Set the position approximately
    float directx = (target.getX() + target.offsetX - (source.getX() + source.offsetX)) * progress;
    // Straight-line point from source to target, each taken as tile position plus offset.
    directx += source.getX() + source.offsetX;
    float directy = (target.getY() + target.offsetY - (source.getY() + source.offsetY)) * progress;
    directy += source.getY() + source.offsetY;

    // Calculate the circling movement
    float circleRadius = 6.0f * (1.0f - progress);
    // The spiral radius shrinks from 6 to 0 as progress goes from 0 to 1. The angle sweeps 15
    // radians in all, about 2.4 turns.
    float circleProgress = progress;
    float angle = circleProgress*15;
    if (clockwise)
      angle = -angle;
    
    float cx = (float) Math.cos(angle); // x dir
    float cy = (float) Math.sin(angle); // y dir
    float dx = target.getX() + target.offsetX + cx * circleRadius;
    float dy = target.getY() + target.offsetY + cy * circleRadius;

    // Need to smoothly blend between the two movement types
    float blendProgress = 0.15f;
    // At progress 0 the spiral point lies 6 units from the target, not at the source. For the
    // first 15% the position therefore moves from the straight path into the spiral; at progress
    // 0.075 the ratio is 0.5, an even mix.
    if (progress < blendProgress)
    {
      float ratio = (progress / blendProgress); // 0 - 1
      dx = directx * (1.0f - ratio) + dx * ratio;
      dy = directy * (1.0f - ratio) + dy * ratio;
    }
    
    // For non-negative values this rounds to the nearest tile: dx 3.7 gives tx 4 and offsetX -0.3,
    // so position plus offset keeps the exact point.
    int tx = (int)(dx + 0.5f);
    int ty = (int)(dy + 0.5f);
    setPos(tx, ty);
    offsetX = dx - tx;
    offsetY = dy - ty;
    offsetZ = 0.5f;
    
    // Once travelDuration drops to zero or below, progress is at least 1. The early return above
    // keeps this block from running twice.
    if (progress >= 1.0f)
    {
      // Stop creating particles when done.
      spawnParticleInterval = 0;
      effectFinished = true;
      doBlockAction = true;
    }
  }
  
  @Override
  public Particle addParticle()
  {
    Particle p = findFreeParticleSlot();
    if (p == null)
    {
      // A full pool is logged here before returning null.
      Globals.log(this + "Failed to add particle");
      return null;
    }
    
    p.active = true;
    p.x = getX()              + offsetX;
    p.y = getY()              + offsetY;
    p.z = offsetZ;
    p.vx = (Random.randf() * 2.0f - 1.0f) * 1.0f;
    p.vy = (Random.randf() * 2.0f - 1.0f) * 1.0f;
    p.vz = 0.0f;
    p.az = 0.0f;
    // One random shade is used for red, green and blue, giving grey to white from 0.7 upward.
    p.color.r = 0.7f + Random.randf() * 0.3f;
    p.color.g = p.color.r;
    p.color.b = p.color.r;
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
