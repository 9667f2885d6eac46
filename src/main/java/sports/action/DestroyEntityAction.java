/*
 * Removes one entity, named by id, by calling its destroyEntity in enact. isValid rejects ids that
 * no longer resolve, and begin and update finish at once with nothing to show.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.entities.Entity;
import sports.world.EntitySystem;

/**
 * Destroys an Entity.
 */
public class DestroyEntityAction extends AbstractAction {
    @TaggedFieldSerializer.Tag(0) private int entityId;
    
    public DestroyEntityAction() { }

    public DestroyEntityAction(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public boolean begin() {
        return true;
    }

    @Override
    public boolean update(int delta) {
        return true;
    }

    @Override
    public void enact() {
        // enact expects isValid to have passed, because a missing entity is not checked again
        // here.
        Entity entity = EntitySystem.getInstance().get(entityId);
        Globals.log("DestroyEntityAction destroying entity " + entity);
        entity.destroyEntity();
    }

    @Override
    public boolean isValid() {
        Entity entity = EntitySystem.getInstance().get(entityId);
        if (entity == null) {
            Globals.log("DestroyEntityAction called with invalid entityId " + entityId);
            return false;
        }
        return true;
    }

}
