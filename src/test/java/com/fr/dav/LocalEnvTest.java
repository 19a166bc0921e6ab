/*
 * Tests a file-based environment rooted at a temporary WEB-INF folder; each test gets a fresh
 * folder and a LocalEnv made current, and the current environment is cleared after the test. The
 * tests cover creating, writing, reading, listing and deleting files by paths relative to that
 * root, listing templates, the rules for signing in, testing a Derby connection and listing its
 * tables, and compiling Java source into the classes folder. Paths returned by the environment are
 * turned to forward slashes and sorted before comparison, so the checks depend neither on the
 * platform nor on listing order.
 */
package com.fr.dav;

import com.fr.base.EnvException;
import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.filetree.FileNode;
import com.fr.general.GeneralUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LocalEnvTest {

    private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    private static final String URL = "jdbc:derby:memory:localenv";

    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards, so tests share no
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File webInf;
    private LocalEnv env;

    @Before
    public void makeTheEnvironment() throws Exception {
        // The folder is named WEB-INF because sign-in accepts only that name, as
        // onlyAnExistingFolderNamedWEBINFCanBeSignedInto checks.
        webInf = tmp.newFolder("WEB-INF");
        env = new LocalEnv(webInf.getPath());
        // Code under test reaches the environment through FRContext, so it is made current here
        // and cleared after each test.
        FRContext.setCurrentEnv(env);
    }

    @After
    public void dropTheEnvironment() {
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void filesAreCreatedListedAndRead() throws Exception {
        env.signIn();
        assertTrue(env.createFolder("reportlets/demo"));
        assertTrue(env.createFile("reportlets/demo/a.cpt"));
        // writeBean resolves the path against the folder given second, so this writes
        // reportlets/demo/b.txt.
        OutputStream out = env.writeBean("demo/b.txt", "reportlets");
        out.write("hello".getBytes("UTF-8"));
        out.close();

        assertEquals("hello", new String(GeneralUtils.inputStream2Bytes(env.readBean("demo/b.txt", "reportlets")), "UTF-8"));
        // Listing a folder gives its children.
        assertEquals(listOf("reportlets/demo/a.cpt", "reportlets/demo/b.txt"), paths(env.listFile("reportlets/demo")));
        // Listing a file path gives just that file.
        assertEquals(listOf("reportlets/demo/a.cpt"), paths(env.listFile("reportlets/demo/a.cpt")));
        assertEquals(0, env.listFile("reportlets/none").length);
        // isTemplateExist takes a path relative to reportlets.
        assertTrue(env.isTemplateExist("demo/a.cpt"));
        // A missing file reads as null rather than throwing.
        assertNull(env.readBean("none.txt", "reportlets"));

        // Deleting the folder removes the files inside it as well.
        assertTrue(env.deleteFile("reportlets/demo"));
        assertFalse(env.fileExists("reportlets/demo/a.cpt"));
    }

    @Test
    public void onlyTemplatesAreListedAndFoldersAreSearchedWhenAsked() throws Exception {
        env.createFile("reportlets/a.cpt");
        env.createFile("reportlets/b.xls");
        env.createFile("reportlets/sub/c.cpt");

        // Without recursion, .cpt files and subfolders are kept and b.xls is dropped; with true
        // the search descends into sub and returns only the templates found.
        assertEquals(listOf("reportlets/a.cpt", "reportlets/sub"), paths(env.listCpt("reportlets")));
        assertEquals(listOf("reportlets/a.cpt", "reportlets/sub/c.cpt"), paths(env.listCpt("reportlets", true)));
    }

    @Test
    public void onlyAnExistingFolderNamedWEBINFCanBeSignedInto() throws Exception {
        // The folder name is matched with its case, so web-inf is refused; the next line shows
        // that a WEB-INF that does not exist is refused too.
        assertSignInFails(new LocalEnv(tmp.newFolder("web-inf").getPath()));
        assertSignInFails(new LocalEnv(new File(tmp.getRoot(), "missing/WEB-INF").getPath()));
    }

    private static void assertSignInFails(LocalEnv env) throws Exception {
        try {
            env.signIn();
            // Reaching this line means sign-in succeeded, which fails the test.
            fail();
        } catch (EnvException e) {
            // expected
        }
    }

    @Test
    public void aDerbyConnectionIsTestedAndItsTablesListed() throws Exception {
        // The table goes into the default schema APP, which the lookup below names.
        Connection conn = DriverManager.getConnection(URL + ";create=true");
        conn.createStatement().executeUpdate("CREATE TABLE ORDERS (ID INT)");
        conn.close();
        try {
            JDBCDatabaseConnection database = new JDBCDatabaseConnection(DRIVER, URL, "", "");
            assertTrue(env.testConnection(database));
            TableProcedure[] tables = env.getTableProcedure(database, "TABLE", "APP");
            assertEquals(1, tables.length);
            assertEquals("ORDERS", tables[0].getName());

            // Without create=true a database that does not exist can't be opened, so the test
            // gives false; null also gives false instead of throwing.
            assertFalse(env.testConnection(new JDBCDatabaseConnection(DRIVER, "jdbc:derby:memory:none", "", "")));
            assertFalse(env.testConnection(null));
        } finally {
            try {
                // The database is dropped in finally so it goes away even when an assertion fails.
                DriverManager.getConnection(URL + ";drop=true");
            } catch (SQLException e) {
                // Derby reports a dropped database with an exception
            }
        }
    }

    @Test
    public void javaSourceIsCompiledIntoClasses() throws Exception {
        env.createFolder("lib");

        // The package line decides the output path, classes/com/a.
        env.compilerSourceCode("package com.a;\n// the class B\npublic class B {\n}\n");

        assertTrue(new File(webInf, "classes/com/a/B.class").isFile());
        // Only the compiled class is left under classes, not the source.
        assertFalse(new File(webInf, "classes/com/a/B.java").exists());
    }

    private static List<String> listOf(String... paths) {
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, paths);
        return list;
    }

    private static List<String> paths(FileNode[] nodes) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < nodes.length; i++) {
            // Backslashes appear on Windows paths and are turned to forward slashes so the
            // expected lists hold on any platform.
            list.add(nodes[i].getEnvPath().replace('\\', '/'));
        }
        // Sorting removes any dependence on the order the file system lists entries in.
        Collections.sort(list);
        return list;
    }
}
