package com.fr.base;

import com.fr.stable.script.CalculatorProvider;

/**
 * Keeps the results of shared table data, so that calls with the same query and parameter values
 * share one result.
 */
public interface CacheProvider {

    /**
     * The results (ProcedureDataModel[]) of the stored procedure on the database, from the cache
     * or from a new call.
     */
    Object getProcedureDataModel(Object database, String query, Object procedure, CalculatorProvider calculator);
}
