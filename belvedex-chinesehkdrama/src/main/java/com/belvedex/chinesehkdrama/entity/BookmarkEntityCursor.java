/*
 * Writes BookmarkEntity objects into ObjectBox. The store makes cursors through the nested
 * Factory, and put flattens an entity's four string fields into one native collect call. It then
 * copies the id the store returns back onto the entity. Property ids are read once from
 * BookmarkEntity_, so they match the model.
 */
package com.belvedex.chinesehkdrama.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class BookmarkEntityCursor extends Cursor<BookmarkEntity> {
    private static final BookmarkEntity_.BookmarkEntityIdGetter ID_GETTER = BookmarkEntity_.__ID_GETTER;

    private static final int __ID_dramaName = BookmarkEntity_.dramaName.id;
    private static final int __ID_dramaPoster = BookmarkEntity_.dramaPoster.id;
    private static final int __ID_dramaUrl = BookmarkEntity_.dramaUrl.id;
    private static final int __ID_lastModified = BookmarkEntity_.lastModified.id;

    public BookmarkEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BookmarkEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(BookmarkEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(BookmarkEntity entity) {
        String dramaName = entity.dramaName;
        // A property id of 0 marks an empty slot, so a null string is left out of the record
        // instead of being written.
        int __id1 = dramaName != null ? __ID_dramaName : 0;
        String dramaPoster = entity.dramaPoster;
        int __id2 = dramaPoster != null ? __ID_dramaPoster : 0;
        String dramaUrl = entity.dramaUrl;
        int __id3 = dramaUrl != null ? __ID_dramaUrl : 0;
        String lastModified = entity.lastModified;
        int __id4 = lastModified != null ? __ID_lastModified : 0;

        // HistoryEntityCursor splits its put over two calls flagged 1 and 2, but all four strings
        // fit one call here, so this call is flagged 3. An entity.id of 0 asks the store for a new
        // id.
        long __assignedId = collect400000(cursor, entity.id, 3, __id1, dramaName, __id2, dramaPoster, __id3, dramaUrl, __id4, lastModified);
        // Writing the id back means a later put of the same object updates its record instead of
        // inserting another.
        entity.id = __assignedId;
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<BookmarkEntity> {
        @Override
        public Cursor<BookmarkEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BookmarkEntityCursor(tx, cursor, boxStore);
        }
    }
}
