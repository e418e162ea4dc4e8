/*
 * Writes HistoryEntity objects into ObjectBox. The store creates cursors through the nested
 * Factory, and put sends the six string fields in two native calls, then copies the assigned id
 * back to the entity. Property ids come from HistoryEntity_, so they match the model.
 */
package com.belvedex.chinesehkdrama.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class HistoryEntityCursor extends Cursor<HistoryEntity> {
    private static final HistoryEntity_.HistoryEntityIdGetter ID_GETTER = HistoryEntity_.__ID_GETTER;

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
        String dramaName = entity.dramaName;
        // A null string gets property id 0, which leaves that slot empty instead of writing a
        // value.
        int __id1 = dramaName != null ? __ID_dramaName : 0;
        String dramaId = entity.dramaId;
        int __id2 = dramaId != null ? __ID_dramaId : 0;
        String dramaPoster = entity.dramaPoster;
        int __id3 = dramaPoster != null ? __ID_dramaPoster : 0;
        String dramaUrl = entity.dramaUrl;
        int __id4 = dramaUrl != null ? __ID_dramaUrl : 0;
        // The first four strings go out with id 0 and flag 1, which opens a put that is not
        // finished yet. collect400000 has only four string slots, so the rest needs a second call.
        collect400000(cursor, 0, 1, __id1, dramaName, __id2, dramaId, __id3, dramaPoster, __id4, dramaUrl);
        String dramaEpisode = entity.dramaEpisode;
        int __id5 = dramaEpisode != null ? __ID_dramaEpisode : 0;
        String lastModified = entity.lastModified;
        int __id6 = lastModified != null ? __ID_lastModified : 0;

        // The closing call, flagged 2, carries the last two strings and the real entity.id. Every
        // unused string, byte-array and number slot is padded with id 0, so nothing else is
        // written.
        long __assignedId = collect313311(cursor, entity.id, 2, __id5, dramaEpisode, __id6, lastModified, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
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
