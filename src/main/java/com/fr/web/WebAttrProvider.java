package com.fr.web;

/**
 * The web display attributes of a report (title, toolbars, page settings), as the web layer
 * takes them.
 */
public interface WebAttrProvider {
}
