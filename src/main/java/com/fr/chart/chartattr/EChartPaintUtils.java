/*
 * Builds the JSON configuration a web page uses to show a chart painter. paintTag first gives the
 * painter a unique ID, because every later key depends on it. It then fills in the items array,
 * the type, a refresh-button flag, the size and a clamped selected index, and registers the
 * painter with ChartWebSource under the session. For each chart glyph, chartPainter2JSArray either
 * registers a JSON map served by URL (canvas path) or renders an image. For an image with hot
 * hyperlinks, dealChartHot builds an HTML image map whose areas carry hyperlink and tooltip
 * attributes.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.chart.ChartRegisterForBI;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartglyph.BarPlotGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.js.NameJavaScriptGroup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.core.UUID;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Image;
import java.util.Map;

public class EChartPaintUtils {
    static JSONObject createJSon4ChartPainter(ChartPainter chartPainter, Repository repo, int width, int height) {
        // Each call starts from a new empty JSONObject, which paintTag fills and returns.
        return paintTag(chartPainter, repo, width, height, new JSONObject());
    }

    /**
     * 生成图表的JSON配置.
     * @param chartPainter 画图器
     * @param repo {@code Repository对象}
     */
    private static JSONObject paintTag(ChartPainter chartPainter, Repository repo, int width, int height, JSONObject chartConf) {
        String uid = UUID.randomUUID().toString();
        // The UUID is appended to whatever ID the painter already has. Painting "c1" gives
        // "c1__<uuid>", and painting it again appends a second suffix. This keeps each render's
        // ChartWebSource keys distinct.
        chartPainter.setID(chartPainter.getID() + "__" + uid);
        try {
            JSONArray ja = chartPainter2JSArray(chartPainter, repo, width, height);

            chartConf.put("items", ja);
            chartConf.put("type", "simplechart");

            chartConf.put("isNeedRefreshButton", isNeedRefreshButton(chartPainter));

            chartConf.put("chartWidth", width);
            chartConf.put("chartHeight", height);

            // Out-of-range selections fall back to the first glyph. With 3 glyphs, an index of 5
            // or -1 becomes 0.
            int selectIndex = chartPainter.getSelectedIndex();
            if (selectIndex < 0 || selectIndex >= chartPainter.getGlyphCount()) {
                selectIndex = 0;
            }
            chartConf.put("selectedIndex", selectIndex);

            // Mobile devices use the bare painter ID; other devices prefix "ChartPainter__". The
            // same string is both sent to the client and used as the ChartWebSource key, so the
            // two must stay identical.
            String chartPainterIDUseInWebChangeSelected = repo.getDevice().isMobile() ?
                    chartPainter.getID() : "ChartPainter__" + chartPainter.getID();
            chartConf.put("chartpainter_id_web_change_selected", chartPainterIDUseInWebChangeSelected);

            ChartWebSource.putChartSource(repo.getSessionID(), chartPainterIDUseInWebChangeSelected, chartPainter);


        } catch (JSONException e) {
            // A JSONException is only logged. The caller still gets chartConf with whatever keys
            // were put before the failure.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return chartConf;
    }

    /**
     *  只要有一个图可以拖拽序列, 就需要刷新按钮
     */
    private static boolean isNeedRefreshButton(ChartPainter chartPainter) {
        boolean need = false;
        int count = chartPainter.getGlyphCount();
        // The loop stops at the first plot that allows series dragging. Glyphs that are not
        // ChartGlyph, or that have no plot glyph, are skipped.
        for(int i = 0; i < count && !need; i++) {
            Object ob = chartPainter.getGlyph(i);
            if(ob instanceof ChartGlyph) {
                ChartGlyph chartGlyph = ((ChartGlyph)ob);
                PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
                if(plotGlyph != null) {
                    need = need || plotGlyph.isSeriesDragEnable();
                }
            }
        }
        return need;
    }
    private static void putChartType(JSONObject jo,ChartGlyph glyph) throws JSONException {
        // Nothing is written when the glyph or its plot glyph is null. A horizontal BarPlotGlyph
        // reports "Bar"; vertical bars and every other plot report getPlotGlyphType().
        if (glyph != null && glyph.getPlotGlyph() != null) {
            if (glyph.getPlotGlyph() instanceof BarPlotGlyph) {
                //条形图, 需要区分柱形图和条形图
                BarPlotGlyph barGlyph = (BarPlotGlyph)glyph.getPlotGlyph();
                if (barGlyph.isHorizontal()) {
                    jo.put("chartImageType", "Bar");
                } else {
                    jo.put("chartImageType", glyph.getPlotGlyph().getPlotGlyphType());
                }
            } else {
                jo.put("chartImageType", glyph.getPlotGlyph().getPlotGlyphType());
            }
        }
    }

    /**
     * Only ChartGlyph and Image glyphs produce an entry, so when other glyph kinds are present an
     * array position can differ from the glyph index i used in the IDs.
     */
    private static JSONArray chartPainter2JSArray(ChartPainter chartPainter, Repository repo, int width, int height) throws JSONException {
        JSONArray ja = new JSONArray();
        int len = chartPainter.getGlyphCount();
        for (int i = 0; i < len; i++) {
            JSONObject jo = new JSONObject();
            jo.put("name", chartPainter.getGlyphName(i));

            if (chartPainter.getGlyph(i) instanceof ChartGlyph) {
                ChartGlyph glyph = (ChartGlyph) chartPainter.getGlyph(i);

                putChartType(jo, glyph);
                jo.put("chartJSDraw", glyph.isJSDraw());

                if (isChartSupportCanvas(repo, glyph)) {
                    // The ID is built from the glyph index, e.g. "c1__<uuid>__index__2". It is the
                    // ChartWebSource key for the glyph's JSON map and is also encoded into the URL
                    // the client fetches.
                    String chartGlyphInShowHtmlID = chartPainter.getID() + "__index__" + i;
                    Map glyphAttrMap = glyph.toJSONMap(chartPainter.getWidgetDependenced(),width,height,repo,chartPainter.getSheetIndex(),chartPainter.getECName());
                    ChartWebSource.putChartSource(repo.getSessionID(), chartGlyphInShowHtmlID, glyphAttrMap);
                    jo.put("url", getChartGlyphURL(chartGlyphInShowHtmlID, repo));

                    jo.put("isJS", true);
                    jo.put("simpleChartInShowID", chartGlyphInShowHtmlID);
                } else {
                    // For a 3D plot, when the browser should consider VML, the glyph is flagged
                    // via is3DIE6 before rendering.
                    if(glyph.getPlotGlyph() != null && glyph.getPlotGlyph().is3DPlotGlyph() &&
                            repo.getBrowser().shouldConsiderVML()){
                        glyph.is3DIE6(true);
                    }
                    Image image = glyph.toImageWithoutDefaultTitle(width, height, repo.getResolution());
                    jo.put("url", repo.checkoutObject(image, "image"));
                    image = null;
                    PlotGlyph plotGlyph = glyph.getPlotGlyph();
                    if(plotGlyph != null && plotGlyph.isNeedDealHotHyperlink()) {
                        // The map name comes from the plot glyph's hashCode. usemap refers to it
                        // with a leading "#", matching the name and id set on the map tag.
                        String map_name = "chart_hotmap_" + glyph.getPlotGlyph().hashCode();
                        jo.put("usemap", "#" + map_name);
                        jo.put("mapHtml", dealChartHot(glyph, map_name, repo).toHtml());
                    }
                }
                ja.put(jo);
            } else if (chartPainter.getGlyph(i) instanceof Image) {
                jo.put("url", repo.checkoutObject(chartPainter.getGlyph(i), "image"));
                ja.put(jo);
            }
        }
        return ja;
    }
    /**是否是支持Canvas本地化的图**/
    private static boolean isChartSupportCanvas(Repository repo,ChartGlyph glyph) {
        // All three must hold: browser canvas support, a non-null plot glyph, and
        // ChartRegisterForBI dynamic chart support. Otherwise the glyph is rendered as an image.
        return repo.getBrowser().supportCanvas() && glyph.getPlotGlyph() != null && ChartRegisterForBI.isSupportDynamicChart();
    }
    /**返回图本身地址*/
    private static String getChartGlyphURL(String id, Repository repo){
        // The ID is CJK-encoded before being put in the query. The session ID comes from
        // RepositoryHelper, not from the repository directly, and the result is a relative query
        // string.
        String name = CodeUtils.cjkEncode(id);
        SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(repo);
        return "?op=chart&cmd=writer_out_html&sessionID="+sessionIDInfor.getSessionID()+"&chartID=" + name;
    }

    private static Tag dealChartHot(ChartGlyph glyph, String map_name, Repository repo) {
        PlotGlyph plotGlyph = glyph.getPlotGlyph();

        Tag mapTag = new Tag("map");
        mapTag.attr("name", map_name);
        mapTag.attr("id", map_name);
        int index = 0;
        int cateCount = plotGlyph.getCategoryCount();
        int seriesCount = plotGlyph.getSeriesSize();
        int[] seq = plotGlyph.getDrawSequence();
        // Categories are walked from last to first. Within each, seq[j] maps draw position j to a
        // series index, so seq must hold at least seriesCount entries; a missing series leaves a
        // null slot.
        for (int categoryIndex = cateCount - 1; categoryIndex >= 0; categoryIndex--) {
            DataPoint[] dp = new DataPoint[seriesCount];
            // 按绘制顺序取出该分类下各序列的数据点
            for (int j = seriesCount - 1; j >= 0; j--) {
                if (plotGlyph.getSeries(seq[j]) != null) {
                    dp[j] = plotGlyph.getSeries(seq[j]).getDataPoint(categoryIndex);
                }
            }

            // 负值的数据点往前移
            for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
                for(int k = seriesCount - 1; k > seriesIndex; k--){
                    if(dp[k] != null && !dp[k].isValueIsNull() && dp[k].getValue() < 0){
                        DataPoint temp = dp[k];
                        dp[k] = dp[k-1];
                        dp[k-1] = temp;
                    }
                }
            }

            // 确定最终的堆积顺序之后，根据情况处理热点
            for (int j = seriesCount - 1; j >= 0; j--) {
                if (dp[j] != null) {
                    dealDataPointHot(dp[j], glyph, index, mapTag, repo);
                    index++;
                }
            }
        }
        return mapTag;
    }

    private static void dealDataPointHot(DataPoint dataPoint, ChartGlyph glyph, int index, Tag mapTag, Repository repo) {
        PlotGlyph plotGlyph = glyph.getPlotGlyph();
        // index is advanced by the caller for every non-null point, even when no area tag is
        // produced here, so area ids can have gaps. The hyperlink is applied before the tooltip,
        // and each only when the plot glyph defines it.
        Tag areaTag = dataPoint.getImageMapAreaTag(glyph);
        if (areaTag != null) {
            mapTag.sub(areaTag);
            areaTag.attr("id", index + "");
            if(plotGlyph.getHotHyperLink() != null) {
                //dataPoint在这里处理超链
                dealChartHotHyperLink(plotGlyph.getHotHyperLink(), dataPoint, areaTag, repo);
            }
            //dataPoint在这里处理tooltip
            if(plotGlyph.getHotTooltipStyle() != null) {
                dealChartHotTooltip(plotGlyph.getHotTooltipStyle(), dataPoint, areaTag);
            }
        }
    }
    /*将调用图表图片超链的js, 添加到热点上.*/
    private static void dealChartHotHyperLink(NameJavaScriptGroup hotHyper,DataPoint dataPoint,Tag areaTag, Repository repo){
        // A null hyperlink leaves the area without cursor, onclick or href. Otherwise the link
        // script is embedded into an FR.doHyperlink call, and href is set so the area behaves as a
        // link.
        String hyperLink = dataPoint.createDataPointHotHyperLink(hotHyper, repo);
        if (hyperLink != null) {
            areaTag.attr("cursor", "pointer");
            areaTag.attr("onclick", "FR.doHyperlink(event||window.event, " + hyperLink + ", true)");
            if (repo.getBrowser().isNoBlurInImage()){
                // Applied only for browsers flagged isNoBlurInImage, where it removes focus from
                // the area right after it is gained.
                areaTag.attr("onfocus", "this.blur()");
            }
            //超链不为空, 连接也不能为空
            areaTag.attr("href", "javascript:void(0)");
        }
    }

    /*将图表图片提示的js, 添加到热点上*/
    private static void dealChartHotTooltip(AttrContents hotContents,DataPoint dataPoint,Tag areaTag){
        // The tooltip text built from the plot's hot tooltip contents becomes the area's title
        // attribute.
        areaTag.attr("title",dataPoint.createHotTooltip(hotContents));
    }
}
