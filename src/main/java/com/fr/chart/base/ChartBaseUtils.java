package com.fr.chart.base;

import com.fr.base.Base64;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.general.Background;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Image;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers of the chart attributes: numbers of formulas, colors, and their web forms.
 */
public class ChartBaseUtils {

    private static final int MAX_ALPHA = 255;
    private static final int EPOCH_YEAR = 1970;
    private static final int MONTHS = 12;
    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    private ChartBaseUtils() {
    }

    /**
     * Count tones of the color, from opaque down by even steps of alpha: with 4, alphas of 255,
     * 191, 128 and 64.
     */
    public static Color[] createColorsWithAlpha(Color color, int count) {
        Color[] colors = new Color[count];
        for (int i = 0; i < count; i++) {
            // Multiplies, then divides as float and rounds. With count 4 this is 255, 191.25→191,
            // 127.5→128, 63.75→64. The last tone is 255/count, never 0. A count of 0 gives an
            // empty array.
            int alpha = Math.round(MAX_ALPHA * (count - i) / (float) count);
            colors[i] = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
        }
        return colors;
    }

    /**
     * The number as plain text with no trailing zeros: 12.0 gives "12", 0.50 gives "0.5".
     */
    public static String generalFormat(double value) {
        // valueOf goes through the double's shortest text, so 0.1 gives "0.1", not its binary
        // expansion. toPlainString keeps 100 as "100" rather than "1E+2". NaN and infinities throw
        // NumberFormatException.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * The number of the formula: its result when it has been calculated, otherwise the number
     * its text reads as (without a leading "="); null for no formula or no number.
     */
    public static Number formula2Number(Formula formula) {
        if (formula == null) {
            return null;
        }
        // A calculated result wins over the formula's text.
        Object result = formula.getResult();
        if (result != null) {
            return Utils.objectToNumber(result, true);
        }
        return Utils.objectToNumber(formula.getPureContent(), true);
    }

    /**
     * The date as a whole number of units since 1970-01-01 in the local time zone, the unit a
     * Calendar field: YEAR, MONTH, DAY_OF_YEAR (6, days), HOUR_OF_DAY, MINUTE or SECOND; other
     * fields count days.
     */
    public static int date2Int(Date date, int unit) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adds the zone and daylight offsets so that units break at local, not UTC, boundaries. In
        // UTC+8, local midnight of 1970-01-01 is -28800000 UTC millis and gives 0 here.
        long local = date.getTime() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        switch (unit) {
            case Calendar.YEAR:
                // Years and months come from the calendar fields, so they are already local.
                return calendar.get(Calendar.YEAR) - EPOCH_YEAR;
            case Calendar.MONTH:
                // MONTH counts from 0: February 1971 gives 1 * 12 + 1 = 13.
                return (calendar.get(Calendar.YEAR) - EPOCH_YEAR) * MONTHS + calendar.get(Calendar.MONTH);
            case Calendar.HOUR_OF_DAY:
                // floor rather than a cast so times before the epoch round down: -1 ms gives -1,
                // not 0.
                return (int) Math.floor(local / (double) MILLIS_PER_HOUR);
            case Calendar.MINUTE:
                return (int) Math.floor(local / (double) MILLIS_PER_MINUTE);
            case Calendar.SECOND:
                return (int) Math.floor(local / (double) MILLIS_PER_SECOND);
            default:
                return (int) Math.floor(local / (double) MILLIS_PER_DAY);
        }
    }

    /**
     * The JSON form of the format for the web client: its kind under "type" and, for decimal and
     * date formats, its pattern under "pattern".
     */
    public static JSONObject format2JS(Format format, Repository repo) throws JSONException {
        JSONObject js = new JSONObject();
        // The simple class name, such as "DecimalFormat" or "SimpleDateFormat".
        js.put("type", format.getClass().getSimpleName());
        if (format instanceof DecimalFormat) {
            js.put("pattern", ((DecimalFormat) format).toPattern());
        } else if (format instanceof SimpleDateFormat) {
            js.put("pattern", ((SimpleDateFormat) format).toPattern());
        }
        return js;
    }

    /**
     * The image embedded in a page as an img tag that carries the picture as PNG data.
     */
    public static String addImageAsEmb(Image image) {
        return "<img src=\"data:image/png;base64," + Base64.encode(image, "png") + "\"/>";
    }

    /**
     * The JSON form of the background for the web client.
     */
    public static JSONObject background2JS(Repository repo, Background background) throws JSONException {
        return background.toJSONObject();
    }

    /**
     * The label broken into lines (joined by a line break) that each fit the width, written with
     * the attributes; a single character that is wider still takes a line of its own.
     */
    public static String dealLabelStringAutoWrap(String label, TextAttr textAttr, int resolution, double maxWidth) {
        if (label == null || label.length() == 0) {
            return label;
        }
        StringBuffer result = new StringBuffer();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);
            String next = line.toString() + c;
            // Breaks before the character that would make the line too wide. A line is never left
            // empty, so a character wider than maxWidth still goes on, alone. Null and empty
            // labels are returned above as they are.
            if (line.length() > 0 && GlyphUtils.calculateTextDimensionWithNoRotation(next, textAttr, resolution).getWidth() > maxWidth) {
                result.append(line).append('\n');
                line.setLength(0);
            }
            line.append(c);
        }
        return result.append(line).toString();
    }

    /**
     * Writes the value (a formula or a constant) as an "O" element inside an element of the tag;
     * nothing for null.
     */
    public static void writeObjectTag(XMLPrintWriter writer, String tag, Object value) {
        if (value != null) {
            writer.startTAG(tag);
            GeneralXMLTools.writeObject(writer, value);
            writer.end();
        }
    }

    /**
     * The value in the "O" element inside the current element, as writeObjectTag writes it.
     */
    public static Object readObjectTag(XMLableReader reader) {
        // A one-element array, because the anonymous reader can only capture final locals and must
        // hand the value back.
        final Object[] value = new Object[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                    // With several "O" children the last one wins; with none the result is null.
                    value[0] = GeneralXMLTools.readObject(reader);
                }
            }
        });
        return value[0];
    }
}
