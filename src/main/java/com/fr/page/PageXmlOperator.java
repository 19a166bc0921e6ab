/*
 * Pages are turned into XML and back in two pairs of calls. xmlizable4SinglePage and
 * deXmlizable4SinglePage carry only the paper of each page, and the reader builds one
 * SinglePagePrintable per Page element. xmlizable4ReportPage and deXmlizable4ReportPage carry one
 * whole page. Both writers go through writePaperSetting, which writes nothing for a paper setting
 * that is not an XMLWriter. The style list is state shared between the two sides: the writer emits
 * the synchronized style list, and the reader loads into that same list.
 */
package com.fr.page;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.stable.PaperSetting;
import com.fr.report.core.ReportHF;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the pages of a print job as XML on the server and reads them in the print applet: first
 * the paper of every page (a PageSet of Page elements), then each page whole when it is printed
 * (a ReportPage element: its numbers, paper, settings, header and footer, clipped pages and the
 * styles of their cells).
 */
public class PageXmlOperator implements PageXmlProvider {

    public PageXmlOperator() {
    }

    /**
     * Writes the paper of each page of the set.
     */
    public void xmlizable4SinglePage(PageSetProvider pageSet, OutputStream out) throws Exception {
        // The stream is flushed at the end but never closed here, so the caller keeps it and must
        // close it.
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("PageSet");
        for (int i = 0; i < pageSet.size(); i++) {
            writer.startTAG("Page");
            // A page whose paper is not an XMLWriter gets an empty Page element, which
            // deXmlizable4SinglePage turns into a new default PaperSetting.
            writePaperSetting(writer, pageSet.getPage(i).getPaperSetting());
            writer.end();
        }
        writer.end();
        writer.flush();
    }

