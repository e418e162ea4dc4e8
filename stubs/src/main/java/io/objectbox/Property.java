// Stand-in for ObjectBox 1.x Property: one stored field of an entity (the library is not served by any registry).
package io.objectbox;

public class Property {
    public final int ordinal;
    /** The model's property id, the key the values are stored under. */
    public final int id;
    public final Class<?> type;
    /** The entity class's field name. */
    public final String name;
    public final boolean isId;
    public final String dbName;

    public Property(int ordinal, int id, Class<?> type, String name) {
        this(ordinal, id, type, name, false, name);
    }

    public Property(int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this.ordinal = ordinal;
        this.id = id;
        this.type = type;
        this.name = name;
        this.isId = isId;
        this.dbName = dbName;
    }
}
