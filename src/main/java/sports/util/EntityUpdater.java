/*
 * Copies Kryo-tagged field values from one entity into another of the same concrete class. The
 * constructor walks every non-abstract Entity subtype in the shared Reflections index. For each
 * one it collects all fields, inherited ones included, that carry TaggedFieldSerializer.Tag, makes
 * them accessible and files them under that class. copy then looks up the field list by the
 * source's runtime class and assigns each field in turn.
 */
package sports.util;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Set;

import org.newdawn.slick.util.Log;
import org.reflections.ReflectionUtils;
import org.reflections.Reflections;

import sports.entities.Entity;

public class EntityUpdater {

    private Multimap<Class, Field> copyFieldMap = HashMultimap.create();

    public EntityUpdater() {
        Reflections reflections = CachedReflections.reflections;
        for (Class<? extends Entity> entityClass : reflections.getSubTypesOf(Entity.class)) {
            // Abstract classes are skipped because no object can have one as its runtime class,
            // and copy looks fields up by runtime class.
            if (Modifier.isAbstract(entityClass.getModifiers())) {
                continue;
            }
            Set<Field> fields = ReflectionUtils.getAllFields(entityClass,
                    ReflectionUtils.withAnnotation(TaggedFieldSerializer.Tag.class));
            for (Field field : fields) {
                field.setAccessible(true);
                copyFieldMap.put(entityClass, field);
            }
        }
    }

    public <T extends Entity> void copy(T from, T to) {
        // Fields are filed by exact runtime class, so a subclass and its parent count as a
        // mismatch; the error is logged and nothing is copied.
        if (from.getClass() != to.getClass()) {
            Log.error("From class '" + from.getClass().getSimpleName() + "' does not match To class '" + to.getClass().getSimpleName() + "'");
        } else {
            // A class with no tagged fields gets an empty collection from the multimap, not null,
            // so copy does nothing for it.
            Collection<Field> fields = copyFieldMap.get(from.getClass());
            for (Field field : fields) {
                try {
                    // This is a plain reference assignment, so an object-valued field ends up
                    // pointing to the same object in both entities.
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    Log.error("Failed to copy field", e);
                }
            }
        }
    }
}
