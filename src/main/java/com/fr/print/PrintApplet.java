/*
 * Runs a browser-applet print job: it downloads a report's pages as XML from the servlet URL in
 * the "url" parameter, picks the pages named by the "index" parameter, repeats them for the
 * requested number of copies, and sends them to a printer. Everything happens in init, which reads
 * applet parameters, starts the look and feel and the report and chart modules, and then hands the
 * page array built in the pages field to PrintUtils. Around the print it requests rewritten
 * "printover" URLs, with printvalue=false before page selection and printvalue=true after
 * printing.
 */
package com.fr.print;

import com.fr.base.FRContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.BaseSingleReportCache;
import com.fr.page.PageXmlProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.xml.ReportXMLUtils;

import java.awt.print.PrinterException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class PrintApplet extends JApplet {
    /**
     * Pages chosen for printing; stays null when the requested range is rejected, and print then
     * does nothing.
     */
    private BaseSinglePagePrintable[] pages;
    private static String OUT_OF_RANGE = "页码范围超出总页数，请重新输入";
    /**
     * Static, so it is shared by every applet instance in the same JVM; once true, any later init
     * returns at once.
     */
    private static boolean initial = false;

    public PrintApplet() {

    }

    @Override
    public void init() {
        if (initial) {
            return;
        }
        try {
            URL servletURL = new URL(getParameter("url"));
            boolean isJustLoadJvm = new Boolean(this.getParameter("loadJVM")).booleanValue();
            // When loadJVM is "true", only the printvalue=true printover URL is requested and
            // nothing is printed.
            if (isJustLoadJvm) {
                URL trueServletURL = new URL(servletURL.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=true"));
                trueServletURL.openStream();
                return;
            }
            initModule();

            // Set to true only when isIE9 is exactly "9.0", so only then are repeated init calls
            // skipped.
            initial = getParameter("isIE9").equals("9.0");

            int copies = getCopy();
            boolean isShowDialog = new Boolean(this.getParameter("isShowDialog")).booleanValue();
            boolean isSingleSheet = new Boolean(this.getParameter("isSingleSheet")).booleanValue();
            String printerName = this.getParameter("printerName");
            String index = this.getParameter("index");

            InputStream input = servletURL.openStream();
            PageXmlProvider xmlUtils = (PageXmlProvider) StableFactory.createNewObject("PageXmlOperator");
            // Module and tokenizer setup in initModule must come first, because the page XML is
            // read with them.
            BaseSinglePagePrintable[] allPages = xmlUtils.deXmlizable4SinglePage(input);

            BaseSingleReportCache pageCache = (BaseSingleReportCache) StableFactory.createNewObject("SingleReportCache");

            URL falseServletURL = new URL(servletURL.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=false"));
            falseServletURL.openStream();
            // Fills pages from allPages; an out-of-range index leaves pages null.
            validIndex(index, allPages, servletURL, pageCache);

            setUpCopies(copies);

            cachePaperSetting(isSingleSheet);
            print(isShowDialog, printerName);
            // The cache shared by every page printable is cleared only after printing has
            // returned.
            pageCache.clearReportPageCache();
            URL trueServletURL = new URL(servletURL.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=true"));
            trueServletURL.openStream();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            JOptionPane.showMessageDialog(null, " e=" + e.getMessage());
        }
    }

    private int getCopy() {
        String copies = this.getParameter("copies");
        // For example "3" gives 3, while "0", "03", "-2", "" or null give 1.
        return isInteger(copies) ? Integer.valueOf(copies).intValue() : 1;
    }

    private void initModule() throws Exception {
        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        GeneralXMLTools.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();
        GeneralXMLTools.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();
        startModule("com.fr.page.module.PageModule");
        startModule("com.fr.chart.module.ChartModule");
    }
    /**
     * Parses "start-end" or a single one-based page number into zero-based indexes. For example,
     * "3-5" gives start 2 and end 4, so three pages from index 2 are built.
     */
    private void validIndex(String index, BaseSinglePagePrintable[] allPages, URL servletURL, BaseSingleReportCache pageCache) {
        if (index != null && index.indexOf("-") != -1) {
            Pattern pattern = Pattern.compile("-");
            String[] strs = pattern.split(index);
            int startIndex = Integer.parseInt(strs[0]) - 1;
            int endIndex = Integer.parseInt(strs[1]) - 1;
            // Either end past the last page shows the out-of-range dialog and leaves pages unset.
            if (startIndex > allPages.length - 1 || endIndex > allPages.length - 1) {
                JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                return;
            }
            // A start below page 1 or an end before the start is silently ignored, also leaving
            // pages unset.
            if (startIndex >= 0 && endIndex >= startIndex) {
                int pageLength = endIndex - startIndex + 1;
                initIndexedPages(pageLength, startIndex, allPages, servletURL, pageCache);
            }
        } else if (isInteger(index)) {
            int startIndex = Integer.parseInt(index) - 1;
            if (startIndex > allPages.length - 1) {
                JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                return;
            }
            initIndexedPages(1, startIndex, allPages, servletURL, pageCache);
        } else {
            // A null, empty or non-numeric index selects every page.
            initIndexedPages(allPages.length, 0, allPages, servletURL, pageCache);
        }
    }
    /**
     * Repeats the whole page sequence, not each page: with copies 3 and pages [A, B] the result is
     * [A, B, A, B, A, B]. Each entry is the same object again, not a copy.
     */
    private void setUpCopies(int copies){
        if (copies <= 1 || pages == null) {
            return ;
        }
        List<BaseSinglePagePrintable> new_list = new ArrayList<BaseSinglePagePrintable>();
        List<BaseSinglePagePrintable> cur_list = Arrays.asList(pages);
        //根据份数复制页面集合中的页面，调整集合
        for (int i = 0; i < copies; i++){
            new_list.addAll(cur_list);
        }
        pages = new_list.toArray(new BaseSinglePagePrintable[new_list.size()]);
    }

    private void cachePaperSetting(boolean isSingleSheet){
        if(pages != null&&pages.length>0&&isSingleSheet){
            for (int i = 0; i < pages.length; i++) {
                // Compares by identity, so every repeat of the first page keeps its settings; with
                // [A, B, A, B] only the B entries are set to false.
                if(pages[i] != pages[0]) {
                    pages[i].setReadreportsettings(false);
                }
            }
        }
    }

    /**
     * Builds len new printables for pages startIndex to startIndex+len-1, each from the servlet
     * URL, its paper setting, its zero-based page number and the shared cache.
     */
    private void initIndexedPages(int len, int startIndex, BaseSinglePagePrintable[] allPages, URL servletURL, BaseSingleReportCache pageCache) {
        pages = new BaseSinglePagePrintable[len];
        for (int j = 0; j < len; j++) {
            PaperSettingProvider ps = ((BaseSinglePagePrintable) allPages[startIndex + j]).getPaperSetting();
            HashMap<String, Class> pageClass = new HashMap<String, Class>();

            // Argument positions 1 and 3 are paired with interface types matching the paper
            // setting and cache in paraValue.
            pageClass.put("1", PaperSettingProvider.class);
            pageClass.put("3", BaseSingleReportCache.class);
            Object[] paraValue = new Object[]{servletURL, ps, Integer.valueOf(startIndex + j), pageCache};

            pages[j] = (BaseSinglePagePrintable) StableFactory.createNewObject("SinglePagePrintable", paraValue, pageClass);
        }
    }

    /**
     * Loads the class by name, creates it through its no-argument constructor and calls its public
     * no-argument init; any exception is discarded.
     */
    private void startModule(String moduleName) {
        try {
            Class c = Class.forName(moduleName);
            Method m = c.getMethod("init", null);
            m.invoke(c.newInstance());
        } catch (Exception e1) {
        }
    }

    public boolean isInteger(String value) {
        if (StringUtils.isEmpty(value)) {
            return false;
        }
        // Accepts only positive integers with no sign or leading zero, so "0" and "007" fail.
        Pattern p = Pattern.compile("^[1-9]\\d*$");
        return p.matcher(value).matches();
    }

    public void print(boolean isShowDialog) {
        this.print(isShowDialog, null);
    }

    public void print(boolean isShowDialog, String printerName) {
        if (pages != null) {
            try {
                PrintUtils.print(new SinglePageSet(pages), isShowDialog, printerName);
            } catch (PrinterException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                JOptionPane.showMessageDialog(null, e.getMessage());
            } catch (SecurityException se) {
                // A SecurityException whose message is exactly "checkPrintJobAccess" is treated as
                // the user cancelling; any other one is rethrown.
                if (!"checkPrintJobAccess".equals(se.getMessage())) {
                    throw se;
                }
                System.out.println("User cancel.");
            }
        }
    }

}
