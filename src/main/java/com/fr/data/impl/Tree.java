package com.fr.data.impl;

import com.fr.general.ComparatorUtils;

/**
 * A tree of {@link Node}s under one root.
 */
class Tree {

    private Node root;

    Tree(Node root) {
        this.root = root;
    }

    Node getRoot() {
        return root;
    }

    /**
     * Adds the child under the parent, which should be a node of this tree.
     */
    void addNode(Node parent, Node child) {
        // The parent is not checked against this tree.
        parent.addChild(child);
    }

    /**
     * The number of nodes.
     */
    int getSize() {
        return size(root);
    }

    /**
     * One level of recursion per tree level. Example: a root with two children, one of which has a
     * child, gives 4.
     */
    private static int size(Node node) {
        int size = 1;
        for (int i = 0; i < node.getChildSize(); i++) {
            size += size(node.getChild(i));
        }
        return size;
    }

    /**
     * The number of levels: 1 for a root alone.
     */
    int getDeep() {
        return deep(root);
    }

    /**
     * A leaf gives 1. Example: root, child, grandchild gives 3.
     */
    private static int deep(Node node) {
        int maxChildDeep = 0;
        for (int i = 0; i < node.getChildSize(); i++) {
            maxChildDeep = Math.max(maxChildDeep, deep(node.getChild(i)));
        }
        return maxChildDeep + 1;
    }

    /**
     * The first node, depth first from the root, whose id equals the given node's, or
     * {@link Node#NULL}.
     */
    Node find(Node node) {
        return find(root, node.getId());
    }

    /**
     * The node is tested before its children and earlier children before later ones, so the first
     * match in that order wins.
     */
    private static Node find(Node current, Object id) {
        if (ComparatorUtils.equals(current.getId(), id)) {
            return current;
        }
        for (int i = 0; i < current.getChildSize(); i++) {
            Node found = find(current.getChild(i), id);
            if (found != Node.NULL) {
                return found;
            }
        }
        return Node.NULL;
    }

    /**
     * Whether this very node (not only one with the same id) is in the tree.
     */
    boolean containsSame(Node node) {
        return containsSame(root, node);
    }

    /**
     * Compares references: a different node with an equal id is not found.
     */
    private static boolean containsSame(Node current, Node node) {
        if (current == node) {
            return true;
        }
        for (int i = 0; i < current.getChildSize(); i++) {
            if (containsSame(current.getChild(i), node)) {
                return true;
            }
        }
        return false;
    }
}
