package com.fr.web.core;

/**
 * Finds the template workbook that a request names; the engine module registers the searches
 * with EngineModuleFactory.
 */
public interface TemplateWorkBookSearch {
}
