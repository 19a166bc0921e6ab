package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The process-wide settings of what is recorded.
 */
public class LogConfig implements XMLReadable, XMLWriter {

    public static final String XML_TAG = "LogConfig";

    /**
     * Until another is registered, errors are recorded and no executions are.
     */
    private static LogConfig logConfig = new LogConfig();

    private boolean recordErr = true;

    private boolean recordExe4page = false;

    private boolean recordExe4view = false;

    private boolean recordExe4write = false;

    /**
     * @return the log configuration in use
     */
    public static LogConfig getLogConfig() {
        return logConfig;
    }

    /**
     * Makes the configuration the one in use.
     */
    public static void registerLogConfig(LogConfig config) {
        // Replaces the shared instance; anyone holding the old one keeps seeing its values.
        logConfig = config;
    }

    /**
     * @return whether errors are recorded
     */
    public boolean isRecordErr() {
        return recordErr;
    }

    /**
     * @return whether executions for paged viewing are recorded
     */
    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    /**
     * @return whether executions for data analysis are recorded
     */
    public boolean isRecordExe4view() {
        return recordExe4view;
    }

    /**
     * @return whether executions for filling in are recorded
     */
    public boolean isRecordExe4write() {
        return recordExe4write;
    }

    public void readXML(XMLableReader reader) {
        // Only attribute events are read; a missing attribute gets the same default as its field.
        if (reader.isAttr()) {
            recordErr = reader.getAttrAsBoolean("recordErr", true);
            recordExe4page = reader.getAttrAsBoolean("recordExe4page", false);
            recordExe4view = reader.getAttrAsBoolean("recordExe4view", false);
            recordExe4write = reader.getAttrAsBoolean("recordExe4write", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names match those in readXML, so what is written reads back the same.
        writer.startTAG(XML_TAG).attr("recordErr", recordErr)
                .attr("recordExe4page", recordExe4page).attr("recordExe4view", recordExe4view)
                .attr("recordExe4write", recordExe4write).end();
    }
}
