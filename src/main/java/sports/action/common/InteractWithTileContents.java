/*
 * Resolves what happens when a unit ends its move on a tile. Each resulting action is sent through
 * the game server and then enacted locally. processInteractions handles loose items: the unit
 * picks up those it can carry, and bounces them away instead if it is knocked down. It also
 * triggers entities flagged to activate when moved onto, and then checks for a touchdown.
 * checkForTouchdown ends the match when a standing knight or undead unit carries the ball onto its
 * own team's touchdown area.
 */
package sports.action.common;

import java.util.List;

import sports.Globals;
import sports.TeamType;
import sports.action.Action;
import sports.action.BounceBallAction;
import sports.action.PickupItemAction;
import sports.action.VictoryAction;
import sports.entities.Entity;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.math.Vector2i;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

public final class InteractWithTileContents {

   private InteractWithTileContents() { }
   
   public static void processInteractions(Unit unit, int owningConnection) {
      if (!unit.isMarkedForDestroy()) {
         List<Entity> entities = EntitySystem.getInstance().getEntitiesAt(new Vector2i(unit.getX(), unit.getY()));
         for (Entity e : entities) {
            if (e instanceof Item && e.attachToEntityID == 0 && !e.isMarkedForDestroy()) {
               if (!unit.isKnockedDown() && unit.canPickUpItems && ((Item)e).canPickup) {
                  PickupItemAction action = new PickupItemAction(unit, (Item)e);
                  action.setOwningPlayerConnectionId(owningConnection);
                  Globals.gameServer.sendAction(action);
                  action.enact();
               } else {
                  if (unit.isKnockedDown()) {    //  Bounce item
                     Item item = (Item)e;
                     BounceBallAction bounceBall = new BounceBallAction(item);
                     bounceBall.setOwningPlayerConnectionId(owningConnection);
                     Globals.gameServer.sendAction(bounceBall);
                     bounceBall.enact();
                  }
               }
            } else if (e.activateIfEndMoveOn) {
               e.onMovedOnto(unit, owningConnection);
            }
         }
         
         // This runs after the pickups, so a ball picked up on this very tile can score at once.
         checkForTouchdown(unit);
      }
   }
   
   
   public static void checkForTouchdown(Unit unit) {
      if ((unit.getTeamType() == TeamType.KNIGHTS || unit.getTeamType() == TeamType.UNDEAD) && !unit.isKnockedDown()) {
         Ball ball = unit.findItem(Ball.class);
         BlockType goalBlockType = unit.getTeamType() == TeamType.KNIGHTS ? BlockType.KNIGHT_TOUCHDOWN_AREA : BlockType.UNDEAD_TOUCHDOWN_AREA;
         if (ball != null && World.getInstance().getBlockType(unit.getX(), unit.getY()) == goalBlockType) {
            // The ball is left on the scoring tile, and the unit's turn ends, before victory is
            // announced.
            unit.dropItem(ball);
            ball.setPos(unit.getX(), unit.getY());
            unit.alreadyActed = true;
            
            // Only the server creates and sends the VictoryAction. The ball drop above runs on
            // whichever side calls this method.
            if (Globals.isServer()) {
               Action winAction = new VictoryAction(unit.getTeamType(), "TOUCHDOWN");
               Globals.gameServer.sendAction(winAction);
               winAction.enact();
            }
         }
      }
   }
}
