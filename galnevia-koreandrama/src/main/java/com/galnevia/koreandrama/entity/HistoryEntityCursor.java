/*
 * Writes HistoryEntity objects into an ObjectBox store within one transaction. put splits the six
 * string fields over two native collect calls. The first call carries four fields; the second
 * carries the other two plus the entity id and returns the stored id, which is set back on the
 * entity. Factory is what HistoryEntity_ exposes so the store can build this cursor.
 */
package com.galnevia.koreandrama.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class HistoryEntityCursor extends Cursor<HistoryEntity> {
    private static final HistoryEntity_.HistoryEntityIdGetter ID_GETTER = HistoryEntity_.__ID_GETTER;

    /**
     * Copied once from the Property ids in HistoryEntity_, so they follow any change made there.
     */
    private static final int __ID_dramaName = HistoryEntity_.dramaName.id;
    private static final int __ID_dramaId = HistoryEntity_.dramaId.id;
    private static final int __ID_dramaPoster = HistoryEntity_.dramaPoster.id;
    private static final int __ID_dramaUrl = HistoryEntity_.dramaUrl.id;
    private static final int __ID_dramaEpisode = HistoryEntity_.dramaEpisode.id;
    private static final int __ID_lastModified = HistoryEntity_.lastModified.id;

    public HistoryEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HistoryEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(HistoryEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(HistoryEntity entity) {
        // Fields are read through getters; a null value is paired with id 0 instead of its
        // property id, so a null dramaId sends 0 rather than 3.
        int __id1 = entity.getDramaName() != null ? __ID_dramaName : 0;
        int __id2 = entity.getDramaId() != null ? __ID_dramaId : 0;
        int __id3 = entity.getDramaPoster() != null ? __ID_dramaPoster : 0;
        int __id4 = entity.getDramaUrl() != null ? __ID_dramaUrl : 0;

        // Passes id 0 and discards its result; only the next call, given the real id, yields the
        // stored id.
        collect400000(cursor, 0, 1, __id1, entity.getDramaName(), __id2, entity.getDramaId(), __id3, entity.getDramaPoster(), __id4, entity.getDramaUrl());

        int __id6 = entity.getDramaEpisode() != null ? __ID_dramaEpisode : 0;
        int __id7 = entity.getLastModified() != null ? __ID_lastModified : 0;
        // The trailing slots are filled with 0 ids, null strings and zero numbers, so only
        // dramaEpisode and lastModified carry data in this call.
        long __assignedId = collect313311(cursor, entity.getId(), 2, __id6, entity.getDramaEpisode(), __id7, entity.getLastModified(), 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<HistoryEntity> {
        @Override
        public Cursor<HistoryEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new HistoryEntityCursor(tx, cursor, boxStore);
        }
    }
}
