package sports.ai;

import org.newdawn.slick.util.Log;

import sports.entities.Unit;
import sports.math.Vector2i;
import sports.world.Room;
import sports.world.World;

/** The simplest AI behavior (just walk units towards the squad's assigned room).
 */
public class SquadAIRoomWandering extends SquadAI {

    
    public SquadAIRoomWandering(Squad squad) {
        super(squad);
    }
    
    
    @Override
    public void serverUpdate(int delta) {
        super.serverUpdate(delta);

        
        // Just walk towards the assigned room.  If already in the room, 
        // don't move.
        Unit unitToTakeTurn = findUnitToTakeTurn();
        // Null means every unit in the squad has taken its turn.
        if (unitToTakeTurn == null){
            // All units have taken turns
            squad.finishedTakingUnitTurns();
            return;
        }
        
        // The turn is marked finished whether or not the unit moved, so a unit that cannot path
        // never stalls the squad.
        World w = World.getInstance();
        Room r = w.getRoomAt(unitToTakeTurn.getX(), unitToTakeTurn.getY());
        

        // If we are not in our assigned room, try to path towards it
        if (squad.getAssignedRoom() != null && squad.getAssignedRoom() != r) {
            
            // A fresh random target is chosen on each turn.
            Vector2i tile = squad.getAssignedRoom().getRandomWalkableTile(false);
            if (tile != null) {
                squad.moveUnitTowards(unitToTakeTurn, tile);
            } else {
                Log.info("not moving unit " + unitToTakeTurn + " as assignedRoom=" +squad.getAssignedRoom() + " has no walkable tile");
            }
        } else {
            // Reached when the unit is already in the room or the squad has no assigned room.
            Log.info("not moving unit " + unitToTakeTurn + " as assignedRoom=" +squad.getAssignedRoom() + " current room = " + r);
        }
        
        // Indicate done.
        unitToTakeTurn.aiTurnState = TakingTurnState.FINISHED_TAKING_TURN;        
    }
}
