/*
 * Lays out and draws the items of a legend. prefferedSize adds up the items' own sizes along a row
 * or a column, with GAP around and between them. draw paints the inherited rectangle, then gives
 * each item its bounds at successive offsets and draws it, following the same layout. toJSONObject
 * adds the position, the items and the font to the inherited JSON. By default the legend is on the
 * right and has no items.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.web.Repository;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * The glyph of a legend: its items in a column beside the plot (position 2 left, 4 right) or
 * in a row above or below it (1 top, 3 bottom).
 */
public class LegendGlyph extends RectangleGlyph {

    private static final long serialVersionUID = 1L;
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;
    /**
     * Space around the items and between neighbours, in the same units as the items' preferred
     * sizes.
     */
    private static final double GAP = 4;

    private LegendItem[] items = new LegendItem[0];
    private int position = RIGHT;
    private FRFont font = FRFont.getInstance();

    public LegendGlyph() {
    }

    public LegendGlyph(LegendItem[] items) {
        // A null array becomes empty, so the loops below never meet a null array.
        this.items = items == null ? new LegendItem[0] : items;
    }

    public LegendItem[] getItems() {
        return items;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Only TOP and BOTTOM give a row; any other value, including LEFT, RIGHT or an unknown
        // number, gives a column.
        this.position = position;
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    private boolean isInRow() {
        return position == TOP || position == BOTTOM;
    }

    /**
     * The size the items take with a gap round and between them.
     */
    public Dimension2D prefferedSize(int resolution) {
        // Three 30x10 items in a row give width 3*(30+4)+4 = 106 and height 10+2*4 = 18; in a
        // column they give 30+2*4 = 38 by 3*(10+4)+4 = 46. With no items, a row is 4x8 and a
        // column 8x4.
        double width = 0;
        double height = 0;
        for (int i = 0; i < items.length; i++) {
            Dimension2D dim = items[i].prefferedSize(font, resolution);
            if (isInRow()) {
                width += dim.getWidth() + GAP;
                height = Math.max(height, dim.getHeight());
            } else {
                width = Math.max(width, dim.getWidth());
                height += dim.getHeight() + GAP;
            }
        }
        return isInRow() ? new DoubleDimension2D(width + GAP, height + 2 * GAP)
                : new DoubleDimension2D(width + 2 * GAP, height + GAP);
    }

    /**
     * Fills and outlines the bounds, then draws the items one after another in them.
     */
    public void draw(Graphics g, int resolution) {
        super.draw(g, resolution);
        // Starts inset by GAP from the top-left corner, as prefferedSize assumes; items are placed
        // at their preferred size whatever the actual bounds are.
        double x = getBounds().getX() + GAP;
        double y = getBounds().getY() + GAP;
        for (int i = 0; i < items.length; i++) {
            Dimension2D dim = items[i].prefferedSize(font, resolution);
            // Each item's bounds are set anew on every draw, so they hold where it was last drawn.
            items[i].setBounds(new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight()));
            items[i].draw(g, font, resolution);
            if (isInRow()) {
                x += dim.getWidth() + GAP;
            } else {
                y += dim.getHeight() + GAP;
            }
        }
    }

    public boolean equals(Object ob) {
        // Includes the inherited RectangleGlyph equality, so the border and background count as
        // well as the position, items and font.
        return ob instanceof LegendGlyph && super.equals(ob)
                && ((LegendGlyph) ob).position == position
                && ComparatorUtils.equals(((LegendGlyph) ob).items, items)
                && ComparatorUtils.equals(((LegendGlyph) ob).font, font);
    }

    public Object clone() throws CloneNotSupportedException {
        LegendGlyph cloned = (LegendGlyph) super.clone();
        // Each item is cloned, so the bounds that draw sets on the clone's items leave the
        // original's untouched.
        cloned.items = new LegendItem[items.length];
        for (int i = 0; i < items.length; i++) {
            cloned.items[i] = (LegendItem) items[i].clone();
        }
        return cloned;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Builds on the inherited JSON, so the background and border entries come first and the
        // legend's own keys are added to them.
        JSONObject js = super.toJSONObject(repo);
        js.put("position", position);
        JSONArray itemsJS = new JSONArray();
        for (int i = 0; i < items.length; i++) {
            itemsJS.put(items[i].toJSONObject(repo));
        }
        js.put("items", itemsJS);
        js.put("font", font.toJSONObject());
        return js;
    }
}
