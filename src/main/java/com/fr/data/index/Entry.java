package com.fr.data.index;

/**
 * An index entry, ordered by its key.
 */
class Entry {

    /**
     * Package-visible and not final: code in the package reads and sets the key directly.
     */
    Object key;

    Entry(Object key) {
        this.key = key;
    }
}
