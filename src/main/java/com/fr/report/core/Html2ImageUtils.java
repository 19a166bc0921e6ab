/*
 * Measures and paints HTML by laying it out in a Swing JEditorPane. Before layout, the content's
 * "pt" values inside tags are rewritten to "px", and the content is wrapped in a div that fixes
 * either its width or its height. The pane's preferred size is the measurement: getHtmlHeight and
 * getHtmlWidth turn it into FU units, and paintOnJEditorPane scales the graphics so the preferred
 * width fits the requested width. convert does the unit rewriting in one character scan, with
 * Pt2Px and Px2Pt supplying the suffix and the arithmetic.
 */
package com.fr.report.core;

import com.fr.stable.CoreGraphHelper;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.JEditorPane;

public class Html2ImageUtils {

    /**
     * 获取html内容的高度。
     *
     * @param content   HTML字符串
     * @param paintWidth 绘制的宽度
     * @return 内容的高度
     */
    public static UNIT getHtmlHeight(String content, UNIT paintWidth) {
        // Converted at 96 per inch, the same ratio the pt/px classes use (72 pt = 96 px); the div
        // caps the layout width so the text wraps.
        double limitWidth = paintWidth.toPixD(96);
        StringBuffer limitDiv = new StringBuffer("<div style='width:").append(limitWidth).append("px;height:100%;'>");
        final Dimension dd = getHtmlContentDimension(content, limitDiv);
        double scale = limitWidth / dd.getWidth();
        // Height is padded by 10%: a preferred height of 200 px gives 220 px, converted back to FU
        // at 96.
        int heightPx = (int)(dd.getHeight()*1.1);
        return FU.valueOfPix(heightPx, 96);
    }

    /**
     * 获取html内容的宽度。
     *
     * @param content   HTML字符串
     * @param paintHeight 绘制的高度
     * @return 内容的宽度
     */
    public static UNIT getHtmlWidth(String content, UNIT paintHeight) {
        double limitHeight = paintHeight.toPixD(96);
        StringBuffer limitDiv = new StringBuffer("<div style='height:").append(limitHeight).append("px;width:100%;'>");
        final Dimension dd = getHtmlContentDimension(content, limitDiv);
        // Unlike the height path, the width is scaled by limit height over preferred height: a 100
        // px limit with a 400x200 preferred size gives scale 0.5 and a width of 200 px.
        double scale = limitHeight / dd.getHeight();
        double widthPx = (int)(dd.getWidth()*scale);
        return FU.valueOfPix((int)widthPx, 96);
    }

    private static Dimension getHtmlContentDimension(String content, StringBuffer limitDiv) {
        // Units are converted before the div is added, so the div's own px size is never scanned.
        content = convertPt2Px(content);
        content = limitDiv.append(content).append("</div>").toString();

        final JEditorPane editorPane = new JEditorPane();
        editorPane.setContentType("text/html");
        editorPane.setText(content);
        // Only the preferred size after setText is used; the pane is never shown.
        return editorPane.getPreferredSize();
    }

    public static BufferedImage createHTMLContentBufferedImage(String value, Rectangle paintRectangle,
                                                               int x, int y) {
        /* 要先绘制到一张图片上 */
        BufferedImage img = CoreGraphHelper.createBufferedImage(paintRectangle.width, paintRectangle.height,
                BufferedImage.TYPE_4BYTE_ABGR);
        // The image matches the paint rectangle; the translate offsets drawing by x, y and is
        // undone before dispose.
        Graphics2D g2d = img.createGraphics();
        /* 从x, y位置开始绘制 */
        g2d.translate(x, y);

        //按照用户设置的宽度进行缩放
        paintOnJEditorPane(value, g2d, paintRectangle.width);

        /* 完毕 */
        g2d.translate(-x, -y);
        img.flush();
        g2d.dispose();

        return img;
    }

    /**
     * 绘制HTML。
     *
     * @param htmlStr  html字符串
     * @param g2d      画笔
     * @param width    宽度
     */
    public static void paintOnJEditorPane(String htmlStr, Graphics2D g2d, int width) {
        // A width of 0 paints nothing.
        if (width == 0) {
            return;
        }

        StringBuffer limitDiv = new StringBuffer("<div style='width:").append(width).append("px;height:100%;'>");

        /* 需要将String中的单位都转换一下 */
        htmlStr = convertPt2Px(htmlStr);

        htmlStr = htmlStr.replaceAll("<img src='", "<img src='file:///");

        htmlStr = limitDiv.append(htmlStr).append("</div>").toString();

        JEditorPane edPane = new JEditorPane();
        edPane.setContentType("text/html");
        edPane.setText(htmlStr);

        Dimension prefSize = edPane.getPreferredSize();
        g2d.setPaint(Color.WHITE);
        // Maps the pane's preferred width onto the target width: preferred 500 and width 250 give
        // scale 0.5 on both axes.
        double scale = width / (prefSize.width * 1.0);
        g2d.scale(scale, scale);
        edPane.setSize(prefSize);
        edPane.paint(g2d);
    }

