/*
 * Sends each unit of a guarding squad either back to the squad's assigned room or toward a guard
 * post, handling one whole unit per server tick. Guard posts are kept per unit in guardData, keyed
 * by entity ID, and chosen once. The first unit to ask claims an open tile beside the knights'
 * goal. Later units get a random walkable tile in the assigned room.
 */
package sports.ai;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.newdawn.slick.util.Log;

import sports.TeamType;
import sports.entities.Goal;
import sports.entities.Unit;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

public class SquadAIGuardGoal extends SquadAI {
    

    class GuardData {
        int unitEntityID;
        Vector2i guardPos;

        boolean guardingGoalSquare;
    }
    
    /**
     * Filled lazily by getGuardData and never cleared here, so a unit keeps its post for as long
     * as this AI object lives.
     */
    private Map<Integer, GuardData> guardData = Maps.newHashMap();
    
    
    
    public SquadAIGuardGoal(Squad squad) {
        super(squad);
    }

    @Override
    public void serverUpdate(int delta) {
        super.serverUpdate(delta);

        
        Unit unit = findUnitToTakeTurn();
        if (unit == null){
            squad.finishedTakingUnitTurns();
            return;
        }
        
        World w = World.getInstance();
        Room r = w.getRoomAt(unit.getX(), unit.getY());
        
        // If we are not in our assigned room, try to path towards it
        if (squad.getAssignedRoom() != null && squad.getAssignedRoom() != r) {
            
            Vector2i tile = squad.getAssignedRoom().getRandomWalkableTile(false);
            if (tile != null) {
                squad.moveUnitTowards(unit, tile);
            } else {
                Log.info("not moving unit " + unit + " as assignedRoom=" +squad.getAssignedRoom() + " has no walkable tile");
            }
        } else {
            // In the assigned room, or no room is set: head for this unit's cached guard post.
            Vector2i guardSpot = findGuardSpot(unit);
            if (guardSpot != null) {
                squad.moveUnitTowards(unit, guardSpot);
            }
        }
        
        // Indicate done.
        unit.aiTurnState = TakingTurnState.FINISHED_TAKING_TURN;
    }
    
    GuardData getGuardData(Unit u){
        if (!guardData.containsKey(u.entityID)){
            GuardData data = new GuardData();
            data.unitEntityID = u.entityID;
            guardData.put(u.entityID, data);
        }
                
        return guardData.get(u.entityID);
    }
    
    boolean isAnyoneGuardingTheGoalSquare(){
        for (GuardData g : guardData.values()){
            if (g.guardingGoalSquare){
                return true;
            }
        }
        return false;
    }
    

    Goal getGoal(){
        return EntitySystem.getInstance().getGoal(TeamType.KNIGHTS);
    }
    
    
    Vector2i findGuardSpot(Unit u){
        GuardData gd = getGuardData(u);
        
        // Strategy is to call dibs on spots near the goal if no one is 
        // guarding the goal square.  Otherwise go back to the room assigned to
        // this squad.
        if (gd.guardPos == null){
        
            // Only one unit may hold the goal square; a unit that claimed it keeps the flag in
            // guardData, so every later unit falls through to a room tile.
            if (!isAnyoneGuardingTheGoalSquare()){
                Vector2i goalPos = getGoal().getPosition();
                Vector2i chosenPos = null;
                
                // Check each neighbor tile of the goal square.
                List<Direction> directions = Lists.newArrayList();
                directions.add(Direction.SOUTH);
                directions.add(Direction.WEST);
                directions.add(Direction.EAST);
                directions.add(Direction.NORTH);
                
                // Takes the first unblocked neighbor in the order south, west, east, north. For
                // example, with the south tile blocked and the west one open, the post is the goal
                // position plus the west vector.
                for (Direction d : directions){
                    Vector2i pos = d.getVector().add(goalPos);
                    if (!World.getInstance().isBlocked(pos.x, pos.y)){
                        chosenPos = new Vector2i(pos);
                        break;
                    }
                }
                if (chosenPos != null){
                    gd.guardPos = chosenPos;
                    gd.guardingGoalSquare = true;
                    return gd.guardPos;
                }
            }
            
            // Used when the goal square is taken or all four neighbors are blocked. If this
            // returns null, guardPos stays null and the choice is made again on the unit's next
            // turn.
            gd.guardPos = squad.getAssignedRoom().getRandomWalkableTile(false);
            gd.guardingGoalSquare = false;
            return gd.guardPos;
        }
        
        return gd.guardPos;
    }
}
