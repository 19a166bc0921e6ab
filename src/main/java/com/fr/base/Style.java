package com.fr.base;

/**
 * The look of a cell, kept by name in the server settings.
 */
public class Style {
}
