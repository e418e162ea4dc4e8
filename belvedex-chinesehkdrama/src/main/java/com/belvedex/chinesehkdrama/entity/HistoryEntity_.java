/*
 * Describes HistoryEntity to ObjectBox: its name and entity id, the Java class, the seven
 * persisted properties with their model ids, the id property, how to read an object's id, and the
 * factory for HistoryEntityCursor. MyObjectBox registers __INSTANCE, and HistoryEntityCursor
 * caches the property ids from the constants below.
 */
package com.belvedex.chinesehkdrama.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class HistoryEntity_ implements EntityInfo<HistoryEntity> {

    // Leave initialization order as is

    public static final String __DB_NAME = "HistoryEntity";

    /**
     * Must match the id 2 given to HistoryEntity in MyObjectBox, which is also the last entity id
     * recorded there.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "HistoryEntity";

    public static final Class<HistoryEntity> __ENTITY_CLASS = HistoryEntity.class;

    public static final CursorFactory<HistoryEntity> __CURSOR_FACTORY = new HistoryEntityCursor.Factory();

    @Internal
    static final HistoryEntityIdGetter __ID_GETTER = new HistoryEntityIdGetter();

    /**
     * The first argument is the slot in __ALL_PROPERTIES and the second is the model property id.
     * Here both run in order, 0 to 6 and 1 to 7, unlike in BookmarkEntity_.
     */
    public static final Property id = new Property(0, 1, long.class, "id", true, "id");

    public static final Property dramaName = new Property(1, 2, String.class, "dramaName");

    public static final Property dramaId = new Property(2, 3, String.class, "dramaId");

    public static final Property dramaPoster = new Property(3, 4, String.class, "dramaPoster");

    public static final Property dramaUrl = new Property(4, 5, String.class, "dramaUrl");

    public static final Property dramaEpisode = new Property(5, 6, String.class, "dramaEpisode");

    public static final Property lastModified = new Property(6, 7, String.class, "lastModified");

    /**
     * Declared after every Property it lists, because static fields initialize in textual order
     * and an earlier position would store nulls.
     */
    public static final Property[] __ALL_PROPERTIES = new Property[]{
            id,
            dramaName,
            dramaId,
            dramaPoster,
            dramaUrl,
            dramaEpisode,
            lastModified
    };

    public static final Property __ID_PROPERTY = id;

    public static final HistoryEntity_ __INSTANCE = new HistoryEntity_();

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<HistoryEntity> getEntityClass() {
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
    public IdGetter<HistoryEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<HistoryEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * HistoryEntityCursor.getId delegates to this getter, which reads the public id field
     * directly.
     */
    @Internal
    static final class HistoryEntityIdGetter implements IdGetter<HistoryEntity> {
        @Override
        public long getId(HistoryEntity object) {
            return object.id;
        }
    }
}
