// Stand-in for ObjectBox 1.x QueryBuilder: equality conditions on String properties and a
// descending order (the library is not served by any registry).
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    private final Box<T> box;
    private final List<Property> equalProperties = new ArrayList<>();
    private final List<String> equalValues = new ArrayList<>();
    private Property orderDesc;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property property, String value) {
        equalProperties.add(property);
        equalValues.add(value);
        return this;
    }

    public QueryBuilder<T> orderDesc(Property property) {
        orderDesc = property;
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, new ArrayList<>(equalProperties), new ArrayList<>(equalValues), orderDesc);
    }
}
