package com.fr.data.impl;

import java.util.ArrayList;

/**
 * The groups that one parent value's rows form in a column.
 */
public class GroupList {

    /**
     * getG hands out this list itself, so changes through it show here.
     */
    private ArrayList g = new ArrayList();

    public ArrayList getG() {
        return g;
    }
}
