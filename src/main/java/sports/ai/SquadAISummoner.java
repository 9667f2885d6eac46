/*
 * Plays a summoner's turn in a single tick. If any knight can reach the unit within that knight's
 * own move distance, the unit first tries to flee. It then summons skeletons onto the best-scoring
 * open tiles within 8 tiles, rated by how close enemies are and whether the tile is in the
 * knights' touchdown area. The first call that gets past the readiness checks places up to three
 * skeletons on distinct tiles; later calls place one. stayInRoom starts null, is set by
 * SquadNecromancer.orderGuardGoal and is passed to the flee-move search.
 */
package sports.ai;

import com.google.common.collect.Lists;

import java.util.List;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.TeamType;
import sports.action.MoveRequestAction;
import sports.action.ProjectileEffectAction;
import sports.action.SummonSkeletonAction;
import sports.entities.Unit;
import sports.math.DiamondIterator;
import sports.math.Vector2i;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

public class SquadAISummoner extends SquadAI {
    

    private Unit currentUnit;
    private Squad summonedUnitsSquad = null;
    public Room stayInRoom;
    /**
     * True until the first tryAttack that gets past the readiness checks; that call summons three
     * times instead of once.
     */
    boolean initialSummon = true;
    
    public SquadAISummoner(Squad squad) {
        super(squad);
    }

    @Override
    public void serverUpdate(int delta) {
        super.serverUpdate(delta);

        Unit unit = currentUnit;
        
        if (unit == null){
            unit = findUnitToTakeTurn();
            currentUnit = unit;
        }
        
        if (unit == null){
            squad.finishedTakingUnitTurns();
            return;
        }
        
        // If a knight can easily come into melee range of this unit, then it 
        // should try to flee.
        List<Unit> knights = EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS);
        
        boolean vulnerable = false;
        Vector2i unitPos = unit.getPosition();
        for (Unit k : knights){
            int dist = k.getPosition().manhattanDistance(unitPos);
            // A knight is a threat when its Manhattan distance is within its move distance, for
            // example 4 tiles away with a move of 5.
            if (dist <= k.getMoveDistance()){
                vulnerable = true;
                break;
            }
        }
        // Fleeing must come before the summon, since tryMove refuses to move a unit that has
        // already acted.
        if (vulnerable && !unit.alreadyMoved) {
            tryMove(unit);
        }
        
        // Then, try to do an attack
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
        
        List<Vector2i> previousSpots = Lists.newArrayList();
        
        int numSummons = initialSummon ? 3 : 1;
        for (int i = 0; i < numSummons; i++) {
            int summonRange = 8;

            // TODO: make this a little more dangerous?
            Vector2i targetPos = new Vector2i(0, 0);
            // -1 is below any real score, since scores start at 0. The first unblocked, unused
            // tile therefore always beats it, and the value stays -1 only if no such tile exists.
            float targetRating = -1;

            List<Unit> enemies = EntitySystem.getInstance().getUnitsOnTeam(unit.getTeamType().enemyTeam());
            
            for (Vector2i pos : DiamondIterator.iterate(unit.getPosition(), 1,
                    summonRange)) {
                
                // Blocked tiles are skipped, so a summon only lands on a tile the world reports as
                // open.
                if (World.getInstance().isBlocked(pos.x, pos.y)) {
                    continue;
                }
                
                float score = 0;
                // reward nearby enemies
                int bonusRange = 6;
                for (Unit e : enemies) {
                    int dist = e.getPosition().manhattanDistance(pos);

                    if (dist <= bonusRange) {
                        // Each enemy within 6 adds 6 minus its distance: an enemy 2 away adds 4,
                        // and one 6 away adds 0. A tile in the touchdown area then gets 5 more.
                        score += bonusRange - dist;

                    }
                }
                
                if (World.getInstance().getBlockType(pos) == BlockType.KNIGHT_TOUCHDOWN_AREA) {
                    score += 5;
                }
        
                // TODO: if we have already summoned around here too much, penalize it.
                if (score > targetRating) {
                    // The strict comparison keeps the earliest tile among equal scores. Tiles
                    // taken by earlier summons in this call are rejected, so each skeleton gets a
                    // different tile.
                    boolean alreadyUsedThisSpot = false;
                    for (Vector2i previous : previousSpots) {
                        if (previous.x == pos.x && previous.y == pos.y) {
                            alreadyUsedThisSpot = true;
                            break;
                        }

                    }
                    if (!alreadyUsedThisSpot) {
                        targetPos = pos;
                        targetRating = score;
                    }
                }

            }

            if (targetRating != -1) {
                spawnSkeleton(unit, targetPos);
                previousSpots.add(targetPos);
            }
            
        }
        initialSummon = false;
        
        // SHOULD use items when appropriate
    }
    
    
    private void spawnSkeleton(Unit caster, Vector2i targetPos) {

        // The projectile is not owned by any player connection
        ProjectileEffectAction projectile = new ProjectileEffectAction(caster.entityID, targetPos);
        // -1 marks the projectile as owned by no player connection; the projectile is queued
        // before the summon action.
        projectile.setOwningPlayerConnectionId(-1);
        Globals.gameServer.addAIAction(projectile);
        
        // Then spawn the skeleton
        SummonSkeletonAction action = new SummonSkeletonAction(targetPos);
        Globals.gameServer.addAIAction(action);
    }
    
    private void tryMove(Unit unit){

        if (unit.alreadyMoved || unit.alreadyActed || 
                unit.isMarkedForDestroy() || 
                unit.isKnockedDown()){
            return;
        }
        
        Log.info("Summoner trying move");
        AIMoveCalculator.Move move = AIMoveCalculator.findBestFleeMove(unit, stayInRoom);
        if (move == null || move.travelDistance <= 0){
            return;
        }
        
        MoveRequestAction action = new MoveRequestAction(unit.entityID, move.endPosition, false);
        Globals.gameServer.addAIAction(action);
    }
}
