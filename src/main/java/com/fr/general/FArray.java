package com.fr.general;

import java.util.ArrayList;
import java.util.List;

/**
 * An array value of the report engine, such as the values of a cell that expands.
 */
public class FArray<T> {

    private List<T> list = new ArrayList<T>();

    public int length() {
        return list.size();
    }

    public T elementAt(int index) {
        return list.get(index);
    }

    public void setElement(int index, T element) {
        list.set(index, element);
    }
}
