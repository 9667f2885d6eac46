/*
 * Plays out and applies a unit's straight-line charge to a fixed end tile. The constructor walks
 * the path once and decides what happens on each tile: a block, a brutality, a life charm burst, a
 * knockdown or a smashed wall. Each outcome is stored as a sub-action keyed by its tile, and these
 * outcomes plus the end tile form the serialized state. During playback, begin resolves the
 * charger and starts the first tile's sub-action, then update moves the unit one tile at a time,
 * starting each tile's sub-action a step ahead and ticking the running ones until all finish.
 * enact skips the animation and applies the end state and every sub-action directly.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.newdawn.slick.Color;

import sports.AnimationType;
import sports.Globals;
import sports.TeamType;
import sports.action.common.InteractWithTileContents;
import sports.entities.Unit;
import sports.entities.effects.RunSmokeEffect;
import sports.entities.effects.TrailEffect;
import sports.entities.items.Brawlserker;
import sports.entities.items.LifeCharm;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

public class ChargeAction extends AbstractAction {
    /**
     * Only the tagged fields are written by Kryo's TaggedFieldSerializer, so the rolls made in the
     * constructor travel with the action; the untagged fields below are rebuilt locally during
     * playback.
     */
    @TaggedFieldSerializer.Tag(0) private int chargerId;
    @TaggedFieldSerializer.Tag(1) private Vector2i endPos = new Vector2i();
    /**
     * Keyed by the tile where the sub-action happens; the constructor puts at most one entry per
     * tile.
     */
    @TaggedFieldSerializer.Tag(2) private Map<Vector2i, Action> subActions = Maps.newHashMap();
    /**
     * Set only by the brutality and knockdown outcomes, never by a block, a life charm burst or a
     * smashed wall.
     */
    @TaggedFieldSerializer.Tag(3) private boolean successfulCharge; // this is used to enable the Brawlserker effect
    
    /**
     * The constructor sets this directly, and begin and moveCameraToAction resolve it from
     * chargerId; a deserialized instance has it null until one of those runs, and enact relies on
     * it.
     */
    private Unit unit;
    private Vector2i dir = new Vector2i();
    private Vector2i originalLocation = new Vector2i();
    /**
     * Milliseconds the charger waits in place before moving; update counts it down by delta.
     */
    private int preChargeDelay = 220;
    private boolean createdCircleEffect;
    private TrailEffect trail;
    private int totalTimePassed = 0;
    /**
     * At 6 tiles per second, a 50 ms frame adds 0.3 to stepProgess, so a tile is crossed roughly
     * every 167 ms.
     */
    private static final float MOVE_RATE = 6; // blocks per second

    /**
     * Fraction of the current tile already crossed; it is below 1 after each movement pass and is
     * used to offset the drawn unit.
     */
    private float stepProgess = 0;
    private int stepsTaken = 0;
    private boolean movedCameraToShowAction = false;
    /**
     * Sub-actions whose begin returned false; stepSubactions updates them each frame and drops
     * those whose update returns true.
     */
    private List<Action> runningInnerActions = Lists.newArrayList();
    
    private ChargeAction() { }
    
    public ChargeAction(Unit charger, Vector2i endPos) {
        this.unit = charger;
        this.chargerId = charger.entityID;
        this.endPos.set(endPos);
        this.dir.set(endPos);
        this.dir.sub(charger.getPosition());
        this.dir.normalise();
        
        // Work out what happens on each tile along the charge path
        Vector2i pos = charger.getPosition();
        // The walk starts on the charger's own tile and stops before endPos, so endPos gets only
        // the wall test after the loop. ChargeRequestAction picks an endPos with no unit on it.
        // endPos must lie on a straight line from the charger for the repeated steps of dir to
        // reach it.
        while (!pos.equals(endPos)) {
            Unit enemy = EntitySystem.getInstance().getUnitAt(pos);
            
            if (enemy != null && enemy.getTeamType() != charger.getTeamType()) {                
                // Roll against a pool of tackle + distance + block; rolling under the enemy's block means a block
                int dist = enemy.getPosition().manhattanDistance(unit.getPosition());
                int tackleStrength = unit.getTackle() + dist;
                int totalPool = tackleStrength + enemy.getBlock();
                int result = Random.rand(totalPool);
                if (result < enemy.getBlock() && !enemy.isKnockedDown()) {
                    Action a = new BlockedAction(enemy, new Vector2i(0, 0));
                    a.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
                    subActions.put(pos, a);                        
                }
                else {
                    // Did we score a brutality effect?
                    float brutalityChance = Globals.getBrutalityChance(charger, enemy, this);
                    if (Random.randf() < brutalityChance) {                        
                        // Gotta do the life charm check first!
                        LifeCharm charm = enemy.findItem(LifeCharm.class);
                        if (charm != null) {
                            // blow up the life charm instead
                            Vector2i dir = new Vector2i(this.dir);
                            if (dir.manhattanSize() > 1) {
                                // Pick one axis of the diagonal at random
                                if (Random.randf() < 0.5f) {
                                    dir.x = 0;
                                }
                                else {
                                    dir.y = 0;
                                }
                            }
                            LifeCharmConsumedAction action = new LifeCharmConsumedAction(enemy, dir);
                            action.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
                            subActions.put(pos, action);
                        }
                        else {
                            BrutalityAction a = new BrutalityAction(unit, enemy);
                            a.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
                            subActions.put(pos, a);
                            successfulCharge = true;
                        }
                    }
                    else {
                        Action a = new KnockDownAction(enemy, Direction.fromDelta(dir.x, dir.y).reverse(), 0, 1);
                        a.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
                        subActions.put(pos, a);
                        successfulCharge = true;
                    }
                }
            }
            else if (!World.getInstance().getBlockType(pos).walkable) {
                Action a = new DestroyBlockAction(pos);
                a.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
                subActions.put(pos, a);
            }
            
            pos = Vector2i.add(pos, dir);
        }
        
        // endPos can still be unwalkable when ChargeRequestAction stopped on a wall after reaching
        // its wall limit, so it gets its own DestroyBlockAction.
        if (!World.getInstance().getBlockType(endPos).walkable) {
            Action a = new DestroyBlockAction(endPos);
            a.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
            subActions.put(endPos, a);
        }
    }

    @Override
    public boolean begin() {
        // Re-resolve the charger by id so the action also works on an instance received over the
        // network, then recompute dir from the charger's current tile.
        unit = EntitySystem.getInstance().get(this.chargerId, Unit.class);
        originalLocation.set(unit.getX(), unit.getY());
        
        updateUnitFacing();
        
        dir.set(endPos);
        dir.sub(unit.getPosition()).normalise();
        
        unit.setAnimation(AnimationType.CHARGING);
        
        // Sub-actions begin one tile ahead of the charger: here for the first tile, and in update
        // for the tile after each new position. Any sub-action not finished by its begin keeps
        // running.
        Vector2i next = unit.getPosition().add(dir);
        if (subActions.containsKey(next)) {
            if (!subActions.get(next).begin()) {
                runningInnerActions.add(subActions.get(next));
            }
        }
        
        // Always false, because the charge needs update calls to finish.
        return false;
    }
    
    private void updateUnitFacing() {
        int dx = endPos.x - unit.getX();
        int dy = endPos.y - unit.getY();
        unit.direction = Direction.fromDelta(dx, dy);
    }

    @Override
    public boolean update(int delta) {
        // Once on endPos the charger only waits for running sub-actions, and the action finishes
        // when none remain.
        if (unit.getPosition().equals(endPos)) {
            Globals.log("Finishing up inner actions");

            // finishing up our charge, sticking around to pick up inner actions!
            stepSubactions(delta);
            return runningInnerActions.isEmpty();
        }
        
        // The windup lasts until preChargeDelay reaches zero or below. The frame that crosses zero
        // falls through and counts its full delta toward movement.
        if (preChargeDelay > 0) { 
            if (!createdCircleEffect) {
                World.getInstance().canPlayerSee(unit.getX(), unit.getY());
                createdCircleEffect = true;
            }
            preChargeDelay -= delta;
            if (preChargeDelay > 0) {
                return false;
            }
            
            // The sound, trail and shout are created only when the local player can see the
            // charger's starting tile.
            boolean visible = World.getInstance().canPlayerSee(unit.getX(), unit.getY());
            if (visible) {
                Globals.gameClient.audio.playChargeBurst();
                
                trail = new TrailEffect(unit);
                EntitySystem.getInstance().addClientsideEntity(trail);
                
                String text = "Charge!";
                
                // Knights get one of four lines with chance 0.25 each, "Charge!" being kept above
                // 0.75; any other team gets one of three lines in roughly equal thirds.
                float f = Random.randf();
                if (unit.getTeamType() == TeamType.KNIGHTS) {
                    if (f < 0.25f)
                        text = "For the King!";
                    else if (f < 0.5f)
                        text = "Have at you!";
                    else if (f < 0.75f)
                        text = "Oh yeah!";
                    
                }
                else {
                    if (f < 0.33f)
                        text = "Grrrrr!";
                    else if (f < 0.66f)
                        text = "You're mine!";
                    else 
                        text = "You die!";
                }
                
                Globals.gameClient.gui.floatingText.addText(unit, true,
                        1200,
                        new Color(255, 255, 255, 255),
                        0, -40, text);
            }
        }

        totalTimePassed += delta;

        float moveRate = MOVE_RATE;
        // delta is in milliseconds, so this adds the tiles crossed in this frame; for example, 40
        // ms at 6 tiles per second adds 0.24.
        stepProgess += delta * moveRate / 1000;
        
        Vector2i nextStep = unit.getPosition().add(dir);

        // On a client, a charge the player can see on neither the current nor the next tile is
        // sped up to one tile per frame. A visible charge moves the camera once to the next tile,
        // if the action asks for that.
        if (Globals.isClient()) {
            boolean visible = 
                    World.getInstance().canPlayerSee(unit.getX(), unit.getY()) ||
                    World.getInstance().canPlayerSee(nextStep.x, nextStep.y);
            if (!visible) {
                // play out the whole thing :)
                stepProgess = 1;
            }
            else if (!movedCameraToShowAction && shouldMoveCameraToAction()) {
                Globals.gameClient.camera.teleportTo(nextStep.x, nextStep.y);
                movedCameraToShowAction = true;
            }
        }
        
        // Each whole unit of progress moves the charger one tile, so a long frame can cover
        // several tiles in a single update.
        while (stepProgess >= 1) {
            stepProgess -= 1;
            Vector2i nextPos = unit.getPosition().add(dir);
            unit.setPos(nextPos.x, nextPos.y);
            
            // Churn the grass into mud where the charger runs
            BlockType bt = World.getInstance().getBlockType(nextPos.x, nextPos.y);
            if (bt == BlockType.DUNGEON_GRASS ||
                    bt == BlockType.DUNGEON_GRASS_YARD_LINE ||
                    bt == BlockType.DUNGEON_GRASS_YARD_LINE_NUMBER) {
                World.getInstance().setBlockType(nextPos.x, nextPos.y, BlockType.DUNGEON_MUD);
            }

            // Start the sub-action one tile ahead, so a block, hit or wall break plays while the
            // charger is next to it.
            Vector2i upcomingPos = Vector2i.add(nextPos, dir);
            if (subActions.containsKey(upcomingPos)) {
                Globals.log("Starting inner action at " + upcomingPos);
                if (Globals.isClient()) {
                    if (World.getInstance().canPlayerSee(unit.getX(), unit.getY()))
                    Globals.gameClient.playSlowMotion(1000);
                }

                if (!subActions.get(upcomingPos).begin()) {
                    Globals.log("Adding to running inner actions");
                    runningInnerActions.add(subActions.get(upcomingPos));
                }
            }
            
            // Arriving at endPos clears the draw offset and stops the trail. The method then
            // returns at once, so leftover progress cannot move the charger past endPos; later
            // calls take the early branch at the top.
            if (unit.getPosition().equals(endPos)) {
                unit.offsetX = 0;
                unit.offsetY = 0;
                if (trail != null)
                    trail.trailing = false;
                unit.setAnimation(AnimationType.STILL);
                
                stepSubactions(delta);
                
                return runningInnerActions.isEmpty(); // don't finish until we've done anything on the last movement square!
            }
            updateUnitFacing();
            
            if (Globals.isClient()) {
                float pitch = 1;
                // Footstep pitch stays at 1 for the first four steps, then rises: stepsTaken 4
                // gives 1.18 and 5 gives 1.36.
                if (stepsTaken > 3)
                    pitch += (stepsTaken - 3) * .18f;
                stepsTaken++;

                if (World.getInstance().canPlayerSee(unit.getX(), unit.getY())) {
                    Globals.gameClient.audio.playFootstep(pitch);

                    int dx = dir.x;
                    int dy = dir.y;
                    RunSmokeEffect smoke = new RunSmokeEffect();
                    smoke.setPos(unit.getX(), unit.getY());
                    smoke.offsetX = dx * .5f;
                    smoke.offsetY = dy * .5f;
                    smoke.direction = unit.direction;
                    EntitySystem.getInstance().addClientsideEntity(smoke);
                }
            }
        }
        
        // Draw the charger part of the way to the next tile; for example, a stepProgess of 0.5
        // puts it half a tile along dir.
        unit.offsetX = stepProgess * dir.x;
        unit.offsetY = stepProgess * dir.y;
     
        stepSubactions(delta);
        
        return false;
    }

    private void stepSubactions(int delta) {
        // Removal goes through the iterator so that finished actions can be dropped while looping.
        Iterator<Action> actionIter = runningInnerActions.iterator();
        while (actionIter.hasNext()) {
            Action a = actionIter.next();
            if (a.update(delta)) {
                actionIter.remove();
            }
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void enact() {
        // Applies the outcome without animation: the charger is placed on endPos and marked as
        // having moved and acted.
        unit.setPos(endPos);
        unit.alreadyActed = true;
        unit.alreadyMoved = true;
        
        
        // Sub-actions are enacted in HashMap order, not in path order.
        for (Action a : subActions.values()) {
            a.enact();
        }

        // The Brawlserker reset happens only after a brutality or knockdown, and it is enacted
        // directly here.
        if (successfulCharge && unit.findItem(Brawlserker.class) != null) {
            Globals.log("ChargeAction resetting movement for brawler " + unit);
            BrawlserkerResetMovementAction action = new BrawlserkerResetMovementAction(unit);
            action.setOwningPlayerConnectionId(getOwningPlayerConnectionId());
            action.enact();
        }

        // Tile interactions at the end position are processed only on the server.
        if (Globals.isServer()) {
            InteractWithTileContents.processInteractions(unit, getOwningPlayerConnectionId());
        }
    }
    
    @Override
    public void moveCameraToAction() {
        // Resolved by id here as well; if the charger no longer exists, the camera stays where it
        // is.
        unit = EntitySystem.getInstance().get(this.chargerId, Unit.class);
        
        if (unit == null)
            return;
        
        if (World.getInstance().canPlayerSee(endPos.x, endPos.y)) {
            // Show where the charge ends
            Globals.gameClient.camera.teleportTo(endPos.x, endPos.y);
            // Setting this flag stops update from moving the camera again during playback.
            movedCameraToShowAction = true;
        }
    }
}
