/*
 * Changes which player owns a unit. On the server, enact looks up the unit and the player by their
 * ids and sets the owner. On the client, begin does the same. If the unit already had a different
 * owner whose id is nonzero, begin first places an ownership-change particle effect on the unit,
 * tinted with the color for the given connection id, and adds a 500 ms delay after the action.
 * isValid requires both entities to exist, and begin and enact look them up again without checking
 * for null.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.entities.Player;
import sports.entities.Unit;
import sports.entities.effects.UnitChangedOwnerEffect;
import sports.world.EntitySystem;

public class UnitSetPlayerOwnerAction extends AbstractAction {

   @TaggedFieldSerializer.Tag(0) public int unitId;
   @TaggedFieldSerializer.Tag(1) public int playerId;
   @TaggedFieldSerializer.Tag(2) public int playerConnectionId;

   
   @Override
   public boolean begin() {
      Log.info("UnitSetPlayerOwnerAction");

      if (Globals.isClient()) {
         Unit unit = EntitySystem.getInstance().get(unitId, Unit.class);
         Player player = EntitySystem.getInstance().get(playerId, Player.class);
         // No effect plays when the owner stays the same or when the unit's current owner id is 0.
         if (unit.getPlayerOwnerEntityID() != playerId && unit.getPlayerOwnerEntityID() != 0) {
            UnitChangedOwnerEffect effect = new UnitChangedOwnerEffect(Globals.connectionIDToColor(playerConnectionId));
            effect.setPos(unit.getX(), unit.getY());
            EntitySystem.getInstance().addClientsideEntity(effect);
            effect.initParticleSystem();
            // The delay applies only when the effect is shown, which gives the particles time to
            // play before the next action.
            postActionDelay = 500;
         }
         
         unit.setPlayerOwner(player);
      }
      
      return false;
   }

   @Override
   public boolean update(int delta) {
      return true;
   }

   @Override
   public boolean isValid() {
      Unit unit = EntitySystem.getInstance().get(unitId, Unit.class);
      Player player = EntitySystem.getInstance().get(playerId, Player.class);
      return unit != null && player != null;
   }

   @Override
   public void enact() {
      if (!Globals.isClient()) {
         Unit unit = EntitySystem.getInstance().get(unitId, Unit.class);
         Player player = EntitySystem.getInstance().get(playerId, Player.class);
         unit.setPlayerOwner(player);
      }
   }

}
