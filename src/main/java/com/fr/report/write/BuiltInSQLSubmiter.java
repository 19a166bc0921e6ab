package com.fr.report.write;

import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;
import com.fr.write.DMLConfigJob;
import com.fr.write.config.DMLConfig;

import java.sql.Connection;
import java.util.Map;

/**
 * The submitter set up in the template: a DBManipulation that writes the cells of each record
 * to a table of a named connection.
 */
public class BuiltInSQLSubmiter implements Submiter {

    private String name;
    private DBManipulation dbManipulation;

    public BuiltInSQLSubmiter() {
    }

    public BuiltInSQLSubmiter(String name, DBManipulation dbManipulation) {
        this.name = name;
        this.dbManipulation = dbManipulation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DBManipulation getDBManipulation() {
        return dbManipulation;
    }

    public void setDBManipulation(DBManipulation dbManipulation) {
        this.dbManipulation = dbManipulation;
    }

    /**
     * Runs the manipulation as a DMLConfigJob, which joins the connection the calculator holds
     * for its database, or commits on its own connection when it holds none. The config is held
     * under DMLConfig.class while it runs, so that the report knows which records to give it.
     */
    public void submit(Calculator ca, Map connMap) throws Exception {
        // Without a manipulation or its config there is nothing to submit; this returns with no
        // error.
        if (dbManipulation == null || dbManipulation.getDmlConfig() == null) {
            return;
        }
        String dbName = dbManipulation.getDBName(ca);
        // Only when all sheets are submitted. One connection per database name is made and then
        // shared by every later submitter and sheet that uses the same map.
        if (connMap != null) {
            Connection conn = (Connection) connMap.get(dbName);
            if (conn == null) {
                conn = new NameDatabaseConnection(dbName).createConnection();
                // Auto-commit off, so nothing on the shared connection is committed until the
                // holder of connMap commits it.
                conn.setAutoCommit(false);
                connMap.put(dbName, conn);
            }
            ca.putConnection(dbName, conn);
        }
        DMLConfigJob job = new DMLConfigJob();
        job.setDBManipulation(dbManipulation);
        // The calculator is shared by all submitters of a sheet, so this config must be visible
        // only while this job runs.
        ca.setAttribute(DMLConfig.class, dbManipulation.getDmlConfig());
        try {
            job.doJob(ca);
        } finally {
            // Removed even when the job fails, so the next submitter using this calculator sees
            // neither this config nor, below, this connection.
            ca.removeAttribute(DMLConfig.class);
            if (connMap != null) {
                ca.removeConnection(dbName);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && "DBManipulation".equals(reader.getTagName())) {
            dbManipulation = new DBManipulation();
            reader.readXMLObject(dbManipulation);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (name != null) {
            writer.attr("name", name);
        }
        if (dbManipulation != null) {
            writer.startTAG("DBManipulation");
            dbManipulation.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        BuiltInSQLSubmiter cloned = (BuiltInSQLSubmiter) super.clone();
        if (dbManipulation != null) {
            cloned.dbManipulation = (DBManipulation) dbManipulation.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof BuiltInSQLSubmiter && ComparatorUtils.equals(name, ((BuiltInSQLSubmiter) obj).name)
                && ComparatorUtils.equals(dbManipulation, ((BuiltInSQLSubmiter) obj).dbManipulation);
    }

    /**
     * Uses only the name, which equals also compares, so equal submitters always have equal
     * hashes.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
