/*
 * Writes BookmarkEntity objects into an ObjectBox store within one transaction. Property ids are
 * read once from BookmarkEntity_ into constants. put packs the four string fields with those ids
 * into a single native collect call and stores the returned id back on the entity. Factory is what
 * BookmarkEntity_ hands the store so it can build this cursor.
 */
package com.galnevia.koreandrama.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class BookmarkEntityCursor extends Cursor<BookmarkEntity> {
    private static final BookmarkEntity_.BookmarkEntityIdGetter ID_GETTER = BookmarkEntity_.__ID_GETTER;

    /**
     * Copied from the Property ids declared in BookmarkEntity_, so they follow any change made
     * there.
     */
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
        // A null field is passed with id 0 instead of its property id; for example, a null
        // dramaPoster sends 0 rather than 5.
        int __id1 = entity.dramaName != null ? __ID_dramaName : 0;
        int __id2 = entity.dramaPoster != null ? __ID_dramaPoster : 0;
        int __id3 = entity.dramaUrl != null ? __ID_dramaUrl : 0;
        int __id4 = entity.lastModified != null ? __ID_lastModified : 0;

        long __assignedId = collect400000(cursor, entity.id, 3, __id1, entity.dramaName, __id2, entity.dramaPoster, __id3, entity.dramaUrl, __id4, entity.lastModified);
        // Written back so the caller's object carries the id it was stored under.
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
