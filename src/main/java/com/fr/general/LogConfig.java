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

    private static LogConfig logConfig = new LogConfig();

    private boolean recordErr = true;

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
        logConfig = config;
    }

    /**
     * @return whether errors are recorded
     */
    public boolean isRecordErr() {
        return recordErr;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            recordErr = reader.getAttrAsBoolean("recordErr", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("recordErr", recordErr).end();
    }
}
