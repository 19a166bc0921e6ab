package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessTaskImpl;

/**
 * Where the tasks of the report processes are kept. Report processes are not available on this
 * server, so it keeps none.
 */
public class ProcessTaskImplDAO {

    /**
     * One shared instance, made when the class loads; getInstance always returns this one.
     */
    private static final ProcessTaskImplDAO INSTANCE = new ProcessTaskImplDAO();

    private ProcessTaskImplDAO() {
    }

    public static ProcessTaskImplDAO getInstance() {
        return INSTANCE;
    }

    /**
     * @throws Exception as no task is kept
     */
    public ProcessTaskImpl findByID(long id) throws Exception {
        // Every id fails, -1 from ProcessUtils.getIdFromStr included, so callers always get the
        // exception.
        throw new Exception("No report process task " + id + ": report processes are not available on this server");
    }
}
