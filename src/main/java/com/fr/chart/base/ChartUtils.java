package com.fr.chart.base;

import com.fr.base.Formula;

import java.awt.Color;

/**
 * Helpers of the chart models and glyphs.
 */
public class ChartUtils {

    private static final int MAX = 255;

    /**
     * Sample data of a chart whose categories have a second level: the categories, the series,
     * the values and the second level categories they fall in.
     */
    public static final Object[] MORE_SECOND_CATE = {"A", "B", "C", "D"};
    public static final Object[] MORE_SERIES = {"Series1", "Series2"};
    /**
     * One row per series and one value per category of MORE_SECOND_CATE.
     */
    public static final Object[][] MORE_SECOND_VALUES = {{10, 20, 15, 25}, {12, 8, 18, 22}};
    public static final Object[] SECOND_CATE = {"Group1", "Group2"};

    /**
     * Sample data of a chart whose categories have a second and a third level.
     */
    public static final Object[] MORE_THIRD_CATE = {"A", "B", "C", "D", "E", "F", "G", "H"};
    /**
     * One row per series and one value per category of MORE_THIRD_CATE.
     */
    public static final Object[][] MORE_THIRD_VALUES = {{10, 20, 15, 25, 12, 18, 22, 16}, {12, 8, 18, 22, 14, 10, 20, 24}};
    public static final Object[] THIRD_SECOND_CATE = {"Group1", "Group2"};
    public static final Object[] THIRD_CATE = {"Part1", "Part2"};

    private ChartUtils() {
    }

    /**
     * The formula of a text that starts with "=", such as "=A1:A3"; any other text as it is.
     */
    public static Object string2FormulaStr(String text) {
        // Null is returned as null; "=" alone also becomes a formula.
        if (text != null && text.startsWith("=")) {
            return new Formula(text);
        }
        return text;
    }

    /**
     * The color moved toward white by the ratio (0 keeps it, 1 makes it white); alpha is kept.
     */
    public static Color getShadeStartColor(Color color, float ratio) {
        return new Color(lighten(color.getRed(), ratio), lighten(color.getGreen(), ratio),
                lighten(color.getBlue(), ratio), color.getAlpha());
    }

    /**
     * The color moved toward black by the ratio (0 keeps it, 1 makes it black); alpha is kept.
     */
    public static Color getShadeEndColor(Color color, float ratio) {
        return new Color(darken(color.getRed(), ratio), darken(color.getGreen(), ratio),
                darken(color.getBlue(), ratio), color.getAlpha());
    }

    /**
     * The base color with its hue, saturation and brightness moved by the amounts (each 0 to 1;
     * hue wraps around, saturation and brightness stop at 0 and 1); alpha is kept.
     */
    public static Color getColorFromBaseColor(Color base, double hue, double saturation, double brightness) {
        float[] hsb = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
        // Hue wraps to its fractional part: 0.9 + 0.3 gives 0.2, and -0.1 gives 0.9.
        float h = (float) (hsb[0] + hue);
        float s = clamp(hsb[1] + saturation);
        float b = clamp(hsb[2] + brightness);
        // getHSBColor gives an opaque color, so the next line puts back the base alpha.
        Color color = Color.getHSBColor(h - (float) Math.floor(h), s, b);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), base.getAlpha());
    }

    /**
     * The fill style the designer's preferences give new charts; the server keeps no such
     * preference, so none.
     */
    public static AttrFillStyle getColorFillStyleInPre() {
        // Always null here, so callers must treat a null fill style as none.
        return null;
    }

    private static float clamp(double value) {
        return (float) Math.max(0, Math.min(1, value));
    }

    private static int lighten(int value, float ratio) {
        // 100 at ratio 0.5 gives 100 + 155 * 0.5 = 177.5, rounded to 178. The ratio must stay in 0
        // to 1, or Color rejects the component.
        return Math.round(value + (MAX - value) * ratio);
    }

    private static int darken(int value, float ratio) {
        // 200 at ratio 0.25 gives 150.
        return Math.round(value * (1 - ratio));
    }
}
