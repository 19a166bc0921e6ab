package com.fr.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a submission wrote: one map of column names to values for each record, then the feedback
 * of the jobs it ran.
 */
public class DBFeedback {

    private List feedbackList = new ArrayList();

    /**
     * Adds the column values of one written record.
     */
    public void addFeedbackMap(Map kvMap) {
        // Records are kept in the order they were written.
        feedbackList.add(kvMap);
    }

    /**
     * Adds the feedback of a job; null adds nothing.
     */
    public void addFeedback(DBFeedback feedback) {
        if (feedback != null) {
            // The job's entries are appended one by one, after those already here; the job's own
            // object is not kept.
            feedbackList.addAll(feedback.feedbackList);
        }
    }
}
