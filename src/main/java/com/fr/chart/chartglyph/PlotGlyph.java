package com.fr.chart.chartglyph;

import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The glyph of a chart's plot area: it lays out its axes and data series in its bounds and draws
 * them.
 */
public abstract class PlotGlyph extends RectangleGlyph {

    private static final long serialVersionUID = 1L;

    /**
     * Lays out the axes in the bounds.
     */
    public abstract void layoutAxisGlyph(int resolution);

    /**
     * Lays out the data series in the bounds.
     */
    public abstract void layoutDataSeriesGlyph(int resolution);

    /**
     * The name of this kind of plot glyph for the web client.
     */
    public abstract String getPlotGlyphType();

    /**
     * Adds the kind of plot glyph under "plotGlyphType".
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        js.put("plotGlyphType", getPlotGlyphType());
        return js;
    }
}
