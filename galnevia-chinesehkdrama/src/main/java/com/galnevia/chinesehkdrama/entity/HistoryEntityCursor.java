/*
 * Writes HistoryEntity objects into an ObjectBox store. The nested Factory creates one cursor for
 * each native cursor handle. put needs two native calls because there are six string fields and
 * the first call has only four string slots. The property ids come from HistoryEntity_, and the
 * two calls must run in the order shown, opening and then completing one put.
 */
package com.galnevia.chinesehkdrama.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for HistoryEntity.
 */
public final class HistoryEntityCursor extends Cursor<HistoryEntity> {
    @Internal
    static final class Factory implements CursorFactory<HistoryEntity> {
        @Override
        public Cursor<HistoryEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new HistoryEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final HistoryEntity_.HistoryEntityIdGetter ID_GETTER = HistoryEntity_.__ID_GETTER;

    private final static int __ID_dramaName = HistoryEntity_.dramaName.id;
    private final static int __ID_dramaId = HistoryEntity_.dramaId.id;
    private final static int __ID_dramaPoster = HistoryEntity_.dramaPoster.id;
    private final static int __ID_dramaUrl = HistoryEntity_.dramaUrl.id;
    private final static int __ID_dramaEpisode = HistoryEntity_.dramaEpisode.id;
    private final static int __ID_lastModified = HistoryEntity_.lastModified.id;

    public HistoryEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HistoryEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(HistoryEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(HistoryEntity entity) {
        String dramaName = entity.dramaName;
        // A null field gets property id 0, so collect skips that slot and nothing is stored for
        // it.
        int __id1 = dramaName != null ? __ID_dramaName : 0;
        String dramaId = entity.dramaId;
        int __id2 = dramaId != null ? __ID_dramaId : 0;
        String dramaPoster = entity.dramaPoster;
        int __id3 = dramaPoster != null ? __ID_dramaPoster : 0;
        String dramaUrl = entity.dramaUrl;
        int __id4 = dramaUrl != null ? __ID_dramaUrl : 0;
        // This first call sends the first four strings with PUT_FLAG_FIRST to open the put. Its id
        // argument is 0 because the key is passed only in the completing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, dramaName, __id2, dramaId, __id3, dramaPoster, __id4, dramaUrl);
        String dramaEpisode = entity.dramaEpisode;
        int __id5 = dramaEpisode != null ? __ID_dramaEpisode : 0;
        String lastModified = entity.lastModified;
        int __id6 = lastModified != null ? __ID_lastModified : 0;
        // This call completes the put: PUT_FLAG_COMPLETE and entity.id go with the last two
        // strings. Every slot left over is given id 0 with a null or zero value. An entity.id of 0
        // gets a new id.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id5, dramaEpisode, __id6, lastModified, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The id is written back, so a later put of the same object updates its row.
        entity.id = __assignedId;
        return __assignedId;
    }
}
