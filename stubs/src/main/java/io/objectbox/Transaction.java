// Stand-in for ObjectBox 1.x Transaction: here only ties a Cursor to its BoxStore (the library is not served by any registry).
package io.objectbox;

public class Transaction {
    final BoxStore store;

    Transaction(BoxStore store) {
        this.store = store;
    }
}
