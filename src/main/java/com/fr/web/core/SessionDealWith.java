package com.fr.web.core;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions that the server keeps open, by session id.
 */
public class SessionDealWith {

    /**
     * The timer of the sessions' scheduled work, which the engine module cancels when it stops;
     * null while no work is scheduled.
     */
    public static Timer SESSION_DEAL_WITH_TIMER = null;

    /**
     * Keyed by session id; ConcurrentHashMap takes no null key or value, so a session with a null
     * id cannot be added.
     */
    private static Map<String, SessionIDInfor> sessions = new ConcurrentHashMap<String, SessionIDInfor>();

    private SessionDealWith() {
    }

    /**
     * Keeps the session under its id, replacing one kept under the same id.
     */
    public static void addSessionIDInfor(SessionIDInfor sessionIDInfor) {
        sessions.put(sessionIDInfor.getSessionID(), sessionIDInfor);
    }

    /**
     * The session of the id; null when there is none, e.g. when it has timed out.
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        // Checked first, because ConcurrentHashMap.get throws on a null key.
        return sessionID == null ? null : sessions.get(sessionID);
    }
}
