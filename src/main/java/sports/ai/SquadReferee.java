package sports.ai;

import java.util.List;

import org.newdawn.slick.util.Log;

import sports.TeamType;
import sports.entities.GameInfo;
import sports.entities.General;
import sports.entities.Unit;
import sports.entities.units.GoblinRef;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

/**
 * A single goblin referee squad that wanders rooms until it sees a knight, then hands out
 * penalties.
 */
public class SquadReferee extends Squad {

    protected SquadAIReferee refereeAI = new SquadAIReferee(this);

    public SquadReferee(General general) {
        super(general);
        this.numUnitsToCreate = 1;
    }

    @Override
    /**
     * Instantiate units and add them to this squad.
     */
    public void createUnits() {
        if (getAssignedRoom() == null) {
            // No room to spawn in
            return;
        }

        World w = World.getInstance();
        Room spawnRoom = getAssignedRoom();
        for (int i = 0; i < numUnitsToCreate; i++) {
            Unit u = new GoblinRef();

            // TODO: find unoccupied and reachable spot in spawn room
            Vector2i pos = spawnRoom.getRandomWalkableTile(false);
            u.setPos(pos.x, pos.y);
            this.addUnit(u);

            EntitySystem.getInstance().add(u);
        }
    }

    /**
     * Choose the appropriate behavior for this squad.
     */
    public SquadAI chooseAI() {
        if (isAggro()) {
            return refereeAI;
        } else {
            return roomWanderingAI;
        }
    }

    @Override
    /**
     * Stay calm for a few rounds after a penalty; otherwise become aggro when
     * a knight is seen.
     */
    public void updateAggro() {
        // Without GameInfo, the round counts as 0.
        int currentRound = 0;
        if (GameInfo.getInstance() != null) {
            currentRound = GameInfo.getInstance().roundNumber;
        }
        if (refereeAI.lastPenaltyRound != -1) {
            // Cooldown after a penalty or knock-down: a value of 10 keeps the squad calm through
            // round 15, and it can aggro again in round 16.
            if (currentRound - refereeAI.lastPenaltyRound < 6) {
                // Aggro is actively cleared, which switches chooseAI back to room wandering.
                setAggro(false);
                return;
            }

        }

        List<Unit> knights = EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS);

        // TODO: use sight (or maybe some other sense?) to determine
        for (Unit u : units) {
            // Stops as soon as any unit has triggered aggro.
            if (isAggro()) {
                // Already aggroed, can't get any more aggroed!
                return;
            }
            Vector2i origin = u.getPosition();
            for (Unit k : knights) {
                
                float dist = origin.distancef(new Vector2i(k.getX(), k.getY()));
                
                if (dist <= u.getSightRadius()){
                    Log.info("Squad " + this + " is now aggro! ***********");
                    setAggro(true);
                    break;
                }
                
                // Also get aggro on knights in line of sight a bit beyond the sight radius
                if (World.getInstance().hasLineOfSight(origin, k.getPosition()) &&
                        dist <= u.getSightRadius() + 3){
                    Log.info("Squad " + this + " is now aggro! ***********");
                    setAggro(true);
                    break;
                }
            }

        }

    }
    
    /**
     * After being knocked down, record it like a penalty round and send the
     * squad away to idle in a random room for a few turns.
     */
    public void onKnockedDown(Unit u) {
        // Without GameInfo a knock-down records nothing and sends no idle order.
        if (GameInfo.getInstance() != null) {
            refereeAI.lastPenaltyRound = GameInfo.getInstance().roundNumber;
            
            int roomIndex = Random.rand(World.getInstance().rooms.size());
            // Same random room and 2-or-more-turn idle order as after a penalty.
            orderIdleInRoom(World.getInstance().rooms.get(roomIndex), 2 + Random.rand(3));

        }
    }
}
