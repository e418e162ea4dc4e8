// Stand-in for ObjectBox 1.x BoxStoreBuilder: collects the entities and the Android context whose
// files dir holds the store's file (the library is not served by any registry).
package io.objectbox;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoxStoreBuilder {
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private File directory;

    /** The model's ids are those the entity infos give, so the bytes are not read. */
    public BoxStoreBuilder(byte[] model) {
    }

    public BoxStoreBuilder entity(EntityInfo<?> entityInfo) {
        entities.put(entityInfo.getEntityClass(), entityInfo);
        return this;
    }

    /** Keeps the store in objectbox/ under the context's getFilesDir(). */
    public BoxStoreBuilder androidContext(Object context) {
        try {
            File filesDir = (File) context.getClass().getMethod("getFilesDir").invoke(context);
            directory = new File(filesDir, "objectbox");
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not an Android context: " + context, e);
        }
        return this;
    }

    /** Without androidContext the store lives in memory only. */
    public BoxStore build() {
        return new BoxStore(directory == null ? null : new File(directory, "data.ser"), entities);
    }
}
