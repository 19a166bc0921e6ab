package com.fr.report.write;

import com.fr.data.Verifier;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A verifier that a class of the user's makes: the class, a Verifier, is named and made afresh
 * for each check.
 */
public class WClassVerifier implements Verifier {

    private String className;

    public WClassVerifier() {
    }

    public WClassVerifier(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Makes the named verifier and runs its check.
     */
    public void execute(Calculator ca) throws Exception {
        // Made afresh for every check. The named class needs a public no-argument constructor, and
        // it must implement Verifier or the cast throws ClassCastException.
        Verifier verifier = (Verifier) GeneralUtils.classForName(className).newInstance();
        verifier.execute(ca);
    }

    /**
     * The verifiers the named class adds carry the messages; this one has none.
     */
    public String getMessage() {
        return null;
    }

    /**
     * This verifier has no cells of its own. The array is empty, never null, so callers can loop
     * over it without a check.
     */
    public String[] getColumnRows() {
        return new String[0];
    }

    /**
     * Only the "Classname" child node is read; attributes hold nothing for this class.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Classname".equals(reader.getTagName())) {
            className = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (className != null) {
            writer.startTAG("Classname").textNode(className).end();
        }
    }

    /**
     * The only field is an immutable string, so a shallow copy is enough.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof WClassVerifier && ComparatorUtils.equals(className, ((WClassVerifier) obj).className);
    }

    public int hashCode() {
        return className == null ? 0 : className.hashCode();
    }
}
