package sports.ai;

import java.util.List;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.TeamType;
import sports.action.SpawnVisionGiverAction;
import sports.entities.General;
import sports.entities.Unit;
import sports.entities.units.Necromancer;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

/**
 * A single-necromancer squad that guards the goal until aggroed and then summons skeletons.
 */
public class SquadNecromancer extends Squad {
    
    protected SquadAISummoner summonerAI = new SquadAISummoner(this);
    private boolean spawnedVisionGiver = false;
    
    public SquadNecromancer(General general) {
        super(general);
        this.numUnitsToCreate = 1;
    }

    @Override
    /** Instantiate units and add them to this squad. */
    public void createUnits(){
        if (getAssignedRoom() == null){
            // No room to spawn in
            return;
        }
            
        World w = World.getInstance();
        Room spawnRoom = getAssignedRoom();
        for (int i= 0; i < numUnitsToCreate; i++){
            Unit u = new Necromancer();

            // TODO: find unoccupied and reachable spot in spawn room
            Vector2i pos = spawnRoom.getRandomWalkableTile(false);
            u.setPos(pos.x, pos.y);
            this.addUnit(u);
            
            EntitySystem.getInstance().add(u);
        }
    }

    /** Choose the appropriate behavior for this squad. */
    public SquadAI chooseAI(){
        
        // guardGoalAI is inherited from Squad.
        if (isAggro()){
            return summonerAI;
        } else {
            return guardGoalAI;
        }       
    }

    @Override
    public void orderGuardGoal() {
        super.orderGuardGoal();
        // Keeps the summoner's flee moves tied to the same room the squad guards.
        summonerAI.stayInRoom = getAssignedRoom();
    }
   
    
    @Override
    public void serverUpdate(int delta) {
        super.serverUpdate(delta);
        
    }
    
    @Override
    /** Become aggro when a knight is within sight radius of a unit, or, by
     *  chance, when a knight is standing in the penultimate room.
     */
    public void updateAggro(){
        
        // Aggro is only ever turned on here, never off.
        if (isAggro()){
            // Already aggroed, can't get any more aggroed!
            return;
        }
        
        Room penultimateRoom = World.getInstance().getPenultimateRoom();
        List<Unit> knights = EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS);

        // TODO: use sight (or maybe some other sense?) to determine
        for (Unit u: units){
            Vector2i origin = u.getPosition();
            for (Unit k : knights){
                
                // Euclidean distance to the knight, compared against this unit's sight radius.
                float dist = origin.distancef(new Vector2i(k.getX(), k.getY()));  
                
                if (dist <= u.getSightRadius()){
                    Log.info("Squad " + this + " is now aggro! ***********");
                    setAggro(true);
                    // This break only leaves the knight loop. Repeat setAggro calls do not spawn
                    // vision givers twice.
                    break;
                }
                
                Room r = World.getInstance().getRoomAt(k.getX(), k.getY());
                // 0.25 is the default when no difficulty mode is set.
                float necroWakeUpEarlyChance = .25f;
                if (Globals.gameServer.getDifficultyMode() != null){
                    necroWakeUpEarlyChance = Globals.gameServer.getDifficultyMode().getNecromancerWakeUpEarlyChance();
                }

                if (r != null && r == penultimateRoom){
                    
                    // Rolled once per unit and knight pair, so each knight standing in the
                    // penultimate room adds its own chance per update.
                    if (Random.randf() < necroWakeUpEarlyChance){
                        Log.info("Squad " + this + " is now aggro due to penultimate room! ***********");
                        setAggro(true);

                    }
                }
            }
            
        }
        
    }
    
    @Override
    public void setAggro(boolean aggro) {
        // Spawn vision givers here
        if (aggro && !spawnedVisionGiver) {
            // Vision givers are spawned only on the first switch to aggro. Each action is both
            // sent and queued as an AI action.
            for (Unit u : units) {
                SpawnVisionGiverAction action = new SpawnVisionGiverAction(u);
                Globals.gameServer.sendAction(action);
                Globals.gameServer.addAIAction(action);
            }
            spawnedVisionGiver = true;
        }
        
        // Called after spawning so the squad becomes aggro even if it spawned nothing.
        super.setAggro(aggro);
    }
}
