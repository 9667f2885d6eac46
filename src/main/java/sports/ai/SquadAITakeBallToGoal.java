package sports.ai;

import java.util.List;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.action.InteractRequestAction;
import sports.action.MoveRequestAction;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.random.Random;

/** An AI that takes the ball to the goal.
 */
public class SquadAITakeBallToGoal extends SquadAI {
    

    private Unit currentUnit;
    
    boolean triedOpeningAttack = false;
    
 
    boolean triedMove = false;
    
    public SquadAITakeBallToGoal(Squad squad) {
        super(squad);
    }

    @Override
    public void serverUpdate(int delta) {
        super.serverUpdate(delta);
        
        
        // currentUnit survives across updates, so each update performs only one phase for the same
        // unit.
        Unit unit = currentUnit;
        
        if (unit == null){
            unit = findUnitToTakeTurn();
            currentUnit = unit;
            
            // Reset flags for new unit
            triedOpeningAttack = false;
            triedMove = false;
        }
        // No unit left to act means the squad's turn is over.
        if (unit == null){
            squad.finishedTakingUnitTurns();
            return;
        }
        
        // Do a tick of it, only one type of action per tick
        
        // The first time we might try to attack once
        if (!triedOpeningAttack){
            triedOpeningAttack = true;
            tryAttack(unit);
            return;
        }
        
        // The second time we might try to move once
        if (!triedMove){
            tryMove(unit);
            triedMove = true;
            return;
        }
        
        // Now we get to try and attack more!
        tryAttack(unit);
        
        
        // Indicate done.
        unit.aiTurnState = TakingTurnState.FINISHED_TAKING_TURN;
        // Clearing this makes the next update pick a new unit and reset both flags.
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
        
        // TODO: consider using items when appropriate
        
        if (enemies.size() > 0){
            
            // Pick a random adjacent enemy
            Unit enemy = enemies.get(Random.rand(enemies.size()));
            
            InteractRequestAction action = new InteractRequestAction(unit.entityID, enemy.entityID);
            Globals.gameServer.addAIAction(action);
        }
        
        
    }
    
    
    // Strategy - just move as far towards the goal as we can.
    // Really, we just want to move as far towards the goal as we can,
    // without getting more vulnerable to attack I think.
    private void tryMove(Unit unit){

        // Unlike the referee, a unit that already acted may still move.
        if (unit.alreadyMoved || 
                unit.isMarkedForDestroy() ||
                unit.isKnockedDown()){
            return;
        }


        Log.info("Trying move");
        
        AIMoveCalculator.Move move = null;
        // If we have the ball, then cool, we have new goal and thats take ball 
        // into goal!  Just execute movement for now but will need to pathplan.
        // Another time...       
        
        if (unit.findItem(Ball.class) != null) {
            // Carrying the ball switches to the ball-specific move calculation.
            move = AIMoveCalculator.findBestMoveWithBall(unit);
        } else {
            move = AIMoveCalculator.findBestMove(unit);
        }
        
        // A null or zero-length move queues nothing.
        if (move == null || move.travelDistance <= 0){
            return;
        }

        
        MoveRequestAction action = new MoveRequestAction(unit.entityID, move.endPosition, false);
        Globals.gameServer.addAIAction(action);

    }
}
