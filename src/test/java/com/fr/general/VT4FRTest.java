/*
 * Checks VT4FR feature switches against licence bytes read through GeneralContext's env provider.
 * A licence that is plain text and fails verification enables no feature. RegistEditionException
 * messages also name the refused feature, unless detail text is given instead. The provider is
 * global, so the one present when the test object is built is kept and put back after each test.
 */
package com.fr.general;

import com.fr.stable.EnvProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.file.XMLFileManagerProvider;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VT4FRTest {

    private final EnvProvider old = GeneralContext.getEnvProvider();

    @After
    public void restore() {
        GeneralContext.setEnvProvider(old);
    }

    @Test
    public void aLicenceFileThatCannotBeVerifiedUnlocksNothing() {
        GeneralContext.setEnvProvider(new EnvProvider() {
            public boolean writeResource(XMLFileManagerProvider mgr) {
                return false;
            }

            public InputStream readResource(String resourceName) {
                // The licence resource is plain text with no valid signature.
                return new ByteArrayInputStream("CHART_MAP=true".getBytes());
            }
        });

        // Confirms that StableUtils.getBytes reads through the provider installed above.
        assertEquals("CHART_MAP=true", new String(StableUtils.getBytes()));
        assertFalse(VT4FR.isLicAvailable(StableUtils.getBytes()));
        // Every feature must stay off, not only the one named in the licence text.
        for (VT4FR feature : VT4FR.values()) {
            assertFalse(feature.support());
        }
    }

    @Test
    public void refusalNamesTheFeature() {
        assertTrue(new RegistEditionException(VT4FR.CHART_MAP).getMessage().endsWith(": CHART_MAP"));
        // With false and a detail text, the message ends with that text and leaves out the feature
        // name.
        String detail = new RegistEditionException(VT4FR.ADVANCED_FORMULA, false, "at B2.").getMessage();
        assertTrue(detail.endsWith(" at B2."));
        assertFalse(detail.contains("ADVANCED_FORMULA"));
    }
}
