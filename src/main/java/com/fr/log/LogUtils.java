package com.fr.log;

import com.fr.base.FRContext;
import com.fr.stable.Actor;

/**
 * Records the executions of templates where the actor that executed them is to be recorded.
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Records the execution of the template, with its parameters, time in milliseconds and the
     * SQL that it ran, when the actor's kind of execution is recorded.
     */
    public static void recordExecuteInfoWithCondition(String tplPath, String parameters, long time, Actor actor, String sqlInfo) {
        // Nothing is logged unless the actor asks for it; actor must not be null.
        if (actor.shouldRecord()) {
            // One line holds the actor kind, the template path, the parameters, the time in ms and
            // then the SQL.
            FRContext.getLogger().info("execute " + actor.panelType() + " " + tplPath + " " + parameters + " " + time + "ms " + sqlInfo);
        }
    }
}
