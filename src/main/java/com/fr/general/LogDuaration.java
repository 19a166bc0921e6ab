package com.fr.general;

/**
 * A logged span of work, such as one template execution, named by its prefix (the template).
 */
public class LogDuaration {

    private String duarationPrefix;

    /**
     * FRLogManager passes the template path as the prefix.
     */
    public LogDuaration(String duarationPrefix) {
        this.duarationPrefix = duarationPrefix;
    }

    public String getDuarationPrefix() {
        return duarationPrefix;
    }
}
