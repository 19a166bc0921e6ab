package com.fr.report.write;

import com.fr.data.SubmitJob;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * A submitter that a class of the user's does: the class, a SubmitJob, is named and made afresh
 * for each submission, and reads the report the calculator holds.
 */
public class WClassSubmiter implements Submiter {

    private String name;
    private String className;

    public WClassSubmiter() {
    }

    public WClassSubmiter(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * The job keeps to its own connections, so the connection map is not used.
     */
    public void submit(Calculator ca, Map connMap) throws Exception {
        // A new instance on every submission, so a job cannot carry state from one submission to
        // the next. The named class needs a public no-argument constructor, and it must be a
        // SubmitJob or the cast throws ClassCastException.
        SubmitJob job = (SubmitJob) GeneralUtils.classForName(className).newInstance();
        job.doJob(ca);
        // Runs only when doJob returned without throwing.
        job.doFinish(ca);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && "Classname".equals(reader.getTagName())) {
            className = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (name != null) {
            writer.attr("name", name);
        }
        if (className != null) {
            writer.startTAG("Classname").textNode(className).end();
        }
    }

    /**
     * Both fields are immutable strings, so the shallow copy shares nothing that can change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof WClassSubmiter && ComparatorUtils.equals(name, ((WClassSubmiter) obj).name)
                && ComparatorUtils.equals(className, ((WClassSubmiter) obj).className);
    }

    /**
     * Uses only the class name. Equal submitters always have equal class names, so they always
     * hash alike.
     */
    public int hashCode() {
        return className == null ? 0 : className.hashCode();
    }
}
