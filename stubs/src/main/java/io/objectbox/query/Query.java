// Stand-in for ObjectBox 1.x Query: runs its conditions over the box's records each time it is
// asked (the library is not served by any registry).
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Matches by going through each entry of box.records() in Java, comparing each value's toString()
 * with the wanted string, then sorting the matches in Java, whereas ObjectBox runs its queries
 * natively inside its database.
 */
public class Query<T> {
    private final Box<T> box;
    private final List<Property> equalProperties;
    private final List<String> equalValues;
    private final Property orderDesc;

    Query(Box<T> box, List<Property> equalProperties, List<String> equalValues, Property orderDesc) {
        this.box = box;
        this.equalProperties = equalProperties;
        this.equalValues = equalValues;
        this.orderDesc = orderDesc;
    }

    /** The matching entities, by id or, if ordered, by the property descending (nulls last). */
    public List<T> find() {
        List<Map.Entry<Long, Map<Integer, Object>>> matches = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> e : box.records().entrySet()) {
            boolean match = true;
            for (int i = 0; i < equalProperties.size() && match; i++) {
                Object value = box.value(e.getKey(), e.getValue(), equalProperties.get(i));
                match = value != null && value.toString().equals(equalValues.get(i));
            }
            if (match) {
                matches.add(e);
            }
        }
        if (orderDesc != null) {
            Collections.sort(matches, new Comparator<Map.Entry<Long, Map<Integer, Object>>>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(Map.Entry<Long, Map<Integer, Object>> a, Map.Entry<Long, Map<Integer, Object>> b) {
                    Comparable va = (Comparable) box.value(a.getKey(), a.getValue(), orderDesc);
                    Comparable vb = (Comparable) box.value(b.getKey(), b.getValue(), orderDesc);
                    if (va == null || vb == null) {
                        return va == vb ? 0 : va == null ? 1 : -1;
                    }
                    return vb.compareTo(va);
                }
            });
        }
        List<T> result = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> e : matches) {
            result.add(box.read(e.getKey(), e.getValue()));
        }
        return result;
    }

    /** The first entity find() gives, or null. */
    public T findFirst() {
        List<T> all = find();
        return all.isEmpty() ? null : all.get(0);
    }
}
