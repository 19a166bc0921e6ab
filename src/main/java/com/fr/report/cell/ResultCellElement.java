package com.fr.report.cell;

/**
 * A cell of a calculated report.
 */
public interface ResultCellElement extends CellElement {
}
