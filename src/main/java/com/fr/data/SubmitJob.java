package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A job run for each record that a submission writes.
 */
public interface SubmitJob extends XMLable {

    /**
     * Runs the job for the current record.
     */
    void doJob(Calculator ca) throws Exception;

    /**
     * Runs once after the last record.
     */
    void doFinish(Calculator ca) throws Exception;
}
