package com.fr.stable.fun;

/**
 * A plugin that changes one script file of the web client.
 */
public interface JavaScriptChanger {

    /**
     * @return the name of the script file that this changer changes
     */
    String getFileName();
}
