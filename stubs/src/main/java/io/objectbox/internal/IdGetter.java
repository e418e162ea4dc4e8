// Stand-in for ObjectBox 1.x IdGetter: reads an entity's id (the library is not served by any registry).
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T entity);
}
