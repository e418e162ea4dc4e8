/*
 * Describes BookmarkEntity to ObjectBox: its name and entity id, the class, each persisted
 * property with its model id, the id property, how to read an object's id, and the factory that
 * builds BookmarkEntityCursor. MyObjectBox registers __INSTANCE with the store builder, and
 * BookmarkEntityCursor caches its property ids from the Property constants here.
 */
package com.belvedex.chinesehkdrama.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class BookmarkEntity_ implements EntityInfo<BookmarkEntity> {

    // Leave initialization order as is

    public static final String __DB_NAME = "BookmarkEntity";

    /**
     * Must equal the entity id 1 given to BookmarkEntity in MyObjectBox.getModel.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "BookmarkEntity";

    public static final Class<BookmarkEntity> __ENTITY_CLASS = BookmarkEntity.class;

    public static final CursorFactory<BookmarkEntity> __CURSOR_FACTORY = new BookmarkEntityCursor.Factory();

    @Internal
    static final BookmarkEntityIdGetter __ID_GETTER = new BookmarkEntityIdGetter();

    /**
     * Arguments are the position in __ALL_PROPERTIES, the model property id, the Java type, the
     * name, an id flag and the database name; only this property is marked as the id.
     */
    public static final Property id = new Property(0, 1, long.class, "id", true, "id");

    public static final Property dramaName = new Property(1, 2, String.class, "dramaName");

    /**
     * Model ids do not follow field order: dramaPoster is 5, dramaUrl 6 and lastModified 4. These
     * match the ids MyObjectBox gives each property, so changing one here alone would break the
     * match.
     */
    public static final Property dramaPoster = new Property(2, 5, String.class, "dramaPoster");

    public static final Property dramaUrl = new Property(3, 6, String.class, "dramaUrl");

    public static final Property lastModified = new Property(4, 4, String.class, "lastModified");

    /**
     * Java runs static initializers top to bottom, so this array must follow the five properties
     * or it would hold nulls.
     */
    public static final Property[] __ALL_PROPERTIES = new Property[]{
            id,
            dramaName,
            dramaPoster,
            dramaUrl,
            lastModified
    };

    public static final Property __ID_PROPERTY = id;

    public static final BookmarkEntity_ __INSTANCE = new BookmarkEntity_();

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

    @Internal
    static final class BookmarkEntityIdGetter implements IdGetter<BookmarkEntity> {
        @Override
        public long getId(BookmarkEntity object) {
            return object.id;
        }
    }
}
