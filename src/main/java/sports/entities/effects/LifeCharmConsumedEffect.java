/*
 * Shows the life charm icon, which fades in, holds, then fades out. When fading out begins it
 * plays a sound and adds a sparkle burst. clientUpdate drives every phase from timeAlive, and
 * after 600 units in all the entity queues itself for destruction.
 */
package sports.entities.effects;

import sports.Globals;
import sports.client.TextureSystem;
import sports.entities.Entity;
import sports.world.EntitySystem;

public class LifeCharmConsumedEffect extends Entity
{
  public int timeAlive;
  
  /**
   * The constants are floats, so dividing timeAlive by them gives a fraction rather than integer
   * zero.
   */
  private static final float FADE_IN_TIME  = 50;
  private static final float DISPLAY_TIME  = 350;
  private static final float FADE_OUT_TIME = 200;
  
  /**
   * Makes the burst and sound fire only once, on the first update at or past 400.
   */
  boolean sparkedSparkleExplosion;

  
  public LifeCharmConsumedEffect()
  {
    textureIndex = TextureSystem.get().getTextureIndexByName("item_life_charm.png");
    
    // Invisible until the first update sets alpha.
    color.a = 0.0f;
    renderPriority = 2.0f;
  }
  
  @Override
  public void clientUpdate(int deltaTime)
  {
    timeAlive += deltaTime;
    
    // Example: timeAlive 25 gives an alpha of 0.5.
    if (timeAlive < FADE_IN_TIME)
    {
      // Fade in
      color.a = timeAlive / FADE_IN_TIME;
    }
    else if (timeAlive < FADE_IN_TIME + DISPLAY_TIME)
    {
      // Display in full
      color.a = 1.0f;
    }
    else if (timeAlive < FADE_IN_TIME + DISPLAY_TIME + FADE_OUT_TIME)
    {
      // Spawn the sparkle burst once, then fade out
      if (!sparkedSparkleExplosion)
      {
        Globals.gameClient.audio.playLifeCharmUsed();
        LifeCharmConsumedParticleEffect particleEffect = new LifeCharmConsumedParticleEffect();
        // The position is set before initParticleSystem because addParticle reads getX() and
        // getY() when it places each particle.
        particleEffect.setPos(getX(), getY());
        particleEffect.initParticleSystem();
        EntitySystem.getInstance().queueAddEntity(particleEffect);
        sparkedSparkleExplosion = true;
      }
      
      // At timeAlive 500, alpha is 1 - (500 - 400) / 200 = 0.5.
      color.a = 1.0f - (timeAlive - FADE_IN_TIME - DISPLAY_TIME) / FADE_OUT_TIME;
    }
    else
    {
      // Time to go away
      EntitySystem.getInstance().addToDestroyList(this);
    }
  }
}
