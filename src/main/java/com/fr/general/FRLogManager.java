package com.fr.general;

/**
 * Keeps, for each thread, the declare and the duration of the work under way, which error
 * records describe.
 */
public class FRLogManager {

    /**
     * Each thread sees only the declare it set itself; other threads' work never mixes in.
     */
    private static ThreadLocal<LogDeclare> currentDeclare = new ThreadLocal<LogDeclare>();

    private static ThreadLocal<LogDuaration> session = new ThreadLocal<LogDuaration>();

    private FRLogManager() {
    }

    /**
     * @return the declare of this thread, or null
     */
    public static LogDeclare getCurrentDeclare() {
        return currentDeclare.get();
    }

    /**
     * @return the duration of this thread, or null
     */
    public static LogDuaration getSession() {
        return session.get();
    }

    /**
     * @return the SQL of this thread's declare, or an empty string when there is none
     */
    public static String getDeclareSQLContent() {
        LogDeclare declare = getCurrentDeclare();
        return declare == null ? "" : declare.getSqlInfo();
    }

    /**
     * Adds the text about a finished query to the SQL of this thread's declare; without a declare
     * nothing is kept.
     */
    public static void declareSQLEnd(String sqlInfo) {
        LogDeclare declare = getCurrentDeclare();
        if (declare == null) {
            return;
        }
        // A declare from declareExecuteStart starts with null SQL, so the first text is taken
        // alone rather than joined to "null".
        String sql = declare.getSqlInfo() == null ? sqlInfo : declare.getSqlInfo() + sqlInfo;
        // LogDeclare has no setters, so the appended text goes into a new declare that replaces
        // the old one.
        currentDeclare.set(new LogDeclare(declare.getDeclareType(), declare.getDeclareContent(), declare.getDeclareInfo(), sql));
    }

    /**
     * Declares that this thread starts executing the template with the parameters.
     */
    public static void declareExecuteStart(String tplPath, String parameters, DeclareRecordType type) {
        // Starting again overwrites any declare and duration this thread still holds.
        currentDeclare.set(new LogDeclare(type.getTypeValue(), tplPath, parameters, null));
        session.set(new LogDuaration(tplPath));
    }

    /**
     * Ends the declare of this thread.
     */
    public static void declareExecuteEnd() {
        // Removing both entries keeps a reused thread from carrying them into its next work.
        currentDeclare.remove();
        session.remove();
    }

    /**
     * Wraps the exception with this thread's declare and duration.
     */
    public static LogPackedException createLogPackedException(Exception e) {
        // Declare and duration are null when this thread has no work declared.
        return new LogPackedException(e, getCurrentDeclare(), getSession());
    }
}
