/*
 * A chest effect that creates an item of a configured class on the opener's tile and sends it to
 * clients. The opener then picks it up through a PickupItemAction, which is sent and then enacted
 * locally.
 */
package sports.action.openChestEffects;

import sports.Globals;
import sports.action.PickupItemAction;
import sports.entities.Entity;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.items.LifeCharm;
import sports.world.EntitySystem;

public class GiveLoot implements Effect {
   
   Class<? extends Item> itemClass;
   
   float weight;
   
   public GiveLoot(Class<? extends Item> itemClass, float weight) {
      this.itemClass = itemClass;
      this.weight = weight;
   }
   
   
   /**
    * Uses the class's no-argument constructor. If that throws, a LifeCharm is returned instead, so
    * the caller always gets an item.
    */
   public Item newItem() {
      try {
         return itemClass.newInstance();
      } catch (Exception e) {
         e.printStackTrace();
         return new LifeCharm();
      }
   }


   @Override
   public float getWeight() {
      return weight;
   }


   @Override
   public void applyEffect(Unit opener, Entity chest, int owningPlayerId) {
      Item item = newItem();
      item.renderAsSprite = false;
      item.setPos(opener.getX(), opener.getY());
      EntitySystem.getInstance().add(item);
      // The item is sent before the pickup action that refers to it.
      Globals.gameServer.sendNewEntity(item);
      
      PickupItemAction action = new PickupItemAction(opener, item);
      action.setOwningPlayerConnectionId(owningPlayerId);
      Globals.gameServer.sendAction(action);
      action.enact();
   }
}
