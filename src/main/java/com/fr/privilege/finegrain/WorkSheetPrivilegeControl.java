package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The roles that can't see a sheet of a report.
 */
public class WorkSheetPrivilegeControl extends AbstractPrivilegeControl {

    /**
     * A sheet has no extra data: only the inherited roles are read and written.
     */
    protected void readSonXMl(XMLableReader reader, String tagName) {
    }

    protected void writeSonXMl(XMLPrintWriter writer) {
    }
}
