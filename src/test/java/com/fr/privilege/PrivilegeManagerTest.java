/*
 * Exercises the privilege settings kept by PrivilegeManager against a local environment rooted in
 * a fresh temporary WEB-INF folder. Each test starts with its own empty environment. The teardown
 * unregisters any privilege filter and clears the current environment, so one test's manager and
 * filter cannot leak into the next. The round-trip test writes settings through the manager and
 * the role DAO, inspects resources/privilege.xml on disk, and then installs a new environment on
 * the same folder to force a fresh read. The other tests cover a hand-written settings file and
 * how role names are taken from authentications.
 */
package com.fr.privilege;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.authentication.FSRoleAuthentication;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class PrivilegeManagerTest {

    /**
     * A new temporary folder for each test, deleted afterwards by JUnit, so privilege.xml never
     * carries over from one test to another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File webInf;

    @Before
    public void useAnEmptyEnvironment() throws Exception {
        webInf = tmp.newFolder("WEB-INF");
        // The environment must be set before any getInstance call, because the manager is read
        // from this environment's folder.
        FRContext.setCurrentEnv(new LocalEnv(webInf.getPath()));
    }

    @After
    public void dropTheEnvironment() {
        // Tests register filters through the DAO manager; removing the filter here keeps the
        // static register empty for the next test.
        PrivilegeFilterRegister.removePrivilegeFilter();
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void settingsAreWrittenToTheEnvironmentAndReadBack() throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // On an empty environment the root user is still expected to be the demo one, before any
        // name is set.
        assertTrue(pm.isDemoRootUser());
        pm.setRootManagerName("boss");
        pm.setRootManagerPassword("s3cret");
        HttpAuthenticationProvider http = new HttpAuthenticationProvider();
        http.setUrl("http://127.0.0.1:8075/auth");
        pm.setAuthenticationProvider(http);
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(true);
        HashSet connections = new HashSet(Arrays.asList("FRDemo", "Sales"));
        AuthorityRoleDAOManager.addAuthorityRole(filter, new Authority("sales"), new Allocation(connections), true, false);
        // doEnd closes the batch of role changes on this filter before the file is inspected; the
        // later read expects the role to be there.
        AuthorityRoleDAOManager.doEnd(filter);

        // The file is read raw from disk to check what is stored: the name in plain text, and the
        // password never in its clear form.
        String text = new String(Files.readAllBytes(new File(webInf, "resources/privilege.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("<rootManagerName>boss</rootManagerName>"));
        assertFalse(text.contains("s3cret"));

        // A new environment on the same folder is what makes getInstance return a different
        // manager, rebuilt from the file rather than held in memory.
        FRContext.setCurrentEnv(new LocalEnv(webInf.getPath()));
        PrivilegeManager read = PrivilegeManager.getInstance();
        assertNotSame(pm, read);
        assertEquals("boss", read.getRootManagerName());
        // The password comes back in its clear form, so the stored form is decoded on read.
        assertEquals("s3cret", read.getRootManagerPassword());
        assertEquals("http://127.0.0.1:8075/auth", ((HttpAuthenticationProvider) read.getAuthenticationProvider()).getUrl());
        AuthorityControlFilter readFilter = (AuthorityControlFilter) read.getPrivilegeFilter();
        // The set of data connections given to the role survives the round trip as an equal set.
        assertEquals(connections, readFilter.getAuthorityAllocation("sales").getAllocation().getDSPrivilege());
    }

    @Test
    public void aHandWrittenPasswordIsReadAsItIs() throws Exception {
        // The file is written by hand with a clear-text password, as a person editing it directly
        // would do.
        File file = new File(webInf, "resources/privilege.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<PrivilegeManager><rootManagerName>boss</rootManagerName>"
                + "<rootManagerPassword>plain</rootManagerPassword></PrivilegeManager>").getBytes(StandardCharsets.UTF_8));
        // A password stored in clear text is returned unchanged, and a root name set in the file
        // ends the demo-root state.
        assertEquals("plain", PrivilegeManager.getInstance().getRootManagerPassword());
        assertFalse(PrivilegeManager.getInstance().isDemoRootUser());
    }

    @Test
    public void rolesComeFromTheAuthentication() {
        // The role string is split on the && separator into one role name per part.
        assertArrayEquals(new String[]{"sales", "hr"},
                PrivilegeManager.getRoleFromAuthentication(new FSRoleAuthentication("sales&&hr")));
        // The default provider lets every authentication pass; the root role is left out.
        FreeAuthentication auth = new FreeAuthentication("anna",
                new Authority[]{new Authority(PrivilegeManager.ROOT_ROLE), new Authority("sales")});
        assertArrayEquals(new String[]{"sales"}, PrivilegeManager.getRoleFromAuthentication(auth));
        // A null calculator yields an empty array, not null.
        assertEquals(0, PrivilegeManager.getRoleFromCalculator(null).length);
    }
}
