package com.fr.stable;

import java.util.List;

/**
 * Turns each item of a list into another value.
 */
public interface Mapper {

    /**
     * @param index the item's index
     * @param o     the item
     * @param l     the list the item is in
     */
    Object map(int index, Object o, List l);
}
