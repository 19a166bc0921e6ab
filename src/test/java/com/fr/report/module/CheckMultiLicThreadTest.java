/*
 * Checks that the licence check rejects a licence file holding arbitrary text and logs why. The
 * test writes such a report.lic into a temporary WEB-INF/resources folder, points the current
 * environment at WEB-INF, runs the check on the test thread, then reads the newest logger record
 * and a licensed feature flag. After the test the current environment is reset to null so later
 * tests do not see the temporary folder.
 */
package com.fr.report.module;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.general.FRLogger;
import com.fr.general.LogRecordTime;
import com.fr.general.VT4FR;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckMultiLicThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearEnv() {
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void licenceFileWithoutAValidLicenceIsLoggedAndRefused() throws Exception {
        File resources = tmp.newFolder("WEB-INF", "resources");
        FileOutputStream out = new FileOutputStream(new File(resources, "report.lic"));
        out.write("not a licence".getBytes("UTF-8"));
        out.close();
        // The environment is given WEB-INF, the parent of the resources folder that holds the
        // licence file.
        FRContext.setCurrentEnv(new LocalEnv(resources.getParent()));

        // run is called directly, so the check completes before the assertions read the log.
        new CheckMultiLicThread().run();
        List records = FRLogger.getLogger().getRecorders();
        // The last recorder entry is the newest one, written by the check.
        String last = ((LogRecordTime) records.get(records.size() - 1)).getLogRecord().getMessage();
        assertTrue(last.contains("no valid licence"));
        assertFalse(VT4FR.INTERACTIVE_CHART.support());
    }
}
