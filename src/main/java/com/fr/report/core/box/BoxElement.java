package com.fr.report.core.box;

/**
 * An element a box of a template cell holds while the sheet is calculated: one expansion of the
 * cell, with the result cells it gave.
 */
public interface BoxElement {
}
