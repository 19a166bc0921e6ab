/*
 * Holds a report's headers and footers keyed by page type, plus its page settings, and reads and
 * writes them as one ReportAttrSet element. readXML is called once per child and sends each
 * ReportSettings, Header or Footer child to the matching field. writeXML writes the settings, then
 * the headers, then the footers. Both maps are TreeMaps, so entries are written in ascending
 * page-type order. clone copies each entry, so the copy's maps can change without touching these.
 */
package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportHF;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The attributes of a report besides its cells: its headers and footers, each for a page type,
 * and its page settings. In XML a ReportAttrSet element holding ReportSettings, Header and
 * Footer elements.
 */
public class ReportAttrSet implements XMLable {

    /**
     * Maps a page type to its header. A type with no entry has no header, and getHeader returns
     * null for it.
     */
    private Map<Integer, ReportHF> headers = new TreeMap<Integer, ReportHF>();
    private Map<Integer, ReportHF> footers = new TreeMap<Integer, ReportHF>();
    private ReportSettingsProvider reportSettings;

    public ReportHFProvider getHeader(int reportPageType) {
        return headers.get(reportPageType);
    }

    /**
     * Sets the header of the page type; null removes it.
     */
    public void setHeader(int reportPageType, ReportHF header) {
        put(headers, reportPageType, header);
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return footers.get(reportPageType);
    }

    public void setFooter(int reportPageType, ReportHF footer) {
        put(footers, reportPageType, footer);
    }

    /**
     * A null header or footer deletes the entry instead of being stored, so the maps never hold
     * null values. writeHF and cloneMap depend on this, because they call methods on every value.
     */
    private static void put(Map<Integer, ReportHF> map, int type, ReportHF hf) {
        if (hf == null) {
            map.remove(type);
        } else {
            map.put(type, hf);
        }
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ReportSettings".equals(tagName)) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            reportSettings = settings;
        } else if ("Header".equals(tagName) || "Footer".equals(tagName)) {
            ReportHF hf = new ReportHF();
            // The page type comes from the element's reportPageType attribute, or 0 when it is
            // absent. A later Header with the same type replaces the earlier one.
            int type = reader.getAttrAsInt("reportPageType", 0);
            hf.readXML(reader);
            put("Header".equals(tagName) ? headers : footers, type, hf);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportAttrSet");
        // Settings that are not an XMLWriter are left out of the XML.
        if (reportSettings instanceof XMLWriter) {
            ((XMLWriter) reportSettings).writeXML(writer);
        }
        writeHF(writer, headers, true);
        writeHF(writer, footers, false);
        writer.end();
    }

    private static void writeHF(XMLPrintWriter writer, Map<Integer, ReportHF> map, boolean isHeader) {
        for (Iterator<Map.Entry<Integer, ReportHF>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, ReportHF> entry = it.next();
            entry.getValue().writeXML(writer, isHeader, entry.getKey().intValue());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportAttrSet cloned = (ReportAttrSet) super.clone();
        cloned.headers = cloneMap(headers);
        cloned.footers = cloneMap(footers);
        // Settings of any other class stay shared between the original and the copy, because
        // super.clone copies only the reference.
        if (reportSettings instanceof ReportSettings) {
            cloned.reportSettings = (ReportSettings) ((ReportSettings) reportSettings).clone();
        }
        return cloned;
    }

    private static Map<Integer, ReportHF> cloneMap(Map<Integer, ReportHF> map) throws CloneNotSupportedException {
        Map<Integer, ReportHF> cloned = new TreeMap<Integer, ReportHF>();
        for (Map.Entry<Integer, ReportHF> entry : map.entrySet()) {
            cloned.put(entry.getKey(), (ReportHF) entry.getValue().clone());
        }
        return cloned;
    }

    /**
     * Headers and footers are compared by their page types only, together with the settings.
     */
    public boolean equals(Object obj) {
        return obj instanceof ReportAttrSet && ComparatorUtils.equals(reportSettings, ((ReportAttrSet) obj).reportSettings)
                && headers.keySet().equals(((ReportAttrSet) obj).headers.keySet())
                && footers.keySet().equals(((ReportAttrSet) obj).footers.keySet());
    }

    /**
     * Equal sets have the same header page types, and so the same header count, so this hash
     * agrees with equals.
     */
    public int hashCode() {
        return headers.size();
    }
}
