/*
 * Chains an array of iterators into one, skipping null and exhausted ones; hasNext advances the
 * shared index current, which next and remove then use.
 */
package com.fr.stable.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of several iterators, one iterator after another.
 */
public class IteratorChain implements Iterator {

    private final Iterator[] iterators;
    private int current;

    public IteratorChain(Iterator[] iterators) {
        this.iterators = iterators;
    }

    public boolean hasNext() {
        while (current < iterators.length) {
            if (iterators[current] != null && iterators[current].hasNext()) {
                return true;
            }
            // Once passed, an iterator is never revisited, even if it later gains elements.
            current++;
        }
        return false;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return iterators[current].next();
    }

    public void remove() {
        iterators[current].remove();
    }
}
