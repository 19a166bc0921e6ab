package com.fr.base.present;

/**
 * Marks an attribute that cells may share: a copy of the cell keeps the same object instead of
 * a clone.
 */
public interface Sharable {
}
