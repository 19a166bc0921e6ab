package com.fr.data;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.DMLConfig;

/**
 * XML of the objects of filled-in data submission.
 */
public class DataXmlUtils {

    /**
     * Only static helpers; never instantiated.
     */
    private DataXmlUtils() {
    }

    /**
     * The DML config of the current element, made from the class it names; null when it can't be
     * made.
     */
    public static DMLConfig readDMLConfig(XMLableReader reader) {
        Object config = GeneralXMLTools.readXMLable(reader);
        // An element naming a class of another type gives null as well.
        return config instanceof DMLConfig ? (DMLConfig) config : null;
    }

    /**
     * The submit job of the current element, made from the class it names; null when it can't be
     * made.
     */
    public static SubmitJob readSubmitJob(XMLableReader reader) {
        Object job = GeneralXMLTools.readXMLable(reader);
        // An element naming a class of another type gives null as well.
        return job instanceof SubmitJob ? (SubmitJob) job : null;
    }
}
