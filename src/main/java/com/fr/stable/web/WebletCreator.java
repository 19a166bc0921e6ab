package com.fr.stable.web;

/**
 * Makes the weblets, the units of content that the report servlet shows; each module registers
 * its creators when it starts.
 */
public interface WebletCreator {
}
