package com.fr.stable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list that holds each element once: adding an element it already holds changes nothing, so
 * the elements keep the order they were first added in.
 */
public class ListSet extends ArrayList {

    private static final long serialVersionUID = 1L;

    /**
     * Adds the element at the end unless the list holds it already.
     *
     * @return whether it was added
     */
    public boolean add(Object o) {
        // contains compares by equals across the whole list, so each add takes time in proportion
        // to the size.
        if (contains(o)) {
            return false;
        }
        return super.add(o);
    }

    /**
     * Adds each element the list doesn't hold yet.
     *
     * @return whether any was added
     */
    public boolean addAll(Collection c) {
        boolean changed = false;
        for (Iterator it = c.iterator(); it.hasNext(); ) {
            // Going through add drops duplicates within c as well as those already held.
            changed |= add(it.next());
        }
        return changed;
    }
}
