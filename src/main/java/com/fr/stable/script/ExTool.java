package com.fr.stable.script;

/**
 * The tool of a sheet's execution that is kept in the calculator under {@link #TAG} while formulas
 * are rewritten for their cells; while it creates relations, the cells a rewritten formula refers
 * to are recorded as its dependences.
 */
public interface ExTool {

    /**
     * The calculator attribute the tool is kept under.
     */
    String TAG = "ExTool";

    /**
     * Turn on only while relations are wanted. While on, the cells a rewritten formula refers to
     * become its dependences.
     */
    void setCreateRelation(boolean createRelation);
}
