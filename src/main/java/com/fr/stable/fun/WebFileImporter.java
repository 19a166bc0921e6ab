package com.fr.stable.fun;

/**
 * A plugin's script and style files, loaded by the web client after the program's own.
 */
public interface WebFileImporter {

    /**
     * @return the class path names of the plugin's script files
     */
    String[] getFiles4WebClient();

    /**
     * @return the class path names of the plugin's style files
     */
    String[] getCssFiles4WebClient();
}
