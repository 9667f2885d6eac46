/*
 * Fires force projectiles from a caster at up to five enemy units inside a diamond of the given
 * radius around a target tile. On the server, findEnemies collects the enemies and prepares one
 * follow-up action per enemy tile: a LifeCharmConsumedAction if the enemy carries a LifeCharm,
 * otherwise a BrutalityAction. These sub-actions travel as a tagged field. On the client, update
 * launches one projectile every 500 ms and begins a target's sub-action when its projectile raises
 * a flag. The action finishes when every projectile and started sub-action is done. enact applies
 * every prepared sub-action directly, with no projectiles.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sports.Globals;
import sports.client.CameraShake;
import sports.entities.Unit;
import sports.entities.effects.ForceProjectileEffect;
import sports.entities.items.LifeCharm;
import sports.math.DiamondIterator;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;

public class WandOfForceAction extends AbstractAction {

   @TaggedFieldSerializer.Tag(10) private int casterId;
   @TaggedFieldSerializer.Tag(11) private Vector2i targetPos;
   @TaggedFieldSerializer.Tag(12) private int radius;
   
   /**
    * This list is not a tagged field, so it is rebuilt by findEnemies both at construction and in
    * begin.
    */
   List<Unit> enemies = Lists.newArrayList();
   
   List<ForceProjectileEffect> effects = Lists.newArrayList();
   int effectInterval = 500;
   /**
    * Starts at 1 so the first projectile launches on the first update with a positive delta. After
    * that it is reset to effectInterval.
    */
   int nextEffectTime = 1;
   /**
    * Set to the enemy count in begin and counted down. It is decremented before it is used as an
    * index, so enemies are shot from the end of the list back to the start.
    */
   int effectsLeft = 0;
   
   /**
    * Keyed by each enemy's tile at the time of findEnemies. update looks an action up by the
    * projectile target's position at that moment.
    */
   @TaggedFieldSerializer.Tag(13) Map<Vector2i, Action> subActions = Maps.newHashMap();
   
   private List<Action> runningInnerActions = Lists.newArrayList();


   private WandOfForceAction() { }
  
   
   public WandOfForceAction(Unit caster, Vector2i pos, int radius) {
      this.casterId = caster.entityID;
      this.targetPos = pos;
      this.radius = radius;
      postActionDelay = 600;
      
      // On the server this fills subActions during construction, so they exist before the action
      // is sent or enacted.
      findEnemies();
   }

   @Override
   public boolean begin() {
      // On the client this only rebuilds the enemy list. subActions comes from the serialized
      // data.
      findEnemies();
      effectsLeft = enemies.size();
      return false;
   }

   private void findEnemies() {
      enemies.clear();
      Unit caster = EntitySystem.getInstance().get(casterId, Unit.class);
      // Enemies are kept in the order the iterator yields tiles, from distance 0 out to radius.
      for (Vector2i pos : DiamondIterator.iterate(targetPos, 0, radius)) {
         Unit u = EntitySystem.getInstance().getUnitAt(pos);
         if (u != null && !u.isMarkedForDestroy() && u.getTeamType() != caster.getTeamType()) {
            enemies.add(u);
            
            if (Globals.isServer()) {
               LifeCharm charm = u.findItem(LifeCharm.class);
               if (charm != null) {
                  Vector2i dir = u.getPosition().sub(caster.getPosition()).normalise();
                  // This keeps the push to one step on a single axis, chosen at random. For
                  // example, (2,1) becomes (0,1) or (1,0).
                  if (dir.manhattanSize() > 1) {
                     if (Random.randf() < 0.5f) {
                        dir.x = 0;
                     } else {
                        dir.y = 0;
                     }
                  }
                  LifeCharmConsumedAction action = new LifeCharmConsumedAction(u, dir);
                  action.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
                  subActions.put(pos, action);
               } else {
                  Action a = new BrutalityAction(caster, u);
                  a.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
                  subActions.put(pos, a);
               }
            }
            
            // The cap is checked after an enemy is added, so the fifth enemy still gets its
            // sub-action before the loop stops.
            if (enemies.size() >= 5) {
               break;
            }
         }
      }
      
   }


   @Override
   public boolean update(int delta) {
      // Running sub-actions are stepped before new ones are begun, so a sub-action started this
      // frame gets its first update on the next frame.
      stepSubactions(delta);
      
      for (ForceProjectileEffect effect : effects) {
         // The flag is cleared at once so each projectile begins its sub-action only one time.
         if (effect.doBlockAction) {
            effect.doBlockAction = false;
            Action action = subActions.get(effect.target.getPosition());
            action.begin();
            runningInnerActions.add(action);
         }
      }
      
      if (effectsLeft > 0) {
         if (nextEffectTime > 0) {
            nextEffectTime -= delta;
            if (nextEffectTime <= 0) {
               nextEffectTime = effectInterval;
               effectsLeft--;

               // With three enemies, effectsLeft drops from 3 to 2 on the first tick and
               // enemies.get(2) is shot. Index 1 follows 500 ms later, then index 0.
               if (enemies.size() > effectsLeft) {
                  Unit caster = EntitySystem.getInstance().get(casterId, Unit.class);
                  Unit u = enemies.get(effectsLeft);
                  if (caster != null && u != null) {
                     Globals.log(this + " Creating effect to shoot at " + u);
                     ForceProjectileEffect effect = new ForceProjectileEffect(caster, u, 2000);
                     EntitySystem.getInstance().addClientsideEntity(effect);
                     effect.initParticleSystem();
                     effects.add(effect);
                     
                     Globals.gameClient.audio.playFireStart();
                     
                     CameraShake c = new CameraShake();
                     c.doFireStartShake();
                     Globals.gameClient.camera.addCameraShake(c);

                     Globals.gameClient.camera.playScreenFlash(192, 192, 255, 255, 10);
                  }
               }
            }
         }
         return false;
      } else {
         // Once every projectile has been launched, the action waits for all of them to finish and
         // for every started sub-action to report done.
         for (ForceProjectileEffect effect : effects) {
            if (!effect.effectFinished) {
               return false;
            }
         }
         return runningInnerActions.isEmpty();
      }
   }
   
   
   private void stepSubactions(int delta) {
      for (Iterator<Action> actionIter = runningInnerActions.iterator(); actionIter.hasNext(); ) {
         Action a = actionIter.next();
         if (a.update(delta)) {
            actionIter.remove();
         }
      }
   }
   
   
   @Override
   public boolean isValid() {
      Unit caster = EntitySystem.getInstance().get(casterId, Unit.class);
      return caster != null;
   }


   @Override
   public void enact() {
      // Applies each outcome without the projectile sequence, using whatever sub-actions this
      // instance holds.
      for (Action a : subActions.values()) {
         a.enact();
      }
   }
   
   
   @Override
   public String toString() {
      return "WandOfForceAction(caster = " + EntitySystem.getInstance().get(casterId) + ", targetPos = " + targetPos + ")";
   }

}
