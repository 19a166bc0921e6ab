package com.fr.stable;

/**
 * The way a report is executed and shown: page, view, write and the like.
 */
public interface Actor {
}
