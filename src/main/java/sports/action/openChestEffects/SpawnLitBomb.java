/*
 * A chest effect that puts a bomb with a lit fuse on a random unblocked tile in the 3x3 square
 * around the chest. The chest's own tile counts if it is unblocked. The bomb is then sent to
 * clients with a spawn effect action, which is also enacted locally.
 */
package sports.action.openChestEffects;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import sports.Globals;
import sports.action.Action;
import sports.action.SpawnEffectAction;
import sports.entities.Entity;
import sports.entities.Unit;
import sports.entities.items.Bomb;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

public class SpawnLitBomb implements Effect {

   float weight;
   
   public SpawnLitBomb(float weight) {
      this.weight = weight;
   }
   

   @Override
   public float getWeight() {
      return weight;
   }

   @Override
   public void applyEffect(Unit opener, Entity chest, int owningPlayerId) {
      List<Vector2i> spaces = Lists.newArrayList();
      
      // Up to nine tiles are collected. Shuffling them and taking the first gives each free tile
      // an equal chance. At least one tile must be free for get(0).
      for (int x = chest.getX() - 1; x <= chest.getX() + 1; x++) {
         for (int y = chest.getY() - 1; y <= chest.getY() + 1; y++) {
            if (!World.getInstance().isBlocked(x, y)) {
               spaces.add(new Vector2i(x, y));
            }
         }
      }
      Collections.shuffle(spaces);
      Vector2i spawnPosition = spaces.get(0);
      
      Bomb bomb = new Bomb();
      bomb.setPos(spawnPosition);
      bomb.renderAsSprite = false;
      EntitySystem.getInstance().add(bomb);
      
      // The fuse is lit before the bomb is sent to clients.
      bomb.lightFuse();
      
      Globals.gameServer.sendNewEntity(bomb);
      Action spawnEffect = new SpawnEffectAction(bomb, true, false);
      spawnEffect.setOwningPlayerConnectionId(owningPlayerId);
      Globals.gameServer.sendAction(spawnEffect);
      spawnEffect.enact();
   }
}
