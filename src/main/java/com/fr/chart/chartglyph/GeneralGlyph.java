package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;

/**
 * A glyph filled with a background and outlined with a border of a line style and color.
 */
public abstract class GeneralGlyph implements Glyph {

    private static final long serialVersionUID = 1L;

    private Background background;
    private int borderStyle;
    private Color borderColor;
    private boolean isRoundBorder;
    private GeneralInfo generalInfo;

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * The border's line style, as GraphHelper.getStroke takes it; 0 for no border.
     */
    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isRoundBorder() {
        return isRoundBorder;
    }

    public void setRoundBorder(boolean isRoundBorder) {
        this.isRoundBorder = isRoundBorder;
    }

    public GeneralInfo getGeneralInfo() {
        return generalInfo;
    }

    /**
     * Takes the look of the chart or plot the glyph is drawn for: its background and border.
     */
    public void setGeneralInfo(GeneralInfo generalInfo) {
        // A null info clears the reference but keeps the current background and border.
        this.generalInfo = generalInfo;
        if (generalInfo != null) {
            setBackground(generalInfo.getBackground());
            setBorderStyle(generalInfo.getBorderStyle());
            setBorderColor(generalInfo.getBorderColor());
            setRoundBorder(generalInfo.isRoundBorder());
        }
    }

    /**
     * Takes the background and border that apply to the point's series.
     */
    public void dealCondition(ConditionCollection conditionCollection, DataPoint dataPoint, Color[] defaultColors) {
        // Only conditions that apply change the glyph; otherwise the values already set stay.
        AttrBackground attrBackground = (AttrBackground) conditionCollection.getDataSeriesCondition(AttrBackground.class, dataPoint, defaultColors);
        if (attrBackground != null) {
            setBackground(attrBackground.getSeriesBackground());
        }
        AttrBorder attrBorder = (AttrBorder) conditionCollection.getDataSeriesCondition(AttrBorder.class, dataPoint, defaultColors);
        if (attrBorder != null) {
            setBorderStyle(attrBorder.getBorderStyle());
            setBorderColor(attrBorder.getBorderColor());
        }
    }

    /**
     * Takes the color of the point's category as background, where the conditions give the
     * series no background of its own.
     */
    public void dealConditionWithSeriesColor(ConditionCollection conditionCollection, DataPoint dataPoint, Color[] cateColors) {
        // Runs only when the default attributes hold no background of their own; a null or empty
        // color array changes nothing.
        if (conditionCollection.getDefaultAttr().getExisted(AttrBackground.class) == null
                && cateColors != null && cateColors.length > 0) {
            // Colors cycle by category: with 5 colors, category 7 takes color 2. The category
            // index must not be negative.
            setBackground(ColorBackground.getInstance(cateColors[dataPoint.getCategoryIndex() % cateColors.length]));
        }
    }

    /**
     * Holds the background, the border style and the border color as "#rrggbb".
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = new JSONObject();
        if (background != null) {
            js.put("background", ChartBaseUtils.background2JS(repo, background));
        }
        // The border style is always present; background and color only when set.
        js.put("borderStyle", borderStyle);
        if (borderColor != null) {
            // Alpha is masked off and the rest padded to six hex digits: 0x800000FF gives
            // "#0000ff".
            js.put("borderColor", String.format("#%06x", borderColor.getRGB() & 0xFFFFFF));
        }
        return js;
    }

    public boolean equals(Object ob) {
        // generalInfo plays no part in equality.
        return ob instanceof GeneralGlyph
                && ComparatorUtils.equals(((GeneralGlyph) ob).background, this.background)
                && ((GeneralGlyph) ob).borderStyle == this.borderStyle
                && ((GeneralGlyph) ob).isRoundBorder == this.isRoundBorder
                && ComparatorUtils.equals(((GeneralGlyph) ob).borderColor, this.borderColor);
    }

    public Object clone() throws CloneNotSupportedException {
        GeneralGlyph cloned = (GeneralGlyph) super.clone();
        if (background != null) {
            // Only the background is copied; the border color and general info are shared.
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }
}
