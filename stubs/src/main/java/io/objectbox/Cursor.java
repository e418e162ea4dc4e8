// Stand-in for ObjectBox 1.x Cursor: the base of the generated *Cursor classes. Their put() hands
// the entity's values to the collect methods, which gather one record and write it into the
// plain-Java BoxStore (the library is not served by any registry).
package io.objectbox;

import java.util.HashMap;

public abstract class Cursor<T> {
    /** The collect call starts a new record. */
    public static final int PUT_FLAG_FIRST = 1;
    /** The collect call ends the record: it is stored and its id returned. */
    public static final int PUT_FLAG_COMPLETE = 2;

    protected final Transaction tx;
    /** Handle the generated code passes back to the collect methods. */
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;

    private HashMap<Integer, Object> record = new HashMap<>();

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
    }

    public abstract long getId(T entity);

    /** Stores the entity and returns its id. */
    public abstract long put(T entity);

    /** Four String slots. A slot whose property id is 0 is skipped. */
    protected long collect400000(long cursor, long keyId, int flags,
                                 int idStr1, String str1, int idStr2, String str2,
                                 int idStr3, String str3, int idStr4, String str4) {
        begin(flags);
        add(idStr1, str1);
        add(idStr2, str2);
        add(idStr3, str3);
        add(idStr4, str4);
        return end(keyId, flags);
    }

    /** Three String, one byte[], three long, three int, one float and one double slot. */
    protected long collect313311(long cursor, long keyId, int flags,
                                 int idStr1, String str1, int idStr2, String str2, int idStr3, String str3,
                                 int idBytes, byte[] bytes,
                                 int idLong1, long long1, int idLong2, long long2, int idLong3, long long3,
                                 int idInt1, int int1, int idInt2, int int2, int idInt3, int int3,
                                 int idFloat, float float1, int idDouble, double double1) {
        begin(flags);
        add(idStr1, str1);
        add(idStr2, str2);
        add(idStr3, str3);
        add(idBytes, bytes);
        add(idLong1, long1);
        add(idLong2, long2);
        add(idLong3, long3);
        add(idInt1, int1);
        add(idInt2, int2);
        add(idInt3, int3);
        add(idFloat, float1);
        add(idDouble, double1);
        return end(keyId, flags);
    }

    private void begin(int flags) {
        if ((flags & PUT_FLAG_FIRST) != 0) {
            record = new HashMap<>();
        }
    }

    private void add(int propertyId, Object value) {
        if (propertyId != 0) {
            record.put(propertyId, value);
        }
    }

    private long end(long keyId, int flags) {
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return keyId;
        }
        HashMap<Integer, Object> complete = record;
        record = new HashMap<>();
        return boxStoreForEntities.write(entityInfo, keyId, complete);
    }
}
