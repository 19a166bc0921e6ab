/*
 * Pairs a name with any object; the name and object can be changed at any time, and a pair's
 * equality checks both but its hash uses the name alone.
 */
package com.fr.general;

import com.fr.stable.Nameable;

/**
 * An object kept under a name.
 */
public class NameObject implements Nameable {

    private String name;
    private Object object;

    public NameObject() {
    }

    public NameObject(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean equals(Object obj) {
        return obj instanceof NameObject && ComparatorUtils.equals(((NameObject) obj).name, name)
                && ComparatorUtils.equals(((NameObject) obj).object, object);
    }

    /**
     * A null name gives 0, and the object is left out, so pairs that differ only in their object
     * share a hash.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
