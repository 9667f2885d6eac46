/*
 * A chest effect that places one portal on the chest's tile and a second on a random empty tile of
 * another room. That room is neither the chest's room nor a room that lists it as a neighbour. The
 * two portals are linked to each other and sent to clients. An OpenPortalAction for the opener is
 * then sent and enacted.
 */
package sports.action.openChestEffects;

import com.google.common.collect.Lists;

import java.util.List;

import sports.Globals;
import sports.action.OpenPortalAction;
import sports.entities.Entity;
import sports.entities.Portal;
import sports.entities.Unit;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

public class OpenPortal implements Effect {

   float weight;
   
   public OpenPortal(float weight) {
      this.weight = weight;
   }

   @Override
   public float getWeight() {
      return weight;
   }

   @Override
   public void applyEffect(Unit opener, Entity chest, int owningPlayerId) {
      Portal portal1 = new Portal();
      portal1.setPos(chest.getPosition());
      EntitySystem.getInstance().add(portal1);
      
      Portal portal2 = new Portal();
      Room startRoom = World.getInstance().getRoomAt(portal1.getX(), portal1.getY());
      List<Room> potentialEndRooms = Lists.newArrayList();
      for (Room room : World.getInstance().rooms) {
         // Excluding rooms next to the start room keeps the exit away from the chest's
         // surroundings.
         if (room != startRoom && !room.neighbours.contains(startRoom)) {
            potentialEndRooms.add(room);
         }
      }
      Room endRoom = potentialEndRooms.get(Random.rand(potentialEndRooms.size()));
      Vector2i endPos = endRoom.getRandomEmptyTile();
      portal2.setPos(endPos);
      EntitySystem.getInstance().add(portal2);
      
      // The portals are linked only after both have been added, and each points at the other so
      // the link works in both directions.
      portal1.setTarget(portal2);
      portal2.setTarget(portal1);
      
      portal1.renderAsSprite = false;
      portal2.renderAsSprite = false;
      
      Globals.gameServer.sendNewEntity(portal1);
      Globals.gameServer.sendNewEntity(portal2);
      
      OpenPortalAction action = new OpenPortalAction(opener, portal1);
      action.setOwningPlayerConnectionId(owningPlayerId);
      Globals.gameServer.sendAction(action);
      action.enact();
   }

}
