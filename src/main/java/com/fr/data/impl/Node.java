package com.fr.data.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a {@link Tree}: an id, the row of the data that it stands for (negative when it
 * stands for none, e.g. a parent id that no row has), its parent and its children in order.
 */
class Node {

    /**
     * The node that stands for "no node".
     */
    static final Node NULL = new Node(null, -1);

    private Object id;
    /**
     * Row index from 0, or -1 for a node that stands for no row, as NULL and the parent nodes made
     * from ids do.
     */
    private int row;
    private Node parent;
    private List children = new ArrayList();

    Node(Object id, int row) {
        this.id = id;
        this.row = row;
    }

    static boolean isNULL(Node node) {
        // A null reference counts as NULL too.
        return node == null || node == NULL;
    }

    Object getId() {
        return id;
    }

    int getRow() {
        return row;
    }

    /**
     * Whether this node stands for a row of the data.
     */
    boolean hasIdentifyRow() {
        return row >= 0;
    }

    Node getParent() {
        return parent;
    }

    int getChildSize() {
        return children.size();
    }

    Node getChild(int index) {
        return (Node) children.get(index);
    }

    /**
     * Adds the child at the end and makes this node its parent.
     */
    void addChild(Node child) {
        children.add(child);
        // Sets the parent but doesn't take the child out of an old parent's list; addGivedChildren
        // clears that list itself.
        child.parent = this;
    }

    /**
     * Moves all children of the other node under this one, after its own children.
     */
    void addGivedChildren(Node other) {
        // Copied before clearing so that other == this still keeps its children, in order.
        List moved = new ArrayList(other.children);
        other.children.clear();
        for (int i = 0; i < moved.size(); i++) {
            addChild((Node) moved.get(i));
        }
    }
}
