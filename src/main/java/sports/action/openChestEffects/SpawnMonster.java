/*
 * A chest effect that spawns a golem on a random unblocked tile in the 3x3 square around the
 * chest. The kind of golem depends on the floor type under that tile. Every General entity is told
 * about the new monster. The golem is then sent to clients with a spawn effect action, which is
 * also enacted locally.
 */
package sports.action.openChestEffects;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import sports.Globals;
import sports.action.Action;
import sports.action.SpawnEffectAction;
import sports.entities.Entity;
import sports.entities.General;
import sports.entities.Unit;
import sports.entities.units.GolemGrass;
import sports.entities.units.GolemMud;
import sports.entities.units.GolemStone;
import sports.math.Vector2i;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

public class SpawnMonster implements Effect {

   float weight;
   
   public SpawnMonster(float weight) {
      this.weight = weight;
   }
   

   @Override
   public float getWeight() {
      return weight;
   }

   @Override
   public void applyEffect(Unit opener, Entity chest, int owningPlayerId) {
      // The candidate tiles form the 3x3 square centred on the chest. Shuffling them and taking
      // the first gives each free tile an equal chance, and at least one must be free.
      List<Vector2i> spaces = Lists.newArrayList();
      
      for (int x = chest.getX() - 1; x <= chest.getX() + 1; x++) {
         for (int y = chest.getY() - 1; y <= chest.getY() + 1; y++) {
            if (!World.getInstance().isBlocked(x, y)) {
               spaces.add(new Vector2i(x, y));
            }
         }
      }
      Collections.shuffle(spaces);
      Vector2i spawnPosition = spaces.get(0);
      
      // GolemStone covers any floor not listed below. For example, a DUNGEON_MUD tile gives
      // GolemMud, while grass, yard-line and touchdown floors give GolemGrass.
      Class<? extends Unit> guardClass = GolemStone.class;
      BlockType blockType = World.getInstance().getBlockType(spawnPosition);
      switch (blockType) {
         case FLOATING_GRASS :           guardClass = GolemGrass.class; break;
         case COBBLE_MOSS :              guardClass = GolemGrass.class; break;
         case DUNGEON_GRASS :            guardClass = GolemGrass.class; break;
         case DUNGEON_GRASS_YARD_LINE :  guardClass = GolemGrass.class; break;
         case DUNGEON_GRASS_YARD_LINE_NUMBER : guardClass = GolemGrass.class; break;
         case KNIGHT_TOUCHDOWN_AREA :    guardClass = GolemGrass.class; break;
         case UNDEAD_TOUCHDOWN_AREA :    guardClass = GolemGrass.class; break;
         case DUNGEON_MUD :              guardClass = GolemMud.class; break;
         default: break;
      }
      Unit guard = null;
      // If reflection fails, a GolemStone is used, so a guard always exists for the steps below.
      try {
         guard = guardClass.newInstance();
      } catch (Exception e) {
         e.printStackTrace();
         guard = new GolemStone();
      }
      guard.setPos(spawnPosition);
      guard.renderAsSprite = false;
      EntitySystem.getInstance().add(guard);

      // Generals learn of the guard after it enters the entity system and before clients are told
      // about it.
      for (General general : EntitySystem.getInstance().getEntitiesOfType(General.class)) {
         general.newMonsterCreated(guard);
      }
      
      Globals.gameServer.sendNewEntity(guard);
      Action spawnEffect = new SpawnEffectAction(guard, false, false);
      spawnEffect.setOwningPlayerConnectionId(owningPlayerId);
      Globals.gameServer.sendAction(spawnEffect);
      spawnEffect.enact();
   }
}
