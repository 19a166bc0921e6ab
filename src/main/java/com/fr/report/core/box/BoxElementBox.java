package com.fr.report.core.box;

/**
 * The links of a template cell's box while a sheet is calculated: the boxes that lead its
 * expansion to the left and upward, its parent boxes and its son boxes.
 */
public class BoxElementBox {

    /**
     * Marks a box whose formula gave an array, so the box expands by itself.
     */
    public static final BoxElementBox BEB_SELF_MARK_EXPAND_FORMULA = new BoxElementBox();

    /**
     * Marks a lead box that could not be told apart.
     */
    public static final BoxElementBox BEB_ERROR = new BoxElementBox();

    /**
     * Also reachable directly as a public field; the field and its accessors work on the same
     * value.
     */
    public BoxElementBox leftLeadBEB;
    private BoxElementBox upLeadBEB;
    private BoxElementBox leftParBEB;
    private BoxElementBox upParBEB;
    /**
     * Null until set. The setter keeps the array given, so changes to it show here.
     */
    private BoxElementBox[] sonBEBs;

    public BoxElementBox getLeftLeadBEB() {
        return leftLeadBEB;
    }

    public void setLeftLeadBEB(BoxElementBox leftLeadBEB) {
        this.leftLeadBEB = leftLeadBEB;
    }

    public BoxElementBox getUpLeadBEB() {
        return upLeadBEB;
    }

    public void setUpLeadBEB(BoxElementBox upLeadBEB) {
        this.upLeadBEB = upLeadBEB;
    }

    public BoxElementBox getLeftParBEB() {
        return leftParBEB;
    }

    public void setLeftParBEB(BoxElementBox leftParBEB) {
        this.leftParBEB = leftParBEB;
    }

    public BoxElementBox getUpParBEB() {
        return upParBEB;
    }

    public void setUpParBEB(BoxElementBox upParBEB) {
        this.upParBEB = upParBEB;
    }

    public BoxElementBox[] getSonBEBs() {
        return sonBEBs;
    }

    public void setSonBEBs(BoxElementBox[] sonBEBs) {
        this.sonBEBs = sonBEBs;
    }
}
