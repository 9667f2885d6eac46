/*
 * A chest effect that spawns a new unit of the opener's class on a free walkable tile near the
 * opener and gives it to a player with the fewest units. It searches tiles around the opener and
 * creates the unit by reflection. It then picks an owner at random among the players tied for the
 * lowest unit count. Finally it sends clients the clone's items, the clone, its head, a spawn
 * effect and the ownership change, in that order. The ownership action is enacted locally right
 * away but sent last.
 */
package sports.action.openChestEffects;

import com.google.common.collect.Lists;

import java.util.List;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.TeamType;
import sports.action.Action;
import sports.action.SpawnEffectAction;
import sports.action.UnitSetPlayerOwnerAction;
import sports.entities.Entity;
import sports.entities.Player;
import sports.entities.Unit;
import sports.math.DiamondIterator;
import sports.math.Vector2i;
import sports.random.KnightNames;
import sports.random.Random;
import sports.util.CollisionType;
import sports.world.EntitySystem;
import sports.world.World;

public class CloneUnit implements Effect {

   float weight;

   public CloneUnit(float weight) {
      this.weight = weight;
   }

   @Override
   public float getWeight() {
      return weight;
   }

   @Override
   public void applyEffect(Unit opener, Entity chest, int owningId) {
      try {
         Vector2i spawnPos = null;
         // The first tile in the iterator's order within distance 50 that is walkable and has no
         // colliding entity is chosen. If none qualifies, the clone is not spawned.
         for (Vector2i pos : DiamondIterator.iterate(opener.getPosition(), 50)) {
            if (World.getInstance().getBlockType(pos).walkable) {
               boolean blocked = false;
               for (Entity e : EntitySystem.getInstance().getEntitiesAt(pos)) {
                  if (e.collision != CollisionType.NONE) {
                     blocked = true;
                     break;
                  }
               }
               if (!blocked) {
                  spawnPos = pos;
                  break;
               }
            }
         }
         
         if (spawnPos != null) {
            // This needs a public no-argument constructor on the opener's class. If reflection
            // fails, one of the catches below prints the error and nothing else happens.
            Unit clone = opener.getClass().newInstance();
            clone.setPos(spawnPos);
            if (clone.getTeamType() == TeamType.KNIGHTS) {
               clone.unitName = KnightNames.generate();
            } else {
               clone.unitName = opener.unitName;
            }
            clone.renderAsSprite = false;
            EntitySystem.getInstance().add(clone);
            
            UnitSetPlayerOwnerAction playerOwnerAction = null;
            // If the opener's connection has no player, the clone stays without an owner and no
            // ownership action is created or sent.
            Player player = Globals.gameServer.playerMap.get(opener.getPlayerOwnerConnectionID());
            if (player != null) {
               // The opener's player seeds the list. A player with fewer units replaces the whole
               // list, and a player with an equal count joins it. The opener's own player is
               // skipped on a tie so it is not listed twice. Example: the opener's player owns 3,
               // A owns 2, B owns 2. A resets the list to A, B joins, and the clone goes to A or
               // B.
               List<Player> potentialReceivers = Lists.newArrayList(player);
               int numUnits = player.getOwnedUnits().size(); 
               for (Player otherPlayer : Globals.gameServer.playerMap.values()) {
                  Log.info("Checking player " + otherPlayer + " with units " + otherPlayer.getOwnedUnits().size());
                  if (otherPlayer.getOwnedUnits().size() < numUnits) {
                     potentialReceivers.clear();
                     potentialReceivers.add(otherPlayer);
                     numUnits = otherPlayer.getOwnedUnits().size();
                  } else if (otherPlayer.getOwnedUnits().size() == numUnits && otherPlayer != player) {
                     potentialReceivers.add(otherPlayer);
                  }
               }
               player = potentialReceivers.get(Random.rand(potentialReceivers.size()));
               
               playerOwnerAction = new UnitSetPlayerOwnerAction();
               playerOwnerAction.playerId = player.entityID;
               playerOwnerAction.unitId = clone.entityID;
               playerOwnerAction.playerConnectionId = player.connectionID;
               playerOwnerAction.setOwningPlayerConnectionId(player.connectionID);
               
               playerOwnerAction.enact();
            }
            
            // The clone's inventory items are sent before the clone that holds them.
            for (int itemId : clone.inventory) {
               Globals.gameServer.sendNewEntity(EntitySystem.getInstance().get(itemId));
            }
            
            Globals.gameServer.sendNewEntity(clone);
            Globals.gameServer.sendNewEntity(clone.getHead());
            
            Action spawnEffect = new SpawnEffectAction(clone, true, true);
            spawnEffect.setOwningPlayerConnectionId(owningId);
            Globals.gameServer.sendAction(spawnEffect);
            spawnEffect.enact();
            
            // Sent after the clone and its spawn effect, so clients already have the unit when its
            // owner changes.
            if (playerOwnerAction != null) {
               Globals.gameServer.sendAction(playerOwnerAction);
            }
         } else {
            Log.info("Failed for find spawn location for clone");
         }
      } catch (InstantiationException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      }
   }

}
