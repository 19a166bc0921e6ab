/*
 * Holds a header or footer as three ordered element lists (left, center and right) and lays them
 * out and draws them for one page. The public add methods put text, page number, page count, line
 * break, image, date and time elements into one of the lists. paint asks toPaintableList to turn
 * each list into positioned paintables: page numbers are filled in, formula elements are
 * evaluated, rows are broken at line-break elements, and each row is aligned to its side. An
 * optional background is drawn beneath the elements. readXML and writeXML persist the lists, the
 * background and the print flag.
 */
package com.fr.report.core;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.HFElementXMLUtils;
import com.fr.base.headerfooter.HFPaintable;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.headerfooter.ImageHFPaintable;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TextHFPaintable;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.report.cell.AbstractCellElement;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class ReportHF extends ReportHFBase {
    public static final String IMAGE_HEADER_FOOTER = String.valueOf(Integer.MIN_VALUE);
    public static final String PAGENUM_HEADER_FOOTER = "PAGENUM_HEADER_FOOTER";

    /**
     * These public alignment values are not the private position codes that the add methods pass
     * to addHFElement (2 left, 0 center, 4 right).
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private Background background = null;

    /**
     * Only affects printing. On screen the background is drawn whenever it is set; when printing
     * it is drawn only if this is true.
     */
    private boolean printBackground = true;

    public Background getBackground(){
        return background;
    }

    public void setBackground(Background background){
        this.background = background;
    }
    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    /**
     * Each add method without an index passes -1, which makes addHFElement append at the end of
     * the chosen list.
     */
    public void addLeftText(String text, FRFont fRFont) {
        addLeftText(-1, text, fRFont);
    }

    public void addLeftText(int index, String text, FRFont fRFont) {
        addHFElement(2, index, new TextHFElement(text, fRFont));
    }

    public void addCenterText(String text, FRFont fRFont) {
        addCenterText(-1, text, fRFont);
    }

    public void addCenterText(int index, String text, FRFont fRFont) {
        addHFElement(0, index, new TextHFElement(text, fRFont));
    }

    public void addRightText(String text, FRFont fRFont) {
        addRightText(-1, text, fRFont);
    }

    public void addRightText(int index, String text, FRFont fRFont) {
        addHFElement(4, index, new TextHFElement(text, fRFont));
    }

    public void addLeftPageNumber(FRFont fRFont) {
        addLeftPageNumber(-1, fRFont);
    }

    public void addLeftPageNumber(int index, FRFont fRFont) {
        addHFElement(2, index, new PageNumberHFElement(fRFont));
    }

    public void addCenterPageNumber(FRFont fRFont) {
        addCenterPageNumber(-1, fRFont);
    }

    public void addCenterPageNumber(int index, FRFont fRFont) {
        addHFElement(0, index, new PageNumberHFElement(fRFont));
    }

    public void addRightPageNumber(FRFont fRFont) {
        addRightPageNumber(-1, fRFont);
    }

    public void addRightPageNumber(int index, FRFont fRFont) {
        addHFElement(4, index, new PageNumberHFElement(fRFont));
    }

    public void addLeftNumberOfPage(FRFont fRFont) {
        addLeftNumberOfPage(-1, fRFont);
    }

    public void addLeftNumberOfPage(int index, FRFont fRFont) {
        addHFElement(2, index, new NumberOfPageHFElement(fRFont));
    }

    public void addCenterNumberOfPage(FRFont fRFont) {
        addCenterNumberOfPage(-1, fRFont);
    }

    public void addCenterNumberOfPage(int index, FRFont fRFont) {
        addHFElement(0, index, new NumberOfPageHFElement(fRFont));
    }

    public void addRightNumberOfPage(FRFont fRFont) {
        addRightNumberOfPage(-1, fRFont);
    }

    public void addRightNumberOfPage(int index, FRFont fRFont) {
        addHFElement(4, index, new NumberOfPageHFElement(fRFont));
    }

    public void addLeftNewLine() {
        addLeftNewLine(-1);
    }

    public void addLeftNewLine(int index) {
        addHFElement(2, index, new NewLineHFElement());
    }

    public void addCenterNewLine() {
        addCenterNewLine(-1);
    }

    public void addCenterNewLine(int index) {
        addHFElement(0, index, new NewLineHFElement());
    }

    public void addRightNewLine() {
        addRightNewLine(-1);
    }

    public void addRightNewLine(int index) {
        addHFElement(4, index, new NewLineHFElement());
    }

    public void addLeftImage(java.awt.Image image) {
        addLeftImage(-1, image);
    }

    public void addLeftImage(int index, java.awt.Image image) {
        addHFElement(2, index, new ImageHFElement(image));
    }

    public void addCenterImage(java.awt.Image image) {
        addCenterImage(-1, image);
    }

    public void addCenterImage(int index, java.awt.Image image) {
        addHFElement(0, index, new ImageHFElement(image));
    }

    public void addRightImage(java.awt.Image image) {
        addRightImage(-1, image);
    }

    public void addRightImage(int index, java.awt.Image image) {
        addHFElement(4, index, new ImageHFElement(image));
    }

    public void addLeftDate(FRFont fRFont, DateFormat dateFormat) {
        addLeftDate(-1, fRFont, dateFormat);
    }

    public void addLeftDate(int index, FRFont fRFont, DateFormat dateFormat) {
        addHFElement(2, index, new DateHFElement(fRFont, dateFormat));
    }

    public void addCenterDate(FRFont fRFont, DateFormat dateFormat) {
        addCenterDate(-1, fRFont, dateFormat);
    }

    public void addCenterDate(int index, FRFont fRFont, DateFormat dateFormat) {
        addHFElement(0, index, new DateHFElement(fRFont, dateFormat));
    }

    public void addRightDate(FRFont fRFont, DateFormat dateFormat) {
        addRightDate(-1, fRFont, dateFormat);
    }

    public void addRightDate(int index, FRFont fRFont, DateFormat dateFormat) {
        addHFElement(4, index, new DateHFElement(fRFont, dateFormat));
    }

    public void addLeftTime(FRFont fRFont, DateFormat dateFormat) {
        addLeftTime(-1, fRFont, dateFormat);
    }

    public void addLeftTime(int index, FRFont fRFont, DateFormat dateFormat) {
        addHFElement(2, index, new TimeHFElement(fRFont, dateFormat));
    }

    public void addCenterTime(FRFont fRFont, DateFormat dateFormat) {
        addCenterTime(-1, fRFont, dateFormat);
    }

    public void addCenterTime(int index, FRFont fRFont, DateFormat dateFormat) {
        addHFElement(0, index, new TimeHFElement(fRFont, dateFormat));
    }

    public void addRightTime(FRFont fRFont, DateFormat dateFormat) {
        addRightTime(-1, fRFont, dateFormat);
    }

    public void addRightTime(int index, FRFont fRFont, DateFormat dateFormat) {
        addHFElement(4, index, new TimeHFElement(fRFont, dateFormat));
    }

    // position: 4 = right list, 0 = center list, anything else = left list
    private void addHFElement(int position, int index, HFElement hfe) {
        // An index of -1, or one at or past the list size, appends, so 7 on a 3-element list
        // simply adds a fourth element. Any other index inserts before the element already there;
        // a negative index other than -1 reaches List.add(int, E), which throws
        // IndexOutOfBoundsException.
        if (position == 4) {
            if (index == -1 || index >= getRightList().size()) {
                getRightList().add(hfe);
            } else {
                getRightList().add(index, hfe);
            }
        } else if (position == 0) {
            if (index == -1 || index >= getCenterList().size()) {
                getCenterList().add(hfe);
            } else {
                getCenterList().add(index, hfe);
            }
        } else {
            if (index == -1 || index >= getLeftList().size()) {
                getLeftList().add(hfe);
            } else {
                getLeftList().add(index, hfe);
            }
        }
    }

    public void paint(Graphics2D g2d,
            Rectangle2D paintRectangle, int hfWidth,
            int pageNumber, int totalPageNumber, int firstPageNumber, boolean isPrint, int resolution) {
        // Layout is rebuilt on every call, because page number, page count and formula text depend
        // on the page being drawn.
        List hfPaintableList = toPaintableList(hfWidth, pageNumber, totalPageNumber, firstPageNumber, resolution);
        // Works on a copy of the graphics context, so the clip and translation below never leak to
        // the caller; the copy is disposed at the end.
        g2d = (Graphics2D) g2d.create();
        g2d.clip(paintRectangle);
        // After this translation the paintables' locations, which start at 0,0, are relative to
        // the top-left corner of paintRectangle.
        g2d.translate(paintRectangle.getX(), paintRectangle.getY());
        if(background != null && (!isPrint || printBackground)) {
            // The background fills the whole rectangle and is painted before any element, so
            // elements always sit on top of it.
            background.paint(g2d, new Rectangle2D.Double(0, 0, paintRectangle.getWidth(), paintRectangle.getHeight()));
        }
        for (int i = 0; i < hfPaintableList.size(); i++) {
            HFPaintable hfPaintable = (HFPaintable) hfPaintableList.get(i);
            hfPaintable.paint(g2d, resolution);
        }
        g2d.dispose();
    }

    private List toPaintableList(int hfWidth, int pageNumber, int totalPageNumber, int firstPageNumber, int resolution) {
        List hfPaintableList = new ArrayList();
        // Left rows start at x 0, center rows at half the spare width, and right rows end flush
        // with hfWidth. For example, with hfWidth 500 and a row 120 wide, the center row starts at
        // 190 and the right row at 380. The center value uses integer division, so a spare width
        // of 381 gives 190.
        hfPaintableList.addAll(Arrays.asList(hfElements2Paintables(getLeftList(), hfWidth,
                new XOffsetCalc() {
                    protected int calc(int hfWidth, int lastRowWidthSum) {
                        return 0;
                    }
                }, pageNumber, totalPageNumber, firstPageNumber, resolution)));
        hfPaintableList.addAll(Arrays.asList(hfElements2Paintables(getCenterList(), hfWidth,
                new XOffsetCalc() {
                    protected int calc(int hfWidth, int lastRowWidthSum) {
                        return (hfWidth - lastRowWidthSum) / 2;
                    }
                }, pageNumber, totalPageNumber, firstPageNumber, resolution)));
        hfPaintableList.addAll(Arrays.asList(hfElements2Paintables(getRightList(), hfWidth,
                new XOffsetCalc() {
                    protected int calc(int hfWidth, int lastRowWidthSum) {
                        return hfWidth - lastRowWidthSum;
                    }
                }, pageNumber, totalPageNumber, firstPageNumber, resolution)));
        return hfPaintableList;
    }

    private static HFPaintable[] hfElements2Paintables(List hfElementList, int hfWidth,
            XOffsetCalc cx, int pageNumber, int totalPageNumber, int firstPageNumber, int resolution) {
        // Stays an int although row heights are doubles. The compound += below truncates each
        // height, so a 12.7-high row advances y by 12.
        int nextElementY = 0;
        List hfPaintableList = new ArrayList();
        List lastRowPaintableList = new ArrayList();
        for (int i = 0; i < hfElementList.size(); i ++) {
            HFElement hfElement = (HFElement) hfElementList.get(i);
            // Runs for line breaks too, but only non-break paintables are collected.
            // createPaintable also writes the current page number and page count into those
            // elements' text.
            HFPaintable hfPaintable = createPaintable(hfElement, pageNumber, totalPageNumber, firstPageNumber);
            if (hfElement instanceof NewLineHFElement) {
                // A line break closes the current row: the row is placed at the current y, then y
                // moves down by the tallest element in that row.
                setHFPaintableLocation(lastRowPaintableList, hfWidth, nextElementY, cx, resolution);
                double lastRowHeight = getHeightOfPaintableList(lastRowPaintableList, resolution);
                // A row with no elements (two consecutive breaks, or a break at the very start)
                // still advances y, by the height of the break element itself, which gives a blank
                // line.
                if (lastRowHeight == 0) {
                    lastRowHeight = hfElement.getSize(resolution).getHeight();
                }
                nextElementY += lastRowHeight;
                lastRowPaintableList.clear();
            } else{
                if(hfElement instanceof FormulaHFElement){
                    String text = ((FormulaHFElement) hfElement).getText();
                    String formulaContent = ((FormulaHFElement) hfElement).getFormulaContent();
                    // The evaluated result is written back into the element itself. On later
                    // pages, evalHFPageNumberValue reuses that stored text unless the formula
                    // refers to the page tokens.
                    String page_number_value = evalHFPageNumberValue(formulaContent,pageNumber,totalPageNumber,firstPageNumber,text);
                    ((FormulaHFElement)hfElement).setText(page_number_value);
                }
                lastRowPaintableList.add(hfPaintable);
                hfPaintableList.add(hfPaintable);
            }
        }
        // The last row has no trailing break, so it is placed here. If the list ended with a
        // break, the row is empty and this call does nothing.
        setHFPaintableLocation(lastRowPaintableList, hfWidth, nextElementY, cx, resolution);
        return (HFPaintable[]) (HFPaintable[]) hfPaintableList.toArray(new HFPaintable[hfPaintableList.size()]);
    }

    private static String evalHFPageNumberValue(String formulaContent,int pageNumber, int totalPageNumber, int firstPageNumber,String currentValue){
        // The two searches do not overlap: the lowercase "$$page_number" does not occur inside
        // "$$totalPage_number".
        int index_page_number = formulaContent.indexOf("$$page_number");
        int index_total_number = formulaContent.indexOf("$$totalPage_number");
        // Shortcut: a formula without page tokens is evaluated only while the element has no text.
        // After the first evaluation stores its result, that text is returned unchanged.
        if(StringUtils.isNotEmpty(currentValue) && (index_page_number == -1 && index_total_number == -1)) {
            return currentValue;
        }
        // The displayed number is offset by the first page number: page 3 with firstPageNumber 1
        // shows 3, and with firstPageNumber 5 it shows 7. The total is shifted the same way.
        formulaContent = Utils.replace(formulaContent, "$$page_number", String.valueOf(pageNumber + firstPageNumber - 1));
        formulaContent = Utils.replace(formulaContent, "$$totalPage_number", String.valueOf(totalPageNumber + firstPageNumber - 1));
        try {
            Object evalValue = Calculator.createCalculator().eval(formulaContent);
            // Cell results are turned into their plain value before String.valueOf, so the text
            // shows the cell's content.
            if(evalValue instanceof AbstractCellElement){
                evalValue = CalculatorProviderContext.getValueConverter().result2Value(evalValue);
            }
            formulaContent = String.valueOf(evalValue);
        } catch (UtilEvalError error) {
            // On an evaluation error the message is logged and the token-substituted but
            // unevaluated formula text is returned as the display text.
            FRContext.getLogger().error(error.getMessage());
        }
        return formulaContent;
    }
    /**
     * Strips every +, -, *, / and space, then tries Integer.parseInt on what remains. "1 + 2"
     * becomes "12" and gives true, "a+1" gives false, and an input left empty, such as "+", also
     * gives false because parseInt rejects "".
     */
    public static boolean isInteger(java.lang.String str) {
        Pattern p = Pattern.compile("[-+*/]");
        str = p.matcher(str).replaceAll("").replaceAll(" ","");
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    /**
     * Returns the tallest element height in the row, or 0 for an empty row; callers use that 0 to
     * detect a blank line.
     */
    private static double getHeightOfPaintableList(List lastRowElementList, int resolution) {
        double maxHeight = 0;
        for (int j = 0; j < lastRowElementList.size(); j ++) {
            HFPaintable lastRowPaintable = (HFPaintable) lastRowElementList.get(j);
            maxHeight = Math.max(maxHeight, lastRowPaintable.getHFElement().getSize(resolution).getHeight());
        }
        return maxHeight;
    }

    private static void setHFPaintableLocation(List lastRowElementList,
            int hfWidth, double elementY, XOffsetCalc cx, int resolution) {
        // An empty row is a no-op, so no offset is computed and no location is set.
        if (lastRowElementList.size() > 0) {
            int nextElementX = 0;
            int lastRowWidthSum = 0;
            for (int j = 0; j < lastRowElementList.size(); j ++) {
                HFPaintable lastRowPaintable = (HFPaintable) lastRowElementList.get(j);
                // Each width is truncated to int as it is added, so the total can be slightly less
                // than the sum of the real widths.
                lastRowWidthSum += lastRowPaintable.getHFElement().getSize(resolution).getWidth();
            }
            // The x offset must be computed from the full row width before any element is placed.
            // That is why the widths are summed in a separate first pass.
            nextElementX = cx.calc(hfWidth, lastRowWidthSum);
            for (int j = 0; j < lastRowElementList.size(); j ++) {
                HFPaintable lastRowPaintable = (HFPaintable) lastRowElementList.get(j);
                lastRowPaintable.setPaintLocation(new Point2D.Double(nextElementX, elementY));
                // Elements sit side by side from left to right in list order, all sharing the
                // row's y. Each step to the next x is truncated to int as well.
                nextElementX += lastRowPaintable.getHFElement().getSize(resolution).getWidth();
            }
        }
    }

    // Computes the starting x of a row from the available width and the row's total width
    private abstract static class XOffsetCalc {
        protected abstract int calc(int hfWidth, int lastRowWidthSum);
    }

    private static HFPaintable createPaintable(HFElement hfElement,
        int pageNumber, int totalPageNumber, int firstPageNumber) {
        // The number text must be set before the paintable is built, because the paintable is
        // created from this element.
        if (hfElement instanceof PageNumberHFElement) {
            ((PageNumberHFElement) hfElement).setText(
                    String.valueOf(pageNumber + firstPageNumber - 1));
        }else if (hfElement instanceof NumberOfPageHFElement) {
            ((NumberOfPageHFElement) hfElement).setText(totalPageNumber < 0 ? "???" :
                String.valueOf(totalPageNumber + firstPageNumber - 1));
        }
        // Images and text-type elements get a paintable built from themselves. Any other element
        // is drawn through an empty text element, so its own content does not appear.
        if (hfElement instanceof ImageHFElement) {
            return new ImageHFPaintable((ImageHFElement) hfElement);
        } else if (hfElement instanceof TextHFElement) {
            return new TextHFPaintable((TextHFElement) hfElement);
        } else {
            return new TextHFPaintable(new TextHFElement());
        }
    }

    public void readXML(XMLableReader reader) {
        // A missing attribute defaults to true, which matches writeXML writing the attribute only
        // when the value is false.
        this.setPrintBackground(reader.getAttrAsBoolean("printBackground", true));
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader){
                if(reader.isChildNode()){
                    String name = reader.getTagName();
                    // Each list tag clears its list before reading, so reading into an existing
                    // object replaces the elements instead of appending duplicates. A null list is
                    // first created and installed.
                    if (name.equals("LeftList")) {
                        List leftList = getLeftList();
                        if (leftList == null) {
                            leftList = new ArrayList();
                            setLeftList(leftList);
                        }
                        leftList.clear();
                        readHFElement(leftList, reader);
                    } else if (name.equals("CenterList")){
                        List centerList = getCenterList();
                        if (centerList == null) {
                            centerList = new ArrayList();
                            setCenterList(centerList);
                        }
                        centerList.clear();
                        readHFElement(centerList, reader);
                    } else if (name.equals("RightList")) {
                        List rightList = getRightList();
                        if (rightList == null) {
                            rightList = new ArrayList();
                            setRightList(rightList);
                        }
                        rightList.clear();
                        readHFElement(rightList, reader);
                    } else if(name.equals("Background")) {
                        setBackground(BaseXMLUtils.readBackground(reader));
                    }
                }
            }
        });
    }

    private void readHFElement(final List elemList, XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // Elements that HFElementXMLUtils cannot read come back as null and are
                    // skipped, so the list holds only the elements it recognised.
                    HFElement hfElement = HFElementXMLUtils.readXML(reader);
                    if (hfElement != null) {
                        elemList.add(hfElement);
                    }
                }
            }
        });
    }

    public void writeXML(XMLPrintWriter writer, boolean isHeader,
            int reportPageType) {
        // One writer serves both roles; only the enclosing tag name, Header or Footer, tells them
        // apart.
        if (isHeader) {
            writer.startTAG("Header");
        } else {
            writer.startTAG("Footer");
        }
        writer.attr("reportPageType", reportPageType);
        // True is the default on reading, so only a false value is written.
        if (!printBackground) {
            writer.attr("printBackground", printBackground);
        }
        BaseXMLUtils.writeBackground(writer, background);
        List leftList = getLeftList();
        // A null list writes no tag. On reading, the object's current list for that side is then
        // left as it was.
        if (leftList != null) {
            writeHFElementList(writer, leftList, "LeftList");
        }
        List centerList = getCenterList();
        if (centerList != null) {
            writeHFElementList(writer, centerList, "CenterList");
        }
        List rightList = getRightList();
        if (rightList != null) {
            writeHFElementList(writer, rightList, "RightList");
        }
        writer.end();
    }

    /**
     * Elements are written in list order, which readHFElement restores by appending them in the
     * order they are read.
     */
    private void writeHFElementList(XMLPrintWriter writer, List elementList, String listTag) {
        writer.startTAG(listTag);
        for (int i = 0; i < elementList.size(); i ++) {
            HFElementXMLUtils.writeXML(writer, (HFElement) elementList.get(i));
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException{
        ReportHF newReportHF = (ReportHF)super.clone();
        // The background gets its own clone, so changing one object's background does not affect
        // the other.
        if(getBackground() != null){
            newReportHF.setBackground((Background)getBackground().clone());
        }
        return newReportHF;
    }
}
