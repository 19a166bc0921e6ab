package com.fr.privilege.providers.dao;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks user names and passwords against a table of a database. Each row of the table holds a
 * user name, its password and one role of that user; a user with several roles has several rows.
 */
public class DaoAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = 1L;

    private Connection database;
    private String tableName;
    private String userColumn;
    private String passwordColumn;
    private String roleColumn;

    /**
     * The root manager passes without the table. Otherwise the authentication passes when a row
     * holds its user name and password, and gets the roles of all such rows.
     */
    public boolean authenticate(Authentication authentication) throws Exception {
        // This marks the root manager as passed with the root role. The boolean it returns is not
        // used; the mark is read back through isAuthenticated below.
        super.isRootManager(authentication);
        // The root check returns false for null without touching it, which is why the null check
        // can come after it.
        if (authentication == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }
        // This is true for the root manager, and for an authentication that already passed, which
        // then skips the table.
        if (authentication.isAuthenticated()) {
            return true;
        }
        // Table and column names go into the SQL text exactly as written in the settings, so they
        // must be valid identifiers there. Only the user name and password are bound as
        // parameters.
        String sql = "SELECT " + roleColumn + " FROM " + tableName
                + " WHERE " + userColumn + " = ? AND " + passwordColumn + " = ?";
        List<String> roles = new ArrayList<String>();
        boolean found = query(sql, new String[]{
                String.valueOf(authentication.getPrincipal()), String.valueOf(authentication.getCredentials())}, roles);
        // With no matching row, the authentication stays unpassed and its roles are left
        // untouched.
        if (!found) {
            return false;
        }
        // A row with a null role still lets the user pass but adds no role: rows (alice, pw,
        // admin) and (alice, pw, null) give only admin.
        authentication.setAuthenticated(true);
        authentication.setAuthorities(toAuthorities(roles));
        return true;
    }

    /**
     * @return the roles that the table names, each once
     */
    public Authority[] listAuthorities() throws Exception {
        List<String> roles = new ArrayList<String>();
        // There are no parameters here. DISTINCT keeps each role once, and the helper leaves out
        // null roles.
        query("SELECT DISTINCT " + roleColumn + " FROM " + tableName, new String[0], roles);
        return toAuthorities(roles);
    }

    /**
     * Adds the non-null values of the first column to the roles.
     *
     * @return whether the query gave any row
     */
    private boolean query(String sql, String[] values, List<String> roles) throws Exception {
        // Each call opens a new connection, and the finally blocks close it whatever happens.
        java.sql.Connection conn = database.createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            try {
                for (int i = 0; i < values.length; i++) {
                    // JDBC parameters are numbered from 1.
                    ps.setString(i + 1, values[i]);
                }
                ResultSet rs = ps.executeQuery();
                boolean found = false;
                // found is set for every row, even one whose role is null.
                while (rs.next()) {
                    found = true;
                    String role = rs.getString(1);
                    if (role != null) {
                        roles.add(role);
                    }
                }
                // The result set is closed only on success; on failure, closing the statement
                // closes it.
                rs.close();
                return found;
            } finally {
                ps.close();
            }
        } finally {
            conn.close();
        }
    }

    private static Authority[] toAuthorities(List<String> roles) {
        Authority[] authorities = new Authority[roles.size()];
        for (int i = 0; i < authorities.length; i++) {
            authorities[i] = new Authority(roles.get(i));
        }
        return authorities;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if ("Connection".equals(nodeName)) {
                database = DataCoreXmlUtils.readXMLConnection(reader);
            } else if ("Table".equals(nodeName)) {
                // Missing attributes leave these names null.
                tableName = reader.getAttrAsString("name", null);
                userColumn = reader.getAttrAsString("user", null);
                passwordColumn = reader.getAttrAsString("password", null);
                roleColumn = reader.getAttrAsString("role", null);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (database != null) {
            DataCoreXmlUtils.writeXMLConnection(writer, database);
        }
        // The Table element is always written, even when its names are null; the connection is
        // written only when it is set.
        writer.startTAG("Table").attr("name", tableName).attr("user", userColumn)
                .attr("password", passwordColumn).attr("role", roleColumn).end();
    }
}
