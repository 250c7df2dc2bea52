/*
 * Removes elements from a list in place, given either a set or a list of values to drop.
 */
package com.zenribex.airdiskhdd.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtil {

    public static <T> void removeAll(List<T> container, Set<? extends T> todel) {
        if (!todel.isEmpty()) {
            List<T> contents = new ArrayList<>(container);
            container.clear();
            int torem = todel.size();
            for (T elt : contents) {

                // Matches are removed only until the count reaches todel's size and later ones are
                // kept, e.g. a, a, b with todel {a, b} loses both a's and keeps b.
                if (torem != 0 && todel.contains(elt)) {
                    torem--;
                } else {
                    container.add(elt);
                }
            }
        }
    }

    public static <T> void removeAll(List<T> container, List<T> container1) {
        if (!container1.isEmpty()) {
            // Duplicates in container1 collapse in the set, so the removal count is the number of
            // distinct values.
            LinkedHashSet<T> todel = new LinkedHashSet<>(container1);
            List<T> contents = new ArrayList<>(container);
            container.clear();
            int torem = todel.size();
            for (T elt : contents) {
                if (torem != 0 && todel.contains(elt)) {
                    torem--;
                } else {
                    container.add(elt);
                }
            }
        }
    }

}
