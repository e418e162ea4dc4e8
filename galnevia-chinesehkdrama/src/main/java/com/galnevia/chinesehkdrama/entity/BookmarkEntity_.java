/*
 * Describes BookmarkEntity to ObjectBox through static singletons: its names, entity id, property
 * list, id property, id getter and cursor factory. BookmarkEntityCursor reads the property ids and
 * the id getter from this class. MyObjectBox registers __INSTANCE with the store builder. Each
 * entity id and property id here must match the ids given for the same names in
 * MyObjectBox.getModel.
 */
package com.galnevia.chinesehkdrama.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class BookmarkEntity_ implements EntityInfo<BookmarkEntity> {

    public static final String __DB_NAME = "BookmarkEntity";
    /**
     * Entity id 1 is also returned by getEntityId and given to BookmarkEntity in MyObjectBox.
     */
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "BookmarkEntity";

    // Leave initializers as is, they are used internally
    public static final Class<BookmarkEntity> __ENTITY_CLASS = BookmarkEntity.class;
    public static final CursorFactory<BookmarkEntity> __CURSOR_FACTORY = new BookmarkEntityCursor.Factory();
    @Internal
    static final BookmarkEntityIdGetter __ID_GETTER = new BookmarkEntityIdGetter();

    public final static BookmarkEntity_ __INSTANCE = new BookmarkEntity_();

    /**
     * The first number is the property's position in __ALL_PROPERTIES and the second is its model
     * property id. The id property also passes true and its database name.
     */
    public static final io.objectbox.Property id = new io.objectbox.Property(0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property dramaName = new io.objectbox.Property(1, 2, String.class, "dramaName");
    /**
     * The property ids do not follow position order: dramaPoster is 5, dramaUrl is 6 and
     * lastModified is 4, and no property uses 3. MyObjectBox lists the same ids.
     */
    public static final io.objectbox.Property dramaPoster = new io.objectbox.Property(2, 5, String.class, "dramaPoster");
    public static final io.objectbox.Property dramaUrl = new io.objectbox.Property(3, 6, String.class, "dramaUrl");
    public static final io.objectbox.Property lastModified = new io.objectbox.Property(4, 4, String.class, "lastModified");

    // Leave this as is, used internally
    public static final io.objectbox.Property[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            dramaName,
            dramaPoster,
            dramaUrl,
            lastModified
    };

    /**
     * Same object as the first entry of __ALL_PROPERTIES, which getIdProperty returns.
     */
    public static final io.objectbox.Property __ID_PROPERTY = id;

    // Leave these as is, are used internally
    @Override
    public String getEntityName() {
        return "BookmarkEntity";
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public Class<BookmarkEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "BookmarkEntity";
    }

    @Override
    public io.objectbox.Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property getIdProperty() {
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

    /**
     * Reads the public id field directly, with no reflection; the cursor's getId goes through this
     * getter.
     */
    @Internal
    static final class BookmarkEntityIdGetter implements IdGetter<BookmarkEntity> {
        @Override
        public long getId(BookmarkEntity object) {
            return object.id;
        }
    }

}
