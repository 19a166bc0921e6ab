/*
 * Pairs a key with a value. Equality compares both through ComparatorUtils.equals, while the hash
 * uses only the key, so pairs that differ only in value share a hash.
 */
package com.fr.base.core;

import com.fr.general.ComparatorUtils;

/**
 * A key and its value, such as a parameter passed to a sub-report.
 */
public class KV implements Cloneable {

    private String key;
    private Object value;

    public KV(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The copy is shallow, so the value object is shared.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof KV && ComparatorUtils.equals(key, ((KV) obj).key)
                && ComparatorUtils.equals(value, ((KV) obj).value);
    }

    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
