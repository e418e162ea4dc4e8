/*
 * Describes HistoryEntity to ObjectBox: its name, entity id, class, the seven properties, which
 * property is the key, how to read it and which cursor factory to use. The static block creates
 * the properties, HistoryEntityCursor caches their ids, and MyObjectBox registers __INSTANCE.
 * Unlike BookmarkEntity_, the id getter reads the key through getId rather than the field.
 */
package com.galnevia.koreandrama.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class HistoryEntity_ implements EntityInfo<HistoryEntity> {

    public static final Property[] __ALL_PROPERTIES;
    public static final Property id;
    public static final Property dramaName;
    public static final Property dramaId;
    public static final Property dramaPoster;
    public static final Property dramaUrl;
    public static final Property dramaEpisode;
    public static final Property lastModified;

    public static final Property __ID_PROPERTY;
    public static final HistoryEntity_ __INSTANCE = new HistoryEntity_();

    public static final String __DB_NAME = "HistoryEntity";

    /**
     * Must match the entity id 2 given to HistoryEntity in MyObjectBox.getModel; the two are not
     * linked by code.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "HistoryEntity";

    public static final Class<HistoryEntity> __ENTITY_CLASS = HistoryEntity.class;

    public static final CursorFactory<HistoryEntity> __CURSOR_FACTORY = new HistoryEntityCursor.Factory();

    @Internal
    static final HistoryEntityIdGetter __ID_GETTER = new HistoryEntityIdGetter();

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public int getEntityId() {
        return __ENTITY_ID;
    }

    public Class<HistoryEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getDbName() {
        return __DB_NAME;
    }

    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    public IdGetter<HistoryEntity> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<HistoryEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static {
        // The first argument is the position in __ALL_PROPERTIES and the second is the property
        // id. Here ids run from 1 to 7 in field order and must agree with the property ids in
        // getModel.
        id = new Property(0, 1, long.class, "id", true, "id");
        dramaName = new Property(1, 2, String.class, "dramaName");
        dramaId = new Property(2, 3, String.class, "dramaId");
        dramaPoster = new Property(3, 4, String.class, "dramaPoster");
        dramaUrl = new Property(4, 5, String.class, "dramaUrl");
        dramaEpisode = new Property(5, 6, String.class, "dramaEpisode");
        lastModified = new Property(6, 7, String.class, "lastModified");
        // Array order follows the first constructor argument, 0 through 6.
        Property[] __allProperties = new Property[]{
                id,
                dramaName,
                dramaId,
                dramaPoster,
                dramaUrl,
                dramaEpisode,
                lastModified
        };
        __ALL_PROPERTIES = __allProperties;
        __ID_PROPERTY = id;
    }

    @Internal
    static final class HistoryEntityIdGetter implements IdGetter<HistoryEntity> {
        /**
         * Goes through getId, so any change to that getter changes the key that
         * HistoryEntityCursor.getId reports.
         */
        public long getId(HistoryEntity object) {
            return object.getId();
        }
    }
}