    /**
     * 将HTML字符串中数字后面的pt替换成px
     *
     * @param htmlStr HTML字符串
     * @return 替换后HTML字符串
     */
    public static String convertPt2Px(String htmlStr) {
        return convert(htmlStr, new Pt2Px());
    }

    /**
     * 将HTML字符串中数字后面的px替换成pt
     *
     * @param htmlStr HTML字符串
     * @return 替换后HTML字符串
     */
    public static String convertPx2Pt(String htmlStr) {
        return convert(htmlStr, new Px2Pt());
    }

    // 按ptx的后缀转换标签内数值的单位
    private static String convert(String htmlStr, PTX ptx) {
        // State: whether the scan is inside a tag, the index of the last 'p' seen, and the start
        // of the text not yet copied to buffer.
        boolean insideBracket = false;
        int pIndex = -1;
        int lastAppendIndex = 0;
        StringBuffer buffer = new StringBuffer();

        char[] htmlArray = htmlStr.toCharArray();

        char temp;
        char suffix = ptx.getSuffix();

        HashMap<Double, Double> cache = new HashMap<Double, Double>();

        for (int i = 0; i < htmlArray.length; i++) {
            temp = htmlArray[i];

            switch (temp) {
                // The brackets only toggle state, so text between tags is never converted; "12pt"
                // in body text stays as it is.
                case '<':
                    insideBracket = true;
                    continue;
                case '>':
                    insideBracket = false;
                    continue;
            }

            if (!insideBracket) {
                continue;
            }

            // 注意先后顺序
            if (temp == suffix) {
                lastAppendIndex = checkSecondChar(i, pIndex, htmlArray, lastAppendIndex, buffer, htmlStr, ptx, cache);
            } else if (temp == 'p') {
                pIndex = i;
            }
        }

        // Copies everything after the last replacement; with no replacement the whole string comes
        // back unchanged.
        buffer.append(htmlStr.substring(lastAppendIndex)); // 最后剩余的字符串

        return buffer.toString();
    }

    private static int checkSecondChar(int i, int pIndex, char[] htmlArray, int lastAppendIndex,
                                              StringBuffer buffer, String htmlStr, PTX ptx, HashMap<Double, Double> cache) {
        // Bail out unless the suffix sits immediately after a 'p'.
        if (pIndex == -1 || i - pIndex != 1) {
            return lastAppendIndex;
        }

        int numIndex = -1;

        // Looks back at most 9 characters before the 'p', and never before lastAppendIndex, for a
        // ':'. In "font-size:12pt" it finds ':' and "12" becomes "16.0px". In "margin:1pt 2pt"
        // only the first value changes, because the second one's search stops at the end of the
        // first replacement.
        int maxBackLength = (int) Math.min(10, pIndex);
        int len = pIndex - maxBackLength;
        for (int j = pIndex - 1; j > len && j >= lastAppendIndex; j--) {
            if (htmlArray[j] == ':') {
                numIndex = j + 1;
                break;
            }
        }

        if (numIndex != -1 && pIndex != -1) {
            buffer.append(htmlStr.substring(lastAppendIndex, numIndex)).append(
                    ptx.getActualSize(htmlStr.substring(numIndex, pIndex), cache));

            // Moving past the suffix keeps the original "12pt" from being copied again.
            lastAppendIndex = i + 1;
        }

        return lastAppendIndex;
    }

    private interface PTX {

        /**
         * Last letter of each unit; convert matches it together with the 'p' before it.
         */
        char T_SUFFIX = 't';
        char X_SUFFIX = 'x';

        final String PT = "pt";
        final String PX = "px";

        char getSuffix();

        /**
         * Turns the number text between ':' and the unit into the converted value with the new
         * unit; the cache lives for one convert call.
         */
        String getActualSize(String numStr, HashMap<Double, Double> cache);
    }

    private static class Pt2Px implements PTX{

        public char getSuffix() {
            return T_SUFFIX;
        }

        public String getActualSize(String numStr, HashMap<Double, Double> cache) {
            try {
                // A value that does not parse, such as "bold", is returned with its original unit,
                // so that text is unchanged.
                double pt = Double.parseDouble(numStr.trim());

                double px;

                if (cache.containsKey(pt)) {
                    px = cache.get(pt);
                } else {
                    // 12 pt becomes 12 * 96 / 72 = 16.0 px; equal values within one string reuse
                    // the cached result.
                    px = (pt * 96.0 / 72.0);
                    cache.put(pt, px);
                }

                return px + PX;
            } catch (Exception e) {
                return numStr + PT;
            }
        }
    }

    private static class Px2Pt implements PTX{

        public char getSuffix() {
            return X_SUFFIX;
        }

        public String getActualSize(String numStr, HashMap<Double, Double> cache) {
            try {
                double px = Double.parseDouble(numStr.trim());
                double pt;

                if (cache.containsKey(px)) {
                    pt = cache.get(px);
                } else {
                    // The inverse ratio: 16 px becomes 16 * 72 / 96 = 12.0 pt.
                    pt = px * 72.0 / 96.0;
                    cache.put(px, pt);
                }

                return pt + PT;
            } catch (Exception e) {
                // An unparsable value keeps its "px" unit, leaving the text as it was.
                return numStr + PX;
            }
        }
    }
}
