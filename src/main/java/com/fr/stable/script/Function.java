package com.fr.stable.script;

/**
 * A function that a formula calls by name.
 */
public interface Function {
}
