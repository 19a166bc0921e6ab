/*
 * Serves the "map_layerto" command. It looks up the named map's attributes and either answers with
 * only its version ID, or builds a JSON layer holding the map image size, the image itself in a
 * form chosen by device and browser, the version ID and one drawn path per shape value. The
 * ColorSelect4Shape is first given the map image and then passed to dealShapePaths, which asks it
 * for the region under each polygon point. The resulting name-to-path map goes to
 * MapPlotGlyph.putPathMap2Json to fill the JSON, which is written straight to the response.
 */
package com.fr.chart.web;

import com.fr.base.Base64;
import com.fr.base.MapXMLHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.general.ComparatorUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.Device;
import com.fr.web.Browser;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

/**
 * 地图 单元格地图元素相关
 */
public class ChartMapLayerAction implements ActionCMD {

    /**
     * Radius, in map-image pixels, of the circle drawn for a point-type shape, so each circle's
     * bounding box is 2 * RSIZE = 10 pixels square.
     */
    private static final double RSIZE = 5;

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject mapJS = new JSONObject();

        //地图名称
        String mapName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "mapName"));

        /*为-1时只返回版本号*/
        String storedID = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "storedID"));

        // An unknown map name, or a map with no image, ends the request without writing any
        // response body.
        MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
        if (mapAttr == null) {
            return;
        }
        Image editImage = mapAttr.getMapImage();
        if (editImage == null) {
            return;
        }

        //向图层参数中增加版本号
        if (storedID != null && ComparatorUtils.equals(storedID, "-1")) {
            mapJS.put("versionid", mapAttr.getVersionID());
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(mapJS);
            writer.flush();
            writer.close();
            return;
        }
        //图片宽
        int imageWidth = editImage.getWidth(new JPanel());
        //图片高
        int imageHeight = editImage.getHeight(new JPanel());

        // The selector is given the map image here and reused in dealShapePaths, where
        // makesureClickPoint picks paths against that image.
        ColorSelect4Shape cs4 = new ColorSelect4Shape();
        //确认图片修改
        cs4.makesureImage(editImage);

        //地图图片的尺寸
        JSONArray imageBounds = new JSONArray();
        JSONObject js = new JSONObject();
        js.put("mapName", mapName);
        js.put("mapWidth", imageWidth);
        js.put("mapHeight", imageHeight);
        Device device = WebUtils.getDevice(req);
        // The image goes under exactly one of three keys: raw base64 PNG as "img" for mobile,
        // embedded form as "onie" for IE, or a PNG data URI as "onsrc" for other browsers, so the
        // client has to check all three.
        if (device.isMobile()) {
            js.put("img", Base64.encode(editImage, "png"));
        } else {
            Browser browser = Browser.resolve(req);
            if (browser.isIE()) {
                /*IE下直接将图片嵌入页面*/
                js.put("onie", ChartBaseUtils.addImageAsEmb(editImage));
            } else {
                js.put("onsrc", "data:image/png;base64," + Base64.encode(editImage, "png"));
            }
        }
        // imageBounds always holds exactly one entry, the bounds of this single map image.
        imageBounds.put(js);

        mapJS.put("mapName", mapName);
        mapJS.put("imageBounds", imageBounds);

        //向图层参数中增加版本号
        mapJS.put("versionid", mapAttr.getVersionID());

        //图形shapes数据
        HashMap shapePaths = dealShapePaths(mapAttr, cs4);
        // Shape paths are written into mapJS by putPathMap2Json; the device is passed along with
        // them.
        MapPlotGlyph.putPathMap2Json(device, mapAttr, shapePaths, mapJS);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(mapJS);
        writer.flush();
        writer.close();
    }

    /**
     * 形状的点
     *
     * @param mapAttr 地图
     * @param cs4     颜色选择器
     * @return 图形
     */
    private HashMap dealShapePaths(MapAttr mapAttr, ColorSelect4Shape cs4) {
        // Maps each shape's getName() to a GeneralPath, skipping names with no shape value; if two
        // values report the same name, the later put replaces the earlier. For mark type 0 the
        // first point is a circle's centre, so a point (100, 50) gives an arc box at (95, 45)
        // sized 10 by 10. For other types each point acts as a click on the map image, and the
        // region paths found there are appended into one path.
        HashMap shapePaths = new HashMap();
        for (Iterator shapes = mapAttr.shapeValuesIterator(); shapes.hasNext(); ) {
            String shapeValueName = (String) shapes.next();
            MapShapeValue mapShapeValue = mapAttr.getShapeValue(shapeValueName);
            if (mapShapeValue != null) {
                Point[] point = mapShapeValue.getShape();
                if (mapShapeValue.getMarkType() == 0) {//散点图形状
                    GeneralPath path = new GeneralPath();
                    // The arc is appended with connect false, so it forms its own closed-loop
                    // subpath instead of being joined by a line to the moveTo point.
                    path.moveTo((float) point[0].getX(), (float) point[0].getY());
                    double x = point[0].getX() - RSIZE;
                    double y = point[0].getY() - RSIZE;
                    path.append(new Arc2D.Double(x, y, RSIZE * 2, RSIZE * 2, 0, 360, Arc2D.OPEN), false);
                    shapePaths.put(mapShapeValue.getName(), path);
                } else {
                    GeneralPath paths = new GeneralPath();
                    for (int i = 0; i < point.length; i++) {
                        cs4.makesureClickPoint(point[i].getX(), point[i].getY());
                        Shape shape = cs4.getSelectedPath();
                        paths.append(shape, false);
                    }
                    shapePaths.put(mapShapeValue.getName(), paths);
                }
            }
        }

        return shapePaths;
    }

    /**
     * Command name the dispatcher matches against the request's cmd to route here.
     */
    public String getCMD() {
        return "map_layerto";
    }

}
