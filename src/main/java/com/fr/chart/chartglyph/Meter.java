package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Iterator;

/**
 * A meter: a dial showing one value against the range and intervals of its style, with its name
 * written under it. The dial is drawn in the coordinates of its bounds, whose origin the drawing
 * moves to. Angles are in degrees, counter-clockwise from three o'clock; the dial's sweep of
 * maxArrowAngle is centred on twelve o'clock.
 */
public abstract class Meter extends GeneralGlyph {

    private static final long serialVersionUID = 1L;
    private static final double TOP_ANGLE = 90.0;
    /**
     * Twelve digits cut off the binary noise of sums and keep every digit a person would enter.
     */
    private static final int SIGNIFICANT_DIGITS = 12;
    private static final double TITLE_GAP = 4.0;

    protected Rectangle2D bounds = new Rectangle2D.Double();
    protected TextGlyph title;
    protected double value;
    protected MeterStyle meterStyle;

    /**
     * Worked out again for each drawing and never serialized.
     */
    protected transient double radius;
    protected transient double meterMiddleX;
    protected transient double meterMiddleY;
    protected transient double arcWidth;
    protected transient double maxOuterSize;
    protected transient Shape meterShape;
    private transient double titleHeight;

    public Meter(TextGlyph title, double value, MeterStyle meterStyle) {
        this.title = title;
        this.value = value;
        this.meterStyle = meterStyle;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public double getValue() {
        return value;
    }

    public MeterStyle getMeterStyle() {
        return meterStyle;
    }

    /**
     * What shown values are divided by: ten to the power of the style's order.
     */
    protected double getOrder() {
        // An order of 2 divides shown values by 100.
        return Math.pow(10, meterStyle.getOrder());
    }

    /**
     * Forgets the sizes worked out for the last drawing.
     */
    protected void resetBeforeDraw() {
        radius = 0;
        meterMiddleX = 0;
        meterMiddleY = 0;
        arcWidth = 0;
        maxOuterSize = 0;
        meterShape = null;
        titleHeight = 0;
    }

    /**
     * Works out the dial's centre, radius and shape for the bounds: the title, when shown, takes
     * a line at the bottom and the dial the rest.
     */
    protected void initTransientValue(int resolution) {
        // titleHeight is set only when the title is shown. resetBeforeDraw must come first, or a
        // title height from the last drawing stays.
        if (isTitleShown()) {
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(title.getText(),
                    meterStyle.getTitleTextAttr(), resolution);
            titleHeight = dim.getHeight() + TITLE_GAP;
        }
        double meterW = bounds.getWidth();
        // A title taller than the bounds leaves the dial an area of 0, not a negative one.
        double meterH = Math.max(0, bounds.getHeight() - titleHeight);
        // Relative to the bounds' origin, not the page.
        meterMiddleX = meterW / 2;
        calculateMiddleYAndRadius(meterW, meterH);
        calculateMeterShape();
    }

    /**
     * The dial fits the area: its radius is half the smaller side, centred in the area.
     */
    protected void calculateMiddleYAndRadius(double meterW, double meterH) {
        // An area of 200 x 150 gives radius 75, centre (100, 75).
        radius = Math.min(meterW, meterH) / 2;
        meterMiddleY = meterH / 2;
    }

    /**
     * The dial's outline: the circle of the radius.
     */
    protected void calculateMeterShape() {
        // Needs the centre and the radius first.
        meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius, radius * 2, radius * 2,
                0, 360, Arc2D.OPEN);
    }

    /**
     * The angle of the value on the dial: the start value at the left end of the sweep, the end
     * value at its right end. With a sweep of 300, start 0 and end 100, 0 is at 240 degrees and
     * 100 at -60.
     */
    protected double valueToAngle(double value, double maxArrowAngle) {
        double start = meterStyle.getStartValueResult();
        double range = meterStyle.getEndValueFormula() - start;
        double startAngle = TOP_ANGLE + maxArrowAngle / 2;
        // With equal start and end values every value points at the start, instead of dividing by
        // zero.
        if (range == 0) {
            return startAngle;
        }
        // Values outside the range are not clamped here; they point past the ends of the sweep.
        // With the numbers above, 50 is at 90, straight up.
        return startAngle - maxArrowAngle * (value - start) / range;
    }

