/*
 * Knocks a unit over as part of a push. The constructor records the target's id and how many turns
 * it stays down. begin plays hit sounds and, the first time only and only if the player can see
 * the target's tile, adds a cut effect, slow motion, a camera shake and a red screen flash. update
 * tips the unit over while the inherited push plays back. enact applies the knock-down and the
 * push, then makes the unit drop any ball it carries: on the server that becomes a broadcast
 * bounce action, and on a client it plays fumble feedback.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.client.CameraShake;
import sports.entities.Unit;
import sports.entities.effects.CutEffect;
import sports.entities.items.Ball;
import sports.math.Direction;
import sports.world.EntitySystem;
import sports.world.World;

public class KnockDownAction extends PushedAction
{
    /**
     * Only the id and turn count are serialized; the Unit reference is looked up again from
     * targetId wherever it is needed.
     */
    @TaggedFieldSerializer.Tag(10) private int targetId;
    @TaggedFieldSerializer.Tag(11) private int knockedDownTurns;

    
    @SuppressWarnings("unused")
    private KnockDownAction()
    {
        
    }
    
    
    public KnockDownAction(Unit target, Direction fromDirection, int distance, int knockedDownTurns)
    {
        // The push vector is the reverse of the side the blow comes from, so a hit from one side
        // shoves the target toward the opposite side by distance tiles.
        super (target, fromDirection.reverse().getVector(), distance);
        // Setting the reference here lets the constructing side call enact straight away without
        // begin having run.
        this.target = target;
        targetId = target.entityID;
        this.knockedDownTurns = knockedDownTurns;
        Globals.log("KnockDownAction target = " + target);
    }

    
    private static final int ANIM_TIME = 200;
    private int totalTime = 0;
    private Unit target;
    /**
     * Guards against the hit effects playing twice if begin is called again.
     */
    private boolean createdHitEffect;

    @Override
    public boolean begin()
    {
        super.begin();
        
        // A deserialized copy only carries targetId, so the unit must be fetched before it is
        // used.
        target = EntitySystem.getInstance().get(targetId, Unit.class);
        
        Globals.gameClient.audio.playBump();
        Globals.gameClient.audio.playHit();
        
        if (!createdHitEffect)
        {
            boolean visible = World.getInstance().canPlayerSee(target.getX(), target.getY());
            if (visible)
            {
                CutEffect effect = new CutEffect();
                effect.setPos(target.getX(), target.getY());
                effect.offsetX = -0.4f;
                effect.offsetY = -0.4f;
                effect.setRenderPriority(1);
                effect.direction = target.direction;
                EntitySystem.getInstance().addClientsideEntity(effect);
                
                Globals.gameClient.playSlowMotion(150);
                
                CameraShake c = new CameraShake();
                c.doHitShake();
                Globals.gameClient.camera.addCameraShake(c);
                
                Globals.gameClient.camera.playScreenFlash(255, 0, 0, 255, 10);
            }

            createdHitEffect = true;
        }
        
        return false;
    }

    @Override
    public boolean update(int delta)
    {
        boolean pushedComplete = super.update(delta);
        
        totalTime += delta;
        if (totalTime >= ANIM_TIME)
        {
            // Once the 200 ms tilt is done the pose is pinned flat, but the action still only
            // finishes when the parent's push update reports completion.
            target.offsetZ = 0f;
            target.rotation = -90f;
            
            return pushedComplete;
        }
        // Tilt grows linearly while the hop follows half a sine wave. For example, at totalTime
        // 100 the rotation is -45 and offsetZ is 0.5·sin(π/2) = 0.5, the peak of the hop.
        target.rotation = -90 * totalTime / (float)ANIM_TIME;
        target.offsetZ = 0.5f * (float)Math.sin(Math.PI * (float)totalTime/ANIM_TIME);        
        return false;
    }
    

    
    @Override
    public boolean isValid()
    {
        // The local lookup shadows the field; the action stays valid only while the target entity
        // still exists.
        Unit target = EntitySystem.getInstance().get(targetId, Unit.class);
        return target != null;
    }
    
    
    @Override
    public void enact()
    {
        // Puts the unit flat at once, since enact does not run the tilt animation.
        target.setKnockedDown(knockedDownTurns);        
        target.rotation = -90f;
        
        super.enact();
        
        // A ball is only dropped after the knock-down and push have been applied, so it is dropped
        // at the unit's pushed position.
        Ball ball = target.findItem(Ball.class);
        if (ball != null)
        {
            Globals.log("KnockDownAction target " + target + " is carrying ball " + ball + " so starting BounceBallAction");
            target.dropItem(ball);
            // The server sends the bounce to all players and also enacts it locally so its own
            // state matches; clients only give fumble feedback here.
            if (Globals.isServer())
            {
                BounceBallAction bounceAction = new BounceBallAction(ball);
                bounceAction.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
                Globals.gameServer.sendAction(bounceAction);
                bounceAction.enact();
            }
            else
            {
                Globals.gameClient.audio.playFumbleJingle();
                Globals.gameClient.gui.playFumbleAnim();
            }
        }        
    }
}
