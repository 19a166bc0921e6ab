package com.fr.io.exporter;

/**
 * Where a picture sits on an Excel sheet: the cells its top left and bottom right corners fall
 * in, and the offsets of the corners inside those cells, in the anchor's units.
 */
public class POIPictureLocation {

    /**
     * Offsets of the top left corner inside its cell, x across and y down, in the anchor's units.
     */
    private int first_cell_x;
    private int first_cell_y;
    /**
     * Offsets of the bottom right corner inside its cell.
     */
    private int second_cell_x;
    private int second_cell_y;
    /**
     * Columns are shorts and rows are ints. Values are kept as given, with no check of range or of
     * corner order.
     */
    private short first_cell_col;
    private int first_cell_row;
    private short second_cell_col;
    private int second_cell_row;

    /**
     * The arguments come in the order POI's client anchor constructor takes: dx1, dy1, dx2, dy2,
     * col1, row1, col2, row2.
     */
    public POIPictureLocation(int first_cell_x, int first_cell_y, int second_cell_x, int second_cell_y,
                              short first_cell_col, int first_cell_row, short second_cell_col, int second_cell_row) {
        this.first_cell_x = first_cell_x;
        this.first_cell_y = first_cell_y;
        this.second_cell_x = second_cell_x;
        this.second_cell_y = second_cell_y;
        this.first_cell_col = first_cell_col;
        this.first_cell_row = first_cell_row;
        this.second_cell_col = second_cell_col;
        this.second_cell_row = second_cell_row;
    }

    public int getFirst_cell_x() {
        return first_cell_x;
    }

    public int getFirst_cell_y() {
        return first_cell_y;
    }

    public int getSecond_cell_x() {
        return second_cell_x;
    }

    public int getSecond_cell_y() {
        return second_cell_y;
    }

    public short getFirst_cell_col() {
        return first_cell_col;
    }

    public int getFirst_cell_row() {
        return first_cell_row;
    }

    public short getSecond_cell_col() {
        return second_cell_col;
    }

    public int getSecond_cell_row() {
        return second_cell_row;
    }
}
