/*
 * Moves a unit along a path of tiles and animates the walk. The constructor copies the path and
 * stores its last tile as the destination, or the unit's own tile if the path is empty. enact
 * jumps the unit straight to that destination and marks it as moved. begin and update play the
 * walk instead: progress builds at a speed that ramps up over the first 500 ms, and each whole
 * tile of progress takes the next tile off the path and puts the unit on it. The leftover fraction
 * becomes the unit's draw offset toward the following tile. Charging moves pause first and then
 * burst out with a trail and a shout, while steps the player cannot see finish at once.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.common.collect.Lists;

import java.util.List;

import org.newdawn.slick.Color;

import sports.AnimationType;
import sports.Globals;
import sports.TeamType;
import sports.entities.Unit;
import sports.entities.effects.RunSmokeEffect;
import sports.entities.effects.TrailEffect;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;
import sports.world.World;

public class MoveAction extends AbstractAction
{
    @TaggedFieldSerializer.Tag(0) private int entityId;
    /**
     * update consumes this list with remove(0), which is why the constructor copies the caller's
     * path.
     */
    @TaggedFieldSerializer.Tag(1) private List<Vector2i> movePath;
    @TaggedFieldSerializer.Tag(2) public boolean charging = false;    // Whether the unit should play the charging anim
    
    
    private Unit unit;
    /**
     * Not serialized, so begin recomputes it from movePath on a receiving copy.
     */
    Vector2i finalLocation = new Vector2i();

    @SuppressWarnings("unused")
    private MoveAction()
    {
        
    }
    
    public MoveAction(Unit unit, List<Vector2i> path)
    {
        this.unit = unit;
        this.entityId = unit.entityID;
        this.movePath = Lists.newArrayList(path); // this list gets destructively modified
        
        if (path.isEmpty())
        {
            finalLocation.set(unit.getX(), unit.getY());
        }
        else
        {
            finalLocation.set(path.get(path.size() - 1));
        }
    }

    /**
     * Fraction of the current tile step covered; after the step loop in update it is always below
     * 1.
     */
    private float stepProgess = 0;
    public int totalTimePassed = 0;
    public int stepsTaken = 0;
    Vector2i originalLocation = new Vector2i();
    boolean movedCameraToShowAction = false;
    /**
     * Milliseconds a charging unit waits in place before it starts moving.
     */
    int preChargeDelay = 220;
    boolean createdCircleEffect;
    TrailEffect trail;
    
    @Override
    public boolean begin()
    {
        unit = EntitySystem.getInstance().get(entityId, Unit.class);
        originalLocation.set(unit.getX(), unit.getY());
        
        updateUnitFacing();
        if (movePath.isEmpty())
        {
            finalLocation.set(unit.getX(), unit.getY());
        }
        else
        {
            finalLocation.set(movePath.get(movePath.size() - 1));
        }
        
        unit.setAnimation(charging ? AnimationType.CHARGING : AnimationType.RUNNING);
        return false;
    }
    
    private static final float MOVE_RATE = 6;   // tiles per second
    
    @Override
    public boolean update(int delta)
    {
        if (charging && preChargeDelay > 0)
        {
            if (!createdCircleEffect) 
            {
                World.getInstance().canPlayerSee(unit.getX(), unit.getY());
                createdCircleEffect = true;
            }
            preChargeDelay -= delta;
            
            // The frame that uses up the delay falls through and also starts moving, with its
            // whole delta counted.
            if (preChargeDelay > 0) return false;
            
            boolean visible = World.getInstance().canPlayerSee(unit.getX(), unit.getY());
            if (visible)
            {
                Globals.gameClient.audio.playChargeBurst();
                trail = new TrailEffect(unit);
                EntitySystem.getInstance().addClientsideEntity(trail);
                
                String text = "Charge!";
                float f = Random.randf();
                if (unit.getTeamType() == TeamType.KNIGHTS)
                {
                    if (f < 0.33f) text = "For the King!";
                    else if (f < 0.66f) text = "Have at you!";
                }
                else
                {
                    if (f < 0.33f) text = "Grrrrr!";
                    else if (f < 0.66f) text = "You're mine!";
                    else text = "You die!";
                }

                Globals.gameClient.gui.floatingText.addText(unit, true, 1200, new Color(255,255,255,255), 0, -40, text);
            }
        }
        
        totalTimePassed += delta;
        
        float moveRate = MOVE_RATE;
        // Walks ease in over 500 ms: rate = 6·(sin((t/500 − 1)·0.375π) + 1). At t = 0 this gives
        // about 0.46 tiles/s, at t = 250 about 2.67, and from t = 500 the full 6. Charges skip the
        // ramp.
        float rampProgress = totalTimePassed/500f;
        if (rampProgress < 1f && !charging)
        {
            rampProgress *= Math.PI * 0.375f;
            rampProgress -= Math.PI * 0.375f;
            moveRate *= (Math.sin(rampProgress) + 1);
        }
        
        
        // For example, a 16 ms frame at 6 tiles/s adds 0.096 of a tile.
        stepProgess += delta * moveRate / 1000f;
        
        // update expects at least one tile left in movePath.
        Vector2i nextStep = movePath.get(0);

        if (Globals.isClient())
        {
            boolean visible = World.getInstance().canPlayerSee(unit.getX(), unit.getY()) ||
                              World.getInstance().canPlayerSee(nextStep.x, nextStep.y);
            if (!visible)
            {
                // When neither the current tile nor the next one is visible, a whole step is
                // forced each update, so hidden moves play out quickly.
                stepProgess = 1.0f;
            }
            else if (!movedCameraToShowAction)
            {
                if (shouldMoveCameraToAction())
                {
                    Globals.gameClient.camera.teleportTo(nextStep.x, nextStep.y);
                    movedCameraToShowAction = true;
                }                
            }
        }
        
        // A loop rather than an if, so one long frame can cover several tiles; progress of 2.3
        // moves two tiles and keeps 0.3.
        while (stepProgess >= 1.0f)
        {
            stepProgess -= 1.0f;
            
            // take the first step in the path, move the unit to here
            Vector2i nextPos = movePath.remove(0);
            unit.setPos(nextPos.x, nextPos.y);
            
            if (movePath.isEmpty())
            {
                // end of the path, we're done!
                unit.offsetX = 0f;
                unit.offsetY = 0f;
                // Stops the charge trail from following the unit once it arrives.
                if (trail != null) trail.trailing = false;
                unit.setAnimation(AnimationType.STILL);
                return true;
            }
            
            updateUnitFacing();               
            
            if (Globals.isClient())
            {
                float pitch = 1.0f;
                // Footstep pitch rises after the fourth step. When stepsTaken is 5, the pitch is 1
                // + 2·0.18 = 1.36.
                if (stepsTaken > 3)
                {
                    pitch += (stepsTaken-3) * 0.18f;
                }
                stepsTaken += 1;
                
                boolean visible = World.getInstance().canPlayerSee(unit.getX(), unit.getY());
                if (visible)
                {
                    Globals.gameClient.audio.playFootstep(pitch);
                    
                    // The smoke is shifted half a tile toward the next tile on the path.
                    int dx = movePath.get(0).x - unit.getX();
                    int dy = movePath.get(0).y - unit.getY();
                    
                    RunSmokeEffect smoke = new RunSmokeEffect();
                    smoke.setPos(unit.getX(), unit.getY());
                    smoke.offsetX = dx * 0.5f;
                    smoke.offsetY = dy * 0.5f;
                    smoke.direction = unit.direction;
                    EntitySystem.getInstance().addClientsideEntity(smoke);
                }
            }
        }
        
        // not hit the end yet, so mid animation!
        unit.offsetX = stepProgess * (movePath.get(0).x - unit.getX());
        unit.offsetY = stepProgess * (movePath.get(0).y - unit.getY());
        
        return false;
                
    }
    
    
    /**
     * Faces the unit toward the next path tile; it does nothing once the path is empty.
     */
    private void updateUnitFacing()
    {
        if (movePath.isEmpty()) return;
        
        int dx = movePath.get(0).x - unit.getX();
        int dy = movePath.get(0).y - unit.getY();
                
        unit.direction = Direction.fromDelta(dx, dy);    
    }
    
    
    
    @Override
    public boolean isValid()
    {
        return true;
    }
    
    
    
    @Override
    public void enact()
    {
        unit = EntitySystem.getInstance().get(entityId, Unit.class);
        // Jumps straight to the destination, so the result does not depend on the walk animation
        // having run.
        unit.setPos(finalLocation.x, finalLocation.y);  
        unit.alreadyMoved = true;
    }
    
    
    @Override
    public void moveCameraToAction()
    {
        // Scrolls to the end of the remaining path over 500. It also sets movedCameraToShowAction,
        // so update will not teleport the camera as well.
        unit = EntitySystem.getInstance().get(entityId, Unit.class);
        if (unit == null || movePath.isEmpty()) return;
        
        Vector2i end = movePath.get(movePath.size() - 1);
        
        if (World.getInstance().canPlayerSee(end.x, end.y))
        {
            Globals.gameClient.camera.scrollTo(end.x, end.y, 500);
            movedCameraToShowAction = true;
        }
    }
    
}
