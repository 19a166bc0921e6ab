/*
 * Renders report pages into a single SWF movie, stacking all the pages vertically on one canvas.
 * The page-set path collects pages until the end or the first null page, tracking the widest paper
 * width and the summed paper height in pixels. exportSwf then prepares the graphics with a white
 * background, a scale to 72 per resolution, an optional printer offset and an optional landscape
 * rotation. drawPage paints each page below the one before it, directly or first into a buffered
 * image when printing as an image. A flag in FRCoreContext.TMAP is set to TRUE while pages are
 * collected and cleared after drawing.
 */
package com.fr.io.exporter;

import com.fr.base.FRCoreContext;
import com.fr.base.Margin;
import com.fr.base.background.ColorBackground;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * SWFExporter
 *
 */
public class SWFExporter extends AbstractAppExporter {
    private final static int PPAPI_LEFT_MARGIN = 1447600;
    /**
     * Used when printing as an image; vector output uses 96 instead.
     */
    private final static int DEFAULT_IMAGE_EXPORT_RESOLUTION = 144;
    
    /**
     * In PPAPI mode, each paper setting gets a fixed left margin and the printer printable-area
     * offset is not applied.
     */
    private boolean isPPAPIPrint = false;
    private boolean isPrintAsImage = false;// SWF是否以图片形式输出
    
    /**
     * Constructor
     */
    public SWFExporter() {
        // The default is vector SWF output without PPAPI adjustments.
        this(false, false);
    }

    /**
     * Constructor
     *
     * @param isPrintAsImage isPrintAsImage
     * @param isPPAPIPrint   isPPAPIPrint
     */

    public SWFExporter(boolean isPrintAsImage, boolean isPPAPIPrint) {
        this.isPrintAsImage = isPrintAsImage;
        this.isPPAPIPrint = isPPAPIPrint;
    }

