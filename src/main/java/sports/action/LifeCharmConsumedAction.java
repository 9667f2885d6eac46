/*
 * Plays the consumption of a unit's life charm as a one-tile push in the given direction, with
 * postActionDelay set to 1500. begin plays a sound and adds the charm effect, and update keeps
 * that effect on the target's tile and draw offsets while the inherited push plays. enact removes
 * the charm from the target's inventory, then applies the push. On a client that reaches enact
 * without having run begin, enact plays the effect itself; the playedEffects flag keeps it from
 * playing twice.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.entities.Unit;
import sports.entities.effects.LifeCharmConsumedEffect;
import sports.entities.items.LifeCharm;
import sports.math.Vector2i;
import sports.world.EntitySystem;

public class LifeCharmConsumedAction extends PushedAction
{
    @TaggedFieldSerializer.Tag(10) private int targetId;
    @TaggedFieldSerializer.Tag(11) private Vector2i direction;

    @SuppressWarnings("unused")
    private LifeCharmConsumedAction()
    {
        
    }
    
    
    public LifeCharmConsumedAction(Unit target, Vector2i dir)
    {
        super(target, dir, 1);
        this.target = target;
        this.targetId = target.entityID;
        this.direction = dir;   
        this.postActionDelay = 1500;
    }

    
    private Unit target;
    private LifeCharmConsumedEffect lifeCharmConsumedEffect;
    /**
     * Set by begin so that enact does not repeat the sound and effect on the same client.
     */
    boolean playedEffects = false;
    
    @Override
    public boolean begin()
    {
        // A deserialized copy only has targetId, so the unit is fetched before the effect is
        // placed.
        target = EntitySystem.getInstance().get(targetId, Unit.class);
        
        playedEffects = true;
        Globals.gameClient.audio.playTing();
        lifeCharmConsumedEffect = new LifeCharmConsumedEffect();
        lifeCharmConsumedEffect.setPos(target.getX(), target.getY());
        EntitySystem.getInstance().addClientsideEntity(lifeCharmConsumedEffect);
        
        return super.begin();
    }

    @Override
    public boolean update(int delta)
    {
        // Relies on begin having created the effect; update must not run before begin.
        lifeCharmConsumedEffect.setPos(target.getX(), target.getY());
        lifeCharmConsumedEffect.offsetX = target.offsetX;
        lifeCharmConsumedEffect.offsetY = target.offsetY;
        
        return super.update(delta);
    }
    

    
    @Override
    public boolean isValid()
    {
        return super.isValid();
    }
    
    
    @Override
    public void enact()
    {
        // Re-fetched because enact can run on a copy where begin never ran.
        target = EntitySystem.getInstance().get(targetId, Unit.class);

        LifeCharm lifeCharm = target.findItem(LifeCharm.class);
        Globals.log("" + this + " destroying lifeCharm " + lifeCharm + " for target " + target);        
        // The charm is destroyed before the push is applied.
        target.destroyInventoryItem(lifeCharm);
        
        super.enact();
        
        if (Globals.isClient() && !playedEffects)
        {
            playedEffects = true;
            Globals.gameClient.audio.playTing();
            lifeCharmConsumedEffect = new LifeCharmConsumedEffect();
            lifeCharmConsumedEffect.setPos(target.getX(), target.getY());
            lifeCharmConsumedEffect.offsetX = target.offsetX;
            lifeCharmConsumedEffect.offsetY = target.offsetY;
            EntitySystem.getInstance().addClientsideEntity(lifeCharmConsumedEffect);
        }
    }
    
    
    
}
