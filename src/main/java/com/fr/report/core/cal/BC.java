package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a box cell keeps besides its value: the BE it was made from, its place and spans in the
 * result, its place among the boxes of its BE, and the BEs that hang under it to the right and
 * below.
 */
public class BC implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The source BE and both son lists are transient, so a deserialized box has them all null.
     */
    private transient BE be_from;
    private int column;
    private int row;
    /**
     * Spans start at 1, so a box covers at least its own cell.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    /**
     * Stays 0 until marked; BE marks the places of its boxes from 1.
     */
    private int result_index;
    private transient List leftSonBes;
    private transient List upSonBes;

    public BC(BE be_from) {
        this.be_from = be_from;
    }

    public BE getBeFrom() {
        return be_from;
    }

    public void setBeFrom(BE be_from) {
        this.be_from = be_from;
    }

    /**
     * The left parent of the BE this box was made from.
     */
    public PE getLeftPE() {
        return be_from == null ? null : be_from.getLeftPE();
    }

    /**
     * The up parent of the BE this box was made from.
     */
    public PE getUpPE() {
        return be_from == null ? null : be_from.getUpPE();
    }

    /**
     * The place of the template cell this box was made from.
     */
    public ColumnRow getColumnRowFrom() {
        return be_from == null ? null : be_from.getColumnRowFrom();
    }

    /**
     * The value of the template cell this box was made from: the formula or data column that
     * gave the box's value.
     */
    public Object getBoxValueFormula() {
        // Both the BE and its template cell may be missing; either one gives null.
        return be_from == null || be_from.get_ce_from() == null ? null : be_from.get_ce_from().getValue();
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void mark_result_index(int index) {
        this.result_index = index;
    }

    public int get_result_index() {
        return result_index;
    }

    public void addLeftSonBe(BE be) {
        // The son lists are made on first add, so the getters return null for a box with no sons.
        if (leftSonBes == null) {
            leftSonBes = new ArrayList();
        }
        leftSonBes.add(be);
    }

    public List getLeftSonBes() {
        return leftSonBes;
    }

    public void setLeftSonBes(List sons) {
        // Takes the given list as it is, so later adds go into the caller's list.
        this.leftSonBes = sons;
    }

    public void addUpSonBe(BE be) {
        if (upSonBes == null) {
            upSonBes = new ArrayList();
        }
        upSonBes.add(be);
    }

    public List getUpSonBes() {
        return upSonBes;
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow: it shares the BE and both son lists with this box.
        return super.clone();
    }
}