    /**
     * 导出结果报表
     *
     * @param out  流
     * @param book 结果报表
     * @throws Exception 异常
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // The page set is built from the workbook's paper settings, exported, and then released.
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        export(out, pageSet);
        pageSet.release();
    }

    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // A null stream or page set returns without writing anything.
        if (out == null || pageSet == null) {
            return;
        }

        int swfWidth = 0;           // 生成的swf的宽
        float swfHeight = 0;       // 生成的swf的高
        int resolution = this.isPrintAsImage ? DEFAULT_IMAGE_EXPORT_RESOLUTION : 96;
        List pages = new ArrayList();
        FRCoreContext.TMAP.set(Boolean.TRUE);
        boolean isLandscape = false;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider reportPage = pageSet.getPage(i);

            if (reportPage == null) {
                break;
            }
            // The width is a maximum and the height is a sum. For example, pages 800 and 600
            // pixels wide and 1100 and 900 pixels tall give an 800 by 2000 canvas.
            swfWidth = Math.max(swfWidth, reportPage.getPaperWidth().toPixI(resolution));
            swfHeight += reportPage.getPaperHeight().toPixF(resolution);

            PaperSettingProvider paperSeting = getPaperSetting(reportPage);
            // This is reassigned for every page, so only the last page collected decides the
            // orientation.
            isLandscape = paperSeting != null && paperSeting.getOrientation() == 1;

            pages.add(reportPage);
        }
        exportSwf(resolution, out, swfWidth, swfHeight, isLandscape, pages);
    }

    // PPAPI打印时给纸张设置固定的左边距
    private PaperSettingProvider getPaperSetting(ReportPageProvider reportPage) {
        PaperSettingProvider paperSeting = reportPage.getPaperSetting();
        if(!this.isPPAPIPrint){
            return paperSeting;
        }
        // The margin is set on the page's own paper setting object, not on a copy made here.
        UNIT leftMargin = FU.getInstance(PPAPI_LEFT_MARGIN);
        paperSeting.setMargin(new Margin(UNIT.ZERO, leftMargin, UNIT.ZERO, UNIT.ZERO));
        return paperSeting;
    }

    private void exportSwf(int resolution, OutputStream out, int swfWidth, float swfHeight, boolean isLandscape, List pages) {

        // At 96 dpi the scale is 0.75, and at 144 dpi it is 0.5.
        double scale = 72d / resolution;
        SWFGraphics2D swfGraphics2D = new SWFGraphics2D(out, new Dimension(swfWidth, (int) swfHeight));

        swfGraphics2D.startExport();
        // The background is painted before scaling, so it covers the whole canvas in pixel units.
        ColorBackground.getInstance(Color.white).paint(swfGraphics2D, new Rectangle2D.Double(0, 0, swfWidth, swfHeight));
        swfGraphics2D.scale(scale, scale);

        if (!isPPAPIPrint) {
            this.fixPrintArea(swfGraphics2D);
        }

        if (isLandscape) {
            swfGraphics2D.rotate(Math.toRadians(90));
            // After the 90-degree turn about the origin, the shift by swfHeight along the rotated
            // axis brings the page content back onto the canvas.
            swfGraphics2D.translate(0, -swfHeight);
        }

        if (this.isPrintAsImage) {
            BufferedImage image = CoreGraphHelper.createBufferedImage(swfWidth, (int) swfHeight, 1);
            Graphics2D g = image.createGraphics();
            this.drawPage(g, scale, resolution, pages);

            // The image is drawn through the already scaled, offset and rotated transform.
            swfGraphics2D.drawImage(image, 0, 0, swfWidth, (int) swfHeight, null);
        } else{
        	this.drawPage(swfGraphics2D, scale, resolution, pages);
        }
        FRCoreContext.TMAP.set(null);
        swfGraphics2D.endExport();

    }

    
    private void fixPrintArea(SWFGraphics2D swfGraphics2D) {
        try {
          // Uses the default printer's service. The printable area's top-left corner is converted
          // from inches to 96-dpi pixels, and the content is shifted up and left by that amount.
          // Any exception, such as one from a missing printable area, leaves the transform
          // unchanged.
          PrinterJob printerJob =  PrinterJob.getPrinterJob();
          PrintService printerService = printerJob.getPrintService();
          
          if (printerService != null) {
              MediaPrintableArea area = (MediaPrintableArea) printerService.getDefaultAttributeValue(MediaPrintableArea.class);
              
              int offset_x = new INCH(area.getX(MediaSize.INCH)).toPixI(96);
              int offset_y = new INCH(area.getY(MediaSize.INCH)).toPixI(96);
              swfGraphics2D.translate(-offset_x, -offset_y);
          }
        } catch (Exception e) {
        } 
    }

    private void drawPage(Graphics2D g, double scale, int resolution, List pages) {

        float currentTop = 0;
        int len = pages.size();
        for (int i = 0; i < len; i++) {

            ReportPageProvider reportPage = (ReportPageProvider) pages.get(i);
            // Each page is painted at its running top offset and the shift is then undone, so
            // every page starts from the same base transform.
            g.translate(0, (int) currentTop);

            // PagePainter is created by name through StableFactory, and the map gives the
            // parameter types for argument positions 0 and 1.
            HashMap pagePainterClass = new HashMap();
            pagePainterClass.put("0", ReportPageProvider.class);
            pagePainterClass.put("1", Graphics2D.class);
            PagePainterProvider bp = (PagePainterProvider) StableFactory.createNewObject("PagePainter", new Object[]{reportPage, g, Integer.valueOf(resolution), false}, pagePainterClass);
            bp.convert();

            g.translate(0, (int) -currentTop);
            // The running top accumulates as a float but is truncated when applied. For example,
            // two heights of 1122.5 put the second page at 1122 and a third at 2245.
            currentTop += reportPage.getPaperHeight().toPixF(resolution);
        }
    }
}
