/*
 * Writes BookmarkEntity objects into an ObjectBox store. The nested Factory creates one cursor for
 * each native cursor handle inside a transaction. put then hands all four string fields, each
 * paired with its property id, to a single native collect call. The property ids and the id getter
 * are read from BookmarkEntity_, so the two files must agree on every property.
 */
package com.galnevia.chinesehkdrama.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for BookmarkEntity.
 */
public final class BookmarkEntityCursor extends Cursor<BookmarkEntity> {
    @Internal
    static final class Factory implements CursorFactory<BookmarkEntity> {
        @Override
        public Cursor<BookmarkEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new BookmarkEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    /**
     * The id getter and the property ids are copied into static finals once, so each put reads
     * plain constants.
     */
    private static final BookmarkEntity_.BookmarkEntityIdGetter ID_GETTER = BookmarkEntity_.__ID_GETTER;

    private final static int __ID_dramaName = BookmarkEntity_.dramaName.id;
    private final static int __ID_dramaPoster = BookmarkEntity_.dramaPoster.id;
    private final static int __ID_dramaUrl = BookmarkEntity_.dramaUrl.id;
    private final static int __ID_lastModified = BookmarkEntity_.lastModified.id;

    public BookmarkEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BookmarkEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(BookmarkEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(BookmarkEntity entity) {
        String dramaName = entity.dramaName;
        // A null string is sent with property id 0 instead of its real id, so collect skips that
        // slot and stores nothing for the field.
        int __id1 = dramaName != null ? __ID_dramaName : 0;
        String dramaPoster = entity.dramaPoster;
        int __id2 = dramaPoster != null ? __ID_dramaPoster : 0;
        String dramaUrl = entity.dramaUrl;
        int __id3 = dramaUrl != null ? __ID_dramaUrl : 0;
        String lastModified = entity.lastModified;
        int __id4 = lastModified != null ? __ID_lastModified : 0;

        // Four strings fit the four string slots of collect400000, so one call both opens the put
        // (PUT_FLAG_FIRST) and finishes it (PUT_FLAG_COMPLETE). An entity.id of 0 asks the store
        // for a new id.
        long __assignedId = collect400000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, dramaName, __id2, dramaPoster, __id3, dramaUrl, __id4, lastModified);
        // The assigned id is written back to the object, so putting the same object again updates
        // its row instead of adding a new one.
        entity.id = __assignedId;
        return __assignedId;
    }
}
