package com.fr.web.core;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions that the server keeps open, by session id, each until it has not been asked for
 * during the timeout.
 */
public class SessionDealWith {

    /**
     * The timer that drops the timed-out sessions, started with the first session kept; the engine
     * module cancels it when it stops.
     */
    public static Timer SESSION_DEAL_WITH_TIMER = null;

    /**
     * How long in milliseconds a session is kept after it was last asked for: 30 minutes.
     */
    public static long SESSION_TIMEOUT = 30 * 60 * 1000L;

    private static Map<String, SessionIDInfor> sessions = new ConcurrentHashMap<String, SessionIDInfor>();
    private static ConcurrentHashMap<String, Long> lastAccess = new ConcurrentHashMap<String, Long>();

    private SessionDealWith() {
    }

    /**
     * Keeps the session under its id, replacing one kept under the same id.
     */
    public static synchronized void addSessionIDInfor(SessionIDInfor sessionIDInfor) {
        sessions.put(sessionIDInfor.getSessionID(), sessionIDInfor);
        lastAccess.put(sessionIDInfor.getSessionID(), Long.valueOf(System.currentTimeMillis()));
        if (SESSION_DEAL_WITH_TIMER == null) {
            SESSION_DEAL_WITH_TIMER = new Timer("SessionDealWith", true);
            SESSION_DEAL_WITH_TIMER.schedule(new TimerTask() {
                public void run() {
                    for (String sessionID : lastAccess.keySet()) {
                        removeIfTimedOut(sessionID);
                    }
                }
            }, 60 * 1000L, 60 * 1000L);
        }
    }

    /**
     * The session of the id; null when there is none, e.g. when it has timed out.
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        if (sessionID == null || removeIfTimedOut(sessionID)
                || lastAccess.replace(sessionID, Long.valueOf(System.currentTimeMillis())) == null) {
            return null;
        }
        return sessions.get(sessionID);
    }

    private static boolean removeIfTimedOut(String sessionID) {
        Long last = lastAccess.get(sessionID);
        if (last == null || System.currentTimeMillis() - last.longValue() <= SESSION_TIMEOUT) {
            return false;
        }
        lastAccess.remove(sessionID);
        sessions.remove(sessionID);
        return true;
    }
}
