package com.fr.base;

import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.stable.EnvProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The environment the server works in: its files and folders, settings files and data sources.
 */
public interface Env extends EnvProvider {

    /**
     * @return the folder of the web application
     */
    String getWebReportPath();

    /**
     * Opens a file of the given folder for reading; null when there is no such file.
     */
    InputStream readBean(String beanName, String dir2Find) throws Exception;

    /**
     * Opens a file of the given folder for writing, creating it if needed.
     */
    OutputStream writeBean(String beanName, String dir2Find) throws Exception;

    /**
     * The record of data sources changed, of connections for the type "CONNECTION" and of table
     * data otherwise.
     */
    ModifiedTable getDataSourceModifiedTables(String type);

    /**
     * Runs the stored procedure with the parameter values and returns its results.
     */
    ProcedureDataModel[] previewProcedureDataModel(StoreProcedure storeProcedure, Map parameterMap, int rowCount);

    /**
     * @return whether the server of the environment can be reached
     */
    boolean testServerConnectionWithOutShowMessagePane() throws Exception;

    /**
     * Prints the log messages of the environment's server.
     */
    void printLogMessage() throws Exception;
}
