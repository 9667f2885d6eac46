/*
 * Drives an aggressive squad one unit at a time, spreading each unit's turn over three server
 * ticks: an opening attack, then a move, then a closing attack, after which the unit is marked
 * finished. currentUnit and the two flags carry progress between ticks, so a unit keeps its place
 * until its third tick. When no unit is found to act, the squad is told its unit turns are over.
 */
package sports.ai;

import java.util.List;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.action.InteractRequestAction;
import sports.action.MoveRequestAction;
import sports.entities.Unit;
import sports.random.Random;

public class SquadAIAttack extends SquadAI {
    

    /**
     * Unit whose turn is in progress across ticks; null means the next call picks a fresh unit and
     * clears both flags.
     */
    private Unit currentUnit;
    
    boolean triedOpeningAttack = false;
    

    boolean triedMove = false;

    
    public SquadAIAttack(Squad squad) {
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
        
        // Third tick: a second attack chance, which can land if the move brought the unit next to
        // an enemy, then the unit is released.
        tryAttack(unit);
        
        // Indicate done.
        unit.aiTurnState = TakingTurnState.FINISHED_TAKING_TURN;
        currentUnit = null;
    }
    
    private void tryAttack(Unit unit){
        if (unit.alreadyActed || 
                unit.isMarkedForDestroy() || 
                unit.isKnockedDown()){
            return;
        }
        
        Log.info("Trying attack");

        
        // First, check for adjacent enemies
        List<Unit> enemies = unit.getAdjacentEnemies();
       
        if (enemies.size() > 0){
            // Random.rand with the list size is used as the index, picking one of the adjacent
            // enemies at random.
            Unit enemy = enemies.get(Random.rand(enemies.size()));
            InteractRequestAction action = new InteractRequestAction(unit.entityID, enemy.entityID);
            Globals.gameServer.addAIAction(action);
        }

        
        // TODO: consider using items when appropriate?
    }
    
    
    private void tryMove(Unit unit){

        if (unit.alreadyMoved || 
                unit.isMarkedForDestroy() ||
                unit.isKnockedDown()){
            return;
        }
        
        Log.info("Trying move");
        
        AIMoveCalculator.Move move = AIMoveCalculator.findBestMove(unit);
        // A null move or zero travel distance means staying put, so no request is queued.
        if (move == null || move.travelDistance <= 0){
            return;
        }

        MoveRequestAction action = new MoveRequestAction(unit.entityID, move.endPosition, false);
        Globals.gameServer.addAIAction(action);
    }
}
