/*
 * Wraps an array with Arrays.asList, giving a fixed-size list backed by the array, so add and
 * remove throw.
 */
package collections;

import java.util.Arrays;
import java.util.List;

/**
 * Read-only lists from arrays.
 */
public final class ListUtils {
    private ListUtils() {}

    public static List listOf(Object[] elements) {
        return Arrays.asList(elements);
    }
}
