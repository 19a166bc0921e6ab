package com.fr.write;

/**
 * The calculated sheet of a fill-in report, as the write side of the program knows it.
 */
public interface WBProvider {
}
