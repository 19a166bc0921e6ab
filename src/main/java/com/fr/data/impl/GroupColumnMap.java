package com.fr.data.impl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The groups of one column, by the joined values of the columns before it.
 */
public class GroupColumnMap {

    /**
     * A LinkedHashMap so getIterator gives parent values in the order first put; putting a key
     * again replaces its list but keeps its place.
     */
    private Map map = new LinkedHashMap();

    public GroupList get(Object parentValue) {
        return (GroupList) map.get(parentValue);
    }

    public void put(Object parentValue, GroupList groupList) {
        map.put(parentValue, groupList);
    }

    /**
     * The entries, parent value to group list, in the order they were first put.
     */
    public Iterator getIterator() {
        return map.entrySet().iterator();
    }
}