    /**
     * Where the interval of the index begins on the dial: the first begins at the dial's start,
     * and no interval begins outside the range.
     */
    protected double deal4Begin(int index, MeterInterval interval) {
        // The first interval always begins at the dial's start, whatever its own begin value.
        double begin = index == 0 ? meterStyle.getStartValueResult() : interval.getStartValueResult();
        return inRange(begin);
    }

    /**
     * Where the interval of the index ends on the dial: the last ends at the dial's end, and no
     * interval ends outside the range.
     */
    protected double deal4End(int index, MeterInterval interval) {
        double end = index == meterStyle.getIntervalCount() - 1 ? meterStyle.getEndValueFormula()
                : interval.getEndValueResult();
        return inRange(end);
    }

    private double inRange(double v) {
        double start = meterStyle.getStartValueResult();
        double end = meterStyle.getEndValueFormula();
        // Clamps into the range whichever end is larger: with start 100 and end 0, 150 gives 100
        // and -5 gives 0.
        return Math.max(Math.min(start, end), Math.min(Math.max(start, end), v));
    }

    /**
     * The number rounded to 12 significant digits, dropping the noise of decimal sums, such as
     * 0.30000000000000004 to 0.3.
     */
    protected double dealWithDoubleValue(double v) {
        // The BigDecimal constructor throws on NaN and infinities, so these are returned as they
        // are.
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return v;
        }
        // new BigDecimal(v) holds the double's exact binary value, which is then rounded to 12
        // digits.
        return new BigDecimal(v).round(new MathContext(SIGNIFICANT_DIGITS)).doubleValue();
    }

    private boolean isTitleShown() {
        return title != null && meterStyle.isShowCateName() && title.getText() != null
                && title.getText().length() > 0;
    }

    /**
     * Writes the title, when shown, on the line under the dial with the style's title attribute.
     */
    protected void drawTitle(Graphics2D g2d, int resolution) {
        if (!isTitleShown()) {
            return;
        }
        // The same line that initTransientValue kept for the title under the dial.
        double top = Math.max(0, bounds.getHeight() - titleHeight);
        TextGlyph titleGlyph = new TextGlyph(title.getText(), meterStyle.getTitleTextAttr());
        titleGlyph.setBounds(new Rectangle2D.Double(0, top, bounds.getWidth(), titleHeight));
        titleGlyph.draw(g2d, resolution);
    }

    public Shape getShape() {
        // Before the first layout there is no dial shape, and the bounds stand in.
        return meterShape == null ? bounds : meterShape;
    }

    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Adds the value, the title and the style.
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        js.put("value", value);
        if (title != null) {
            js.put("title", title.getText());
        }
        if (meterStyle != null) {
            js.put("meterStyle", meterStyle.toJSONObject(repo));
        }
        return js;
    }

    /**
     * Bounds and the worked-out sizes do not count. Values are compared with ==, so a NaN value is
     * never equal.
     */
    public boolean equals(Object ob) {
        return ob instanceof Meter && ob.getClass() == this.getClass()
                && ((Meter) ob).value == this.value
                && ComparatorUtils.equals(((Meter) ob).title, this.title)
                && ComparatorUtils.equals(((Meter) ob).meterStyle, this.meterStyle)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        Meter cloned = (Meter) super.clone();
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        if (title != null) {
            cloned.title = (TextGlyph) title.clone();
        }
        if (meterStyle != null) {
            cloned.meterStyle = (MeterStyle) meterStyle.clone();
        }
        return cloned;
    }
}
