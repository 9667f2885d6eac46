/*
 * Plays a 12-frame cut animation by swapping the entity's texture over time, then queues itself
 * for removal. The frame texture indices are looked up on the first construction and kept in
 * static fields that every later instance shares.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.entities.Entity;
import sports.world.EntitySystem;

public class CutEffect extends Entity
{
  
  static public boolean initializedeffectTextures = false;
  static public int     numTextures = 12;
  static public int[]   effectTextures = new int[numTextures];
  
  public int timeAlive;
  
  public CutEffect()
  {
    if (!initializedeffectTextures)
    {
      initializedeffectTextures = true;
      
      for (int i=0; i<numTextures; ++i)
      {
        // Index 5 yields "effect_cut_0005.png".
        String textureName = String.format("effect_cut_00%02d.png", i);
        effectTextures[i] = TextureSystem.get().getTextureIndexByName(textureName);
      }
    }
    
    textureIndex = effectTextures[0];
  }
  
  @Override
  public void clientUpdate(int deltaTime)
  {
    timeAlive += deltaTime;
    
    int timePerTexture = 13;
    // Each frame lasts 13 time units: timeAlive 40 gives frame 3, and at 156 the index reaches 12,
    // one past the last frame.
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
