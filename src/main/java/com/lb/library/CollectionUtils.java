package com.lb.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe collection helpers: sizes, bounds checks, and filtering or mapping with small
 * callback interfaces.
 */
public class CollectionUtils {

    /**
     * Tests one element.
     */
    public interface Predicate<T> {
        boolean test(T t);
    }

    /**
     * Maps one element to another value.
     */
    public interface Mapper<A, B> {
        B apply(A a);
    }

    /**
     * The collection's size, or 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * True when the list is null or index is not in 0 to size-1.
     */
    public static boolean isOutOfBounds(List<?> list, int index) {
        return list == null || index < 0 || index >= list.size();
    }

    /**
     * A new mutable list holding the given elements.
     */
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        List<T> list = new ArrayList<>(items == null ? 0 : items.length);
        if (items != null) {
            Collections.addAll(list, items);
        }
        return list;
    }

    /**
     * A new list with mapper applied to every element, in order. A null source gives an empty list.
     */
    public static <A, B> List<B> transform(Collection<? extends A> src, Mapper<? super A, ? extends B> mapper) {
        List<B> result = new ArrayList<>(size(src));
        if (src != null) {
            for (A a : src) {
                result.add(mapper.apply(a));
            }
        }
        return result;
    }

    /**
     * Adds to dest every element of src that passes the predicate; src is left unchanged.
     */
    public static <T> void filter(Collection<? extends T> src, Collection<? super T> dest, Predicate<? super T> predicate) {
        if (src == null || dest == null) {
            return;
        }
        for (T t : src) {
            if (predicate.test(t)) {
                dest.add(t);
            }
        }
    }

    /**
     * How many elements pass the predicate; 0 for null.
     */
    public static <T> int countIf(Collection<? extends T> collection, Predicate<? super T> predicate) {
        int count = 0;
        if (collection != null) {
            for (T t : collection) {
                if (predicate.test(t)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Removes every element that passes the predicate. Returns true if any was removed.
     */
    public static <T> boolean removeIf(Collection<T> collection, Predicate<? super T> predicate) {
        boolean removed = false;
        if (collection != null) {
            Iterator<T> iterator = collection.iterator();
            while (iterator.hasNext()) {
                if (predicate.test(iterator.next())) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Removes every entry that passes the predicate. Returns true if any was removed.
     */
    public static <K, V> boolean removeIf(Map<K, V> map, Predicate<? super Map.Entry<K, V>> predicate) {
        boolean removed = false;
        if (map != null) {
            Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                if (predicate.test(iterator.next())) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Removes all null elements; a null collection is ignored.
     */
    public static void removeNull(Collection<?> collection) {
        if (collection != null) {
            collection.removeAll(Collections.singleton(null));
        }
    }
}
