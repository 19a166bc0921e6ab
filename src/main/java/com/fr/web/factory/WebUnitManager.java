package com.fr.web.factory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the script and style files that the web client's unit tests load, as the modules
 * registered them.
 */
public class WebUnitManager {

    private static WebUnitManager instance = new WebUnitManager();

    /**
     * Copy-on-write, so modules may register while other threads read the list.
     */
    private List<String> files4WebUnitTest = new CopyOnWriteArrayList<String>();

    private WebUnitManager() {
    }

    public static WebUnitManager getInstance() {
        return instance;
    }

    /**
     * Adds the files after those registered before.
     */
    public void registerFiles4WebUnitTest(String[] files) {
        // Duplicates are kept: a file registered twice is listed twice; a null array throws
        // NullPointerException.
        files4WebUnitTest.addAll(Arrays.asList(files));
    }
}
