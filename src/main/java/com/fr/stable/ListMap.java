package com.fr.stable;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in the order they were put.
 */
public class ListMap extends LinkedHashMap {

    public ListMap() {
    }

    /**
     * An empty map with room for the given number of entries.
     */
    public ListMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * The value of the entry at the index, in the order put; null when there is no such entry.
     */
    public Object getByIndex(int index) {
        if (index < 0 || index >= size()) {
            // Null also comes from an entry whose value is null, so a null result can't tell a
            // missing index apart.
            return null;
        }
        // This walks from the start, so the cost grows with the index.
        java.util.Iterator it = values().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }

    /**
     * The place of the key in the order put, -1 when it is not there.
     */
    public int indexOf(Object key) {
        int i = 0;
        for (java.util.Iterator it = keySet().iterator(); it.hasNext(); i++) {
            if (com.fr.general.ComparatorUtils.equals(it.next(), key)) {
                return i;
            }
        }
        return -1;
    }
}
