// Stand-in for ObjectBox 1.x Box: puts entities through their generated Cursor and reads them back
// as new objects, filled by field name (the library is not served by any registry).
package io.objectbox;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    /** Inserts the entity when its id is 0, else replaces the record with its id. Returns the id. */
    public long put(T entity) {
        synchronized (store) {
            long id = store.cursorFor(info).put(entity);
            store.save();
            return id;
        }
    }

    /** A new object with the stored values, or null. */
    public T get(long id) {
        synchronized (store) {
            HashMap<Integer, Object> record = store.table(info).get(id);
            return record == null ? null : read(id, record);
        }
    }

    public void remove(long id) {
        synchronized (store) {
            if (store.table(info).remove(id) != null) {
                store.save();
            }
        }
    }

    public void removeAll() {
        synchronized (store) {
            store.table(info).clear();
            store.save();
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** A copy of the stored records by id, ascending, taken under the store's lock. */
    @Internal
    public TreeMap<Long, Map<Integer, Object>> records() {
        synchronized (store) {
            TreeMap<Long, Map<Integer, Object>> copy = new TreeMap<>();
            for (Map.Entry<Long, HashMap<Integer, Object>> e : store.table(info).entrySet()) {
                copy.put(e.getKey(), new HashMap<>(e.getValue()));
            }
            return copy;
        }
    }

    /** The value of a property in a record; the id property's value is the id. */
    @Internal
    public Object value(long id, Map<Integer, Object> record, Property property) {
        return property.id == info.getIdProperty().id ? (Object) id : record.get(property.id);
    }

    /** A new entity filled from a record. */
    @Internal
    public T read(long id, Map<Integer, Object> record) {
        try {
            Constructor<T> constructor = info.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property property : info.getAllProperties()) {
                Object value = value(id, record, property);
                Field field = field(info.getEntityClass(), property.name);
                Class<?> type = field.getType();
                if (value == null) {
                    if (!type.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, ((Number) value).longValue());
                } else if (type == int.class || type == Integer.class) {
                    field.set(entity, ((Number) value).intValue());
                } else {
                    field.set(entity, value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot fill " + info.getEntityClass(), e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }
}
