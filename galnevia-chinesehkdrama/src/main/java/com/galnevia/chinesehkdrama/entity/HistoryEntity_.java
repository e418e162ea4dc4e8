/*
 * Describes HistoryEntity to ObjectBox through static singletons: its names, entity id, the seven
 * property descriptors, the id property, the id getter and the cursor factory. HistoryEntityCursor
 * takes its property ids and id getter from here. MyObjectBox registers __INSTANCE with the store
 * builder. Each number must match the ids that MyObjectBox.getModel gives for HistoryEntity.
 */
package com.galnevia.chinesehkdrama.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class HistoryEntity_ implements EntityInfo<HistoryEntity> {

    public static final String __DB_NAME = "HistoryEntity";
    /**
     * Entity id 2 is also returned by getEntityId and used for HistoryEntity in MyObjectBox.
     */
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "HistoryEntity";

    // Leave initializers as is, they are used internally
    public static final Class<HistoryEntity> __ENTITY_CLASS = HistoryEntity.class;
    public static final CursorFactory<HistoryEntity> __CURSOR_FACTORY = new HistoryEntityCursor.Factory();
    @Internal
    static final HistoryEntityIdGetter __ID_GETTER = new HistoryEntityIdGetter();

    public final static HistoryEntity_ __INSTANCE = new HistoryEntity_();

    /**
     * Arguments are the position in __ALL_PROPERTIES, the model property id, the Java type and the
     * name. Here each property id is its position plus one, from id at 1 to lastModified at 7.
     */
    public static final io.objectbox.Property id = new io.objectbox.Property(0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property dramaName = new io.objectbox.Property(1, 2, String.class, "dramaName");
    public static final io.objectbox.Property dramaId = new io.objectbox.Property(2, 3, String.class, "dramaId");
    public static final io.objectbox.Property dramaPoster = new io.objectbox.Property(3, 4, String.class, "dramaPoster");
    public static final io.objectbox.Property dramaUrl = new io.objectbox.Property(4, 5, String.class, "dramaUrl");
    public static final io.objectbox.Property dramaEpisode = new io.objectbox.Property(5, 6, String.class, "dramaEpisode");
    /**
     * lastModified has the highest property id, 7, which is also the lastPropertyId given for this
     * entity in MyObjectBox.
     */
    public static final io.objectbox.Property lastModified = new io.objectbox.Property(6, 7, String.class, "lastModified");

    // Leave this as is, used internally
    public static final io.objectbox.Property[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            dramaName,
            dramaId,
            dramaPoster,
            dramaUrl,
            dramaEpisode,
            lastModified
    };

    /**
     * The same object as id, the first entry of __ALL_PROPERTIES.
     */
    public static final io.objectbox.Property __ID_PROPERTY = id;

    // Leave these as is, are used internally
    @Override
    public String getEntityName() {
        return "HistoryEntity";
    }

    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public Class<HistoryEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "HistoryEntity";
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
    public IdGetter<HistoryEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<HistoryEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns the public id field with no reflection; HistoryEntityCursor.getId uses this getter.
     */
    @Internal
    static final class HistoryEntityIdGetter implements IdGetter<HistoryEntity> {
        @Override
        public long getId(HistoryEntity object) {
            return object.id;
        }
    }

}
