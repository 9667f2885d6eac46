/*
 * Plays an 11-frame expanding circle by swapping the entity's texture over time, then queues
 * itself for removal. Frame indices are loaded into static fields on the first construction and
 * reused by every later instance.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.entities.Entity;
import sports.world.EntitySystem;

public class ExpandingCircleEffect extends Entity
{
  
  static public boolean initializedeffectTextures = false;
  static public int     numTextures = 11;
  static public int[]   effectTextures = new int[numTextures];
  
  public int timeAlive;
  
  public ExpandingCircleEffect()
  {
    if (!initializedeffectTextures)
    {
      initializedeffectTextures = true;
      
      for (int i=0; i<numTextures; ++i)
      {
        // Index 10 yields "effect_circle_0010.png".
        String textureName = String.format("effect_circle_00%02d.png", i);
        effectTextures[i] = TextureSystem.get().getTextureIndexByName(textureName);
      }
    }
    
    textureIndex = effectTextures[0];
  }
  
  @Override
  public void clientUpdate(int deltaTime)
  {
    timeAlive += deltaTime;
    
    int timePerTexture = 40;
    // Frames last 40 units each: timeAlive 100 shows frame 2, and at 440 the index reaches 11 and
    // the effect is queued for destruction.
    int textureNum = timeAlive / timePerTexture;
 
    if (textureNum >= numTextures)
    {
      // Time to go away
      EntitySystem.getInstance().addToDestroyList(this);
    }
    else
      textureIndex = effectTextures[textureNum];
  }
}
