package com.fr.report.core;

/**
 * Writes the content of forms; the engine module registers its class with BaseFactory as the
 * content writer.
 */
public class FormContentWriter {
}