    public BaseSinglePagePrintable[] deXmlizable4SinglePage(InputStream input) {
        final List<BaseSinglePagePrintable> pages = new ArrayList<BaseSinglePagePrintable>();
        XMLableReader reader = XMLableReader.createXMLableReader(input);
        // Input that gives no reader yields an empty array instead of an exception.
        if (reader == null) {
            return new BaseSinglePagePrintable[0];
        }
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Page".equals(reader.getTagName())) {
                    // This one-slot array carries the parsed paper out of the inner anonymous
                    // reader, because locals used inside it must be final.
                    final PaperSettingProvider[] paper = new PaperSettingProvider[1];
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode() && "PaperSetting".equals(reader.getTagName())) {
                                paper[0] = (PaperSettingProvider) GeneralXMLTools.readXMLable(reader);
                            }
                        }
                    });
                    // Every Page element yields exactly one printable, even when its paper is
                    // missing, so indexes keep the order the pages were written in.
                    pages.add(new SinglePagePrintable(paper[0] == null ? new PaperSetting() : paper[0]));
                }
            }
        });
        return pages.toArray(new BaseSinglePagePrintable[pages.size()]);
    }

    /**
     * Writes the page whole.
     */
    public void xmlizable4ReportPage(ReportPageProvider page, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The three page numbers are attributes of the root, so the reader can take them before it
        // walks the children.
        writer.startTAG("ReportPage").attr("number", page.getCurrentPageNumber())
                .attr("total", page.getTotalPages()).attr("first", page.getFirstPage());
        writePaperSetting(writer, page.getPaperSetting());
        // Settings, header and footer are written only when they are of the writable types.
        // Otherwise the element is left out, and the reader falls back to new ReportSettings for
        // the settings and to null for the header or footer.
        if (page.getReportSettings() instanceof XMLWriter) {
            ((XMLWriter) page.getReportSettings()).writeXML(writer);
        }
        if (page.getHeader() instanceof ReportHF) {
            ((ReportHF) page.getHeader()).writeXML(writer, true, ReportPage.DEFAULT_PAGE);
        }
        if (page.getFooter() instanceof ReportHF) {
            ((ReportHF) page.getFooter()).writeXML(writer, false, ReportPage.DEFAULT_PAGE);
        }
        ClippedPageProvider[] clippedPages = page.getPages();
        for (int i = 0; i < clippedPages.length; i++) {
            // Only ClippedECPage parts are written; any other clipped page, such as a chart page,
            // does not appear in the XML.
            if (clippedPages[i] instanceof ClippedECPage) {
                ClippedECPage clipped = (ClippedECPage) clippedPages[i];
                writer.startTAG("ClippedPage");
                // The offsets are written in FU in a ClippedAttr element, placed ahead of the
                // page's own XML.
                writer.startTAG("ClippedAttr").attr("x", clipped.getOffsetX().toFU())
                        .attr("y", clipped.getOffsetY().toFU()).end();
                clipped.writeXML(writer);
                writer.end();
            }
        }
        // The style list is written last, still inside ReportPage, after all the clipped pages.
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
        writer.end();
        writer.flush();
    }

    /**
     * The page that {@link #xmlizable4ReportPage} wrote; null when the input is no XML.
     */
    public ReportPageProvider deXmlizable4ReportPage(InputStream input) {
        XMLableReader reader = XMLableReader.createXMLableReader(input);
        if (reader == null) {
            return null;
        }
        // The numbers come from the root element's attributes, each 1 when absent, and are read
        // before the walk through the children.
        final int[] numbers = new int[]{reader.getAttrAsInt("number", 1), reader.getAttrAsInt("total", 1),
                reader.getAttrAsInt("first", 1)};
        // The slots hold 0 the paper, 1 the report settings, 2 the header and 3 the footer; final
        // arrays carry these values out of the anonymous reader.
        final Object[] parts = new Object[4];
        final List<ClippedPageProvider> clippedPages = new ArrayList<ClippedPageProvider>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (!reader.isChildNode()) {
                    return;
                }
                String tagName = reader.getTagName();
                if ("PaperSetting".equals(tagName)) {
                    parts[0] = GeneralXMLTools.readXMLable(reader);
                } else if ("ReportSettings".equals(tagName)) {
                    parts[1] = reader.readXMLObject(new ReportSettings());
                } else if ("Header".equals(tagName) || "Footer".equals(tagName)) {
                    ReportHF hf = new ReportHF();
                    hf.readXML(reader);
                    // Header and Footer share one parsing path and the tag name picks the slot, so
                    // a second Header replaces the first.
                    parts["Header".equals(tagName) ? 2 : 3] = hf;
                } else if ("ClippedPage".equals(tagName)) {
                    // Each ClippedPage element is read into its own XMLClippedReportPage, kept in
                    // document order.
                    ClippedECPage.XMLClippedReportPage clipped = new ClippedECPage.XMLClippedReportPage();
                    reader.readXMLObject(clipped);
                    clippedPages.add(clipped);
                } else if ("StyleList".equals(tagName)) {
                    SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
                }
            }
        });
        // A missing paper stays null, missing settings become a default ReportSettings, and a
        // missing header or footer stays null. The page attributes are null because the XML does
        // not carry them.
        ReportPage page = new ReportPage(clippedPages.toArray(new ClippedPageProvider[clippedPages.size()]),
                (PaperSettingProvider) parts[0], parts[1] == null ? new ReportSettings() : (ReportSettingsProvider) parts[1],
                (ReportHFProvider) parts[2], (ReportHFProvider) parts[3], null, numbers[0], numbers[1]);
        // The first-page number is not a constructor argument, so it is set once the page is
        // built.
        page.setFirstPage(numbers[2]);
        return page;
    }

    private static void writePaperSetting(XMLPrintWriter writer, PaperSettingProvider paperSetting) {
        if (paperSetting instanceof XMLWriter) {
            GeneralXMLTools.writeXMLable(writer, (XMLWriter) paperSetting, "PaperSetting");
        }
    }
}
