package com.fr.web.reportlet;

/**
 * Makes the reportlet that a request for a template asks for; the engine module registers its
 * generators with EngineModuleFactory.
 */
public interface ReportletGenerator {
}
