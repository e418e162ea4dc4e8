// Stand-in for ObjectBox 1.x BoxStore: a plain-Java object store. Records are kept per entity as
// (id -> (model property id -> value)) and written after each change to one file,
// objectbox/data.ser under the Android context's files dir (the library is not served by any
// registry).
package io.objectbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BoxStore {
    private final File file;
    private final Map<Class<?>, EntityInfo<?>> entities;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    /** Entity name -> id -> (property id -> value). */
    private HashMap<String, TreeMap<Long, HashMap<Integer, Object>>> data = new HashMap<>();
    /** Entity name -> the last id given out. */
    private HashMap<String, Long> lastIds = new HashMap<>();
    private long lastHandle;

    @SuppressWarnings("unchecked")
    BoxStore(File file, Map<Class<?>, EntityInfo<?>> entities) {
        this.file = file;
        this.entities = entities;
        if (file != null && file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                data = (HashMap<String, TreeMap<Long, HashMap<Integer, Object>>>) in.readObject();
                lastIds = (HashMap<String, Long>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Cannot read " + file, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
            if (info == null) {
                throw new IllegalArgumentException(entityClass + " is not a known entity");
            }
            box = new Box<>(this, info);
            boxes.put(entityClass, box);
        }
        return box;
    }

    synchronized <T> Cursor<T> cursorFor(EntityInfo<T> info) {
        return info.getCursorFactory().createCursor(new Transaction(this), ++lastHandle, this);
    }

    /** The records of an entity, by id. Callers hold the store's lock. */
    synchronized TreeMap<Long, HashMap<Integer, Object>> table(EntityInfo<?> info) {
        TreeMap<Long, HashMap<Integer, Object>> table = data.get(info.getDbName());
        if (table == null) {
            table = new TreeMap<>();
            data.put(info.getDbName(), table);
        }
        return table;
    }

    /** Stores a record under id, or under the next free id if id is 0, and returns the id. */
    synchronized long write(EntityInfo<?> info, long id, HashMap<Integer, Object> record) {
        Long last = lastIds.get(info.getDbName());
        long lastId = last == null ? 0 : last;
        if (id == 0) {
            id = lastId + 1;
        }
        lastIds.put(info.getDbName(), Math.max(id, lastId));
        table(info).put(id, record);
        return id;
    }

    synchronized void save() {
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
            out.writeObject(lastIds);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
    }
}
