/*
 * Describes BookmarkEntity to ObjectBox: its name, entity id, class, property list, id property,
 * id getter and cursor factory. The static block builds one Property per field and gathers them in
 * field order. BookmarkEntityCursor copies their ids into its constants, and MyObjectBox registers
 * __INSTANCE with the store builder. Each interface method only returns one of these static
 * values.
 */
package com.galnevia.koreandrama.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class BookmarkEntity_ implements EntityInfo<BookmarkEntity> {

    public static final Property[] __ALL_PROPERTIES;
    public static final Property id;
    public static final Property dramaName;
    public static final Property dramaPoster;
    public static final Property dramaUrl;
    public static final Property lastModified;

    public static final Property __ID_PROPERTY;
    public static final BookmarkEntity_ __INSTANCE = new BookmarkEntity_();

    public static final String __DB_NAME = "BookmarkEntity";

    /**
     * Must equal the entity id given to BookmarkEntity in MyObjectBox.getModel; no code ties the
     * two together.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "BookmarkEntity";

    public static final Class<BookmarkEntity> __ENTITY_CLASS = BookmarkEntity.class;

    public static final CursorFactory<BookmarkEntity> __CURSOR_FACTORY = new BookmarkEntityCursor.Factory();

    @Internal
    static final BookmarkEntityIdGetter __ID_GETTER = new BookmarkEntityIdGetter();

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<BookmarkEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BookmarkEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BookmarkEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static {
        // The first argument is the position in __ALL_PROPERTIES and the second is the property
        // id. The ids here (1, 2, 5, 6, 4) must match those for BookmarkEntity in
        // MyObjectBox.getModel. This one also becomes __ID_PROPERTY below.
        id = new Property(0, 1, long.class, "id", true, "id");
        dramaName = new Property(1, 2, String.class, "dramaName");
        dramaPoster = new Property(2, 5, String.class, "dramaPoster");
        dramaUrl = new Property(3, 6, String.class, "dramaUrl");
        lastModified = new Property(4, 4, String.class, "lastModified");

        // Array order follows the first constructor argument, 0 through 4.
        Property[] __allProperties = new Property[]{
                id,
                dramaName,
                dramaPoster,
                dramaUrl,
                lastModified
        };
        __ALL_PROPERTIES = __allProperties;
        __ID_PROPERTY = id;
    }

    /**
     * Reads the key straight from the public field; BookmarkEntityCursor.getId goes through this.
     */
    @Internal
    static final class BookmarkEntityIdGetter implements IdGetter<BookmarkEntity> {
        @Override
        public long getId(BookmarkEntity object) {
            return object.id;
        }
    }
}
