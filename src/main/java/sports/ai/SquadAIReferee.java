/*
 * Runs a referee squad's engaged turn. A unit stays engaged only while some knight is within a
 * Manhattan distance of 14; otherwise the whole squad's turn ends. While engaged, each unit's turn
 * spans three ticks: an opening penalty attempt, a move, then a final attempt. A penalty goes to
 * the nearest knight in line of sight within 6 tiles. It records the round in lastPenaltyRound and
 * sends the squad to idle in a random room for a few turns.
 */
package sports.ai;

import java.util.List;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.PenaltyType;
import sports.TeamType;
import sports.action.GivePenaltyAction;
import sports.action.MoveRequestAction;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.entities.units.GoblinRef;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;
import sports.world.World;

public class SquadAIReferee extends SquadAI {
    

    private Unit currentUnit;
    
    boolean triedOpeningAttack = false;
    

    boolean triedMove = false;
    
    /**
     * Manhattan distance beyond which the nearest knight no longer holds the referee's attention;
     * walls and obstacles are ignored.
     */
    private int loseAggroRange = 14;
    
    private int penaltyRange = 6;
    /**
     * Round of the most recent penalty, or -1 if none was recorded; SquadReferee reads it to keep
     * the squad calm for a while afterwards.
     */
    public int lastPenaltyRound = -1;
    
    private static final boolean NEW_TARGETING_SYSTEM = true;

    public SquadAIReferee(Squad squad) {
        super(squad);
    }

    @Override
    public void serverUpdate(int delta) {
        super.serverUpdate(delta);

        Unit unit = currentUnit;
        
        if (unit == null){
            unit = findUnitToTakeTurn();
            currentUnit = unit;

            // Reset flags for new unit
            triedOpeningAttack = false;
            triedMove = false;
        }
        if (unit == null){
            squad.finishedTakingUnitTurns();
            return;
        }
        
        // Use very simple heuristic for losing aggro which just looks at the distance
        // of the closest knight rather than considering obstacles.
        // TODO: If someone is knocked down or is scary tough, initiate flee.
        // TODO: drop knight at once if knocked down
        // TODO: drop knight if fleeing too long
        int closestDist = 999;
        Unit closestKnight = null;
        List<Unit> knights = EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS);
        Vector2i unitPos = unit.getPosition();
        for (Unit k : knights){
            int dist = k.getPosition().manhattanDistance(unitPos);
            if (dist < closestDist){
                closestDist = dist;
                closestKnight = k;
            }
        }
        // With no knights at all, closestDist stays 999, so this branch is taken. It marks the
        // unit finished and ends the squad's unit turns at once, even if other units have not
        // acted.
        if (closestDist > loseAggroRange){
            unit.aiTurnState = TakingTurnState.FINISHED_TAKING_TURN;
            currentUnit = null;
            squad.finishedTakingUnitTurns();
            return;
        }

        
        
        if (!triedOpeningAttack){
            triedOpeningAttack = true;
            tryAttack(unit);
            return;
        }
        
        if (!triedMove){
            tryMove(unit);
            triedMove = true;
            return;
        }
        
        tryAttack(unit);
        
        // Indicate done.
        unit.aiTurnState = TakingTurnState.FINISHED_TAKING_TURN;
        currentUnit = null;
        
        return;
    }
    

    
    private void tryAttack(Unit unit){
        if (unit.alreadyActed || 
                unit.isMarkedForDestroy() || 
                unit.isKnockedDown()){
            return;
        }
        
        // Find the closest knight in line of sight, and penalize it if within range
        List<Unit> enemies = EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS);
        Unit closestKnight = null;
        int closestDist = 999;
        Vector2i unitPos = unit.getPosition();
        // Knights out of line of sight are skipped, so a closer knight behind a wall loses to a
        // farther visible one.
        for (Unit k : enemies){                
            if (!World.getInstance().hasLineOfSight(unit.getPosition(), k.getPosition())) {
                continue;
            }
            int dist = k.getPosition().manhattanDistance(unitPos);
            if (dist < closestDist){
                closestDist = dist;
                closestKnight = k;
            }
        }
        
        // If no knight is visible, closestDist stays 999 and no penalty is given. A visible knight
        // 3 tiles east and 2 north is at distance 5 and is penalized.
        if (closestDist <= penaltyRange) {
            Globals.log(this + " doing penalty attack on " + closestKnight);
            // The cast requires the acting unit to be a GoblinRef, which is the unit type
            // SquadReferee creates.
            GivePenaltyAction action = new GivePenaltyAction((GoblinRef)unit, closestKnight, PenaltyType.random());
            Globals.gameServer.addAIAction(action);
            if (GameInfo.getInstance() != null) {
                lastPenaltyRound = GameInfo.getInstance().roundNumber;
            }

            
            // Order away for a few turns.
            // TODO: replace this with fleeing or something else.
            int roomIndex = Random.rand(World.getInstance().rooms.size());
            // Picks a room index at random and orders the squad to idle there for 2 turns plus a
            // random offset.
            squad.orderIdleInRoom(World.getInstance().rooms.get(roomIndex), 2 + Random.rand(3));
        }
        
        
        // SHOULD use items when appropriate
    }
    
    
    private void tryMove(Unit unit){

        // Unlike the attack AI, a unit that has already acted does not move, so after a successful
        // opening penalty it stays put.
        if (unit.alreadyMoved ||
                unit.alreadyActed || 
                unit.isMarkedForDestroy() || 
                unit.isKnockedDown()){
            return;
        }
        
        Log.info("Trying move");
        
        AIMoveCalculator.Move move = AIMoveCalculator.findBestMove(unit);
        if (move == null || move.travelDistance <= 0){
            return;
        }
        
        MoveRequestAction action = new MoveRequestAction(unit.entityID, move.endPosition, false);
        Globals.gameServer.addAIAction(action);
    }
}
