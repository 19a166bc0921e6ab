/*
 * Checks DaoAuthenticationProvider against an in-memory Derby table of users, passwords and roles.
 * The class setup creates the table once. It then writes an XML description of the JDBC connection
 * and of the table columns that hold user, password and role, and reads that XML into a new
 * provider. The single test expects a user with a matching password to pass with one authority per
 * matching row, and a wrong password or an unknown user to fail.
 */
package com.fr.privilege.providers.dao;

import com.fr.base.FRContext;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DaoAuthenticationProviderTest {

    /**
     * create=true makes Derby build the in-memory database on first connect; the database then
     * lasts for the rest of the JVM.
     */
    private static final String URL = "jdbc:derby:memory:daoAuth;create=true";

    private static DaoAuthenticationProvider provider;

    static class Login extends AbstractCommonAuthentication {
        private String user;
        private String password;

        Login(String user, String password) {
            this.user = user;
            this.password = password;
        }

        public String getUserName() {
            return user;
        }

        public String getPassWord() {
            return password;
        }

        /**
         * The user name is replaced by the string form of the principal.
         */
        public void setPrincipal(Object principal) {
            user = String.valueOf(principal);
        }
    }

    @BeforeClass
    public static void createTheUserTable() throws Exception {
        FRContext.setCurrentEnv(null);
        Connection conn = DriverManager.getConnection(URL);
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE USERS (NAME VARCHAR(20), PASS VARCHAR(20), ROLE VARCHAR(20))");
        // The doubled quote in SQL stores a password that contains a single quote; two rows for
        // the same user give that user two roles.
        st.execute("INSERT INTO USERS VALUES ('anna', 'pw''1', 'sales'), ('anna', 'pw''1', 'hr'), ('bob', 'x', 'sales')");
        conn.close();

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("AP");
        // The embedded database is opened with empty user and password strings.
        DataCoreXmlUtils.writeXMLConnection(writer, new JDBCDatabaseConnection("org.apache.derby.jdbc.EmbeddedDriver", URL, "", ""));
        // Tells the provider which table to use and which columns hold the user, password and
        // role.
        writer.startTAG("Table").attr("name", "USERS").attr("user", "NAME").attr("password", "PASS").attr("role", "ROLE").end();
        writer.end();
        writer.flush();
        provider = new DaoAuthenticationProvider();
        // Reading the written XML is the only step that configures the provider.
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(provider);
    }

    @Test
    public void aUserWithItsPasswordPassesWithItsRoles() throws Exception {
        Login anna = new Login("anna", "pw'1");
        assertTrue(provider.authenticate(anna));
        assertTrue(anna.isAuthenticated());
        // Two matching rows give two authorities.
        assertEquals(2, anna.getAuthorities().length);

        assertFalse(provider.authenticate(new Login("anna", "x")));
        // An unknown user fails even with a password that exists in the table.
        assertFalse(provider.authenticate(new Login("nobody", "pw'1")));
    }
}
