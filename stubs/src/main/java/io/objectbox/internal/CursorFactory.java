// Stand-in for ObjectBox 1.x CursorFactory: makes an entity's generated Cursor (the library is not served by any registry).
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursor, BoxStore boxStore);
}
