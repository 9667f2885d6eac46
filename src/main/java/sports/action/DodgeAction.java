/*
 * Animates a unit's dodge: begin resolves the unit and plays a swoosh, then update jolts its draw
 * offsets through three timed steps before zeroing them. enact changes nothing, and the camera is
 * not moved for this action.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.world.EntitySystem;

/**
 * This action is applied to a unit when they start a dodge.
 */
public class DodgeAction extends AbstractAction {
    @TaggedFieldSerializer.Tag(10) private int targetId;
    private Unit target;
    
    /**
     * The four arrays are indexed by step and must have the same length. Each frame within a step
     * adds that step's offsets, so the size of the jolt depends on frame rate.
     */
    private static final int[] TIMES = {50, 75, 45};
    private static final float[] OFFSET_X = {.2f, -.4f, .3f};
    private static final float[] OFFSET_Y = {-.3f, .1f, .2f};
    private static final float[] OFFSET_Z = {.1f, 0.f, .4f};
    
    private int stepTime;
    private int step;
    
    private DodgeAction() {
        
    }
    
    public DodgeAction(Unit target) {
        this.target = target;
        targetId = target.entityID;
        // Without GameInfo, the inherited postActionDelay is left as it is.
        if (GameInfo.getInstance() != null) {
            if (GameInfo.getInstance().currentTeamTurn == target.getTeamType()) {
                // Dodging on our own turn, so do no delay
                postActionDelay = 0;
            }
            else {
                // Dodging on the opposing team's turn, allow them some time to view post action
                postActionDelay = 400;
            }
        }
    }

    @Override
    public boolean begin() {
        target = EntitySystem.getInstance().get(targetId, Unit.class);
        
        Globals.gameClient.audio.playSwoosh();
        step = 0;
        stepTime = 0;
        return false;
    }

    @Override
    public boolean update(int delta) {
        stepTime += delta;
        // A step ends once its time is exceeded, and the remainder carries over. With 20 ms
        // frames, step 0 ends on the third frame and leaves 10 ms toward step 1's 75.
        if (stepTime > TIMES[step]) {
            stepTime -= TIMES[step];
            step++;
            if (step >= TIMES.length) {
                target.offsetX = 0;
                target.offsetY = 0;
                target.offsetZ = 0;
                return true;
            }
        }
        
        target.offsetX += OFFSET_X[step];
        target.offsetY += OFFSET_Y[step];
        target.offsetZ += OFFSET_Z[step];
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void enact() {
        // nothing to do
    }
    
    @Override
    public boolean shouldMoveCameraToAction() {
        return false;
    }

}
