/*
 * Contract for chest outcomes: each has a selection weight and applies itself to an opener and
 * chest.
 */
package sports.action.openChestEffects;

import sports.entities.Entity;
import sports.entities.Unit;

public interface Effect {
   public float getWeight();
   public void applyEffect(Unit opener, Entity chest, int owningPlayerId);
}
