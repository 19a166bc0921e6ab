package com.fr.base;

import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StableUtils;
import org.json.JSONArray;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the base layer.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * The width in pixels of a border of the line style.
     */
    public static int getBorderWidth(int lineStyle) {
        return GraphHelper.getLineStyleSize(lineStyle);
    }

    /**
     * A copy of the value, as {@link StableUtils#cloneObject} makes it.
     */
    public static Object cloneObject(Object value) throws CloneNotSupportedException {
        return StableUtils.cloneObject(value);
    }

    /**
     * The horizontal alignment (a SwingConstants value) the value is shown with in the style.
     */
    public static int getAlignment4Horizontal(Style style, Object value) {
        return style.getHorizontalAlignment();
    }

    /**
     * The rows of the list as a table: each element, a list or an array, becomes one row.
     */
    public static Object[][] list2Array2D(List list) {
        Object[][] result = new Object[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            Object row = list.get(i);
            // An element that is neither a List nor an Object[] fails the cast with
            // ClassCastException. A null element gives a null row.
            result[i] = row instanceof List ? ((List) row).toArray() : (Object[]) row;
        }
        return result;
    }

    /**
     * The different values of the column, each once, in the order of their first rows.
     */
    public static Object[] getDistinctValues(DataModel resultSet, int columnIndex) throws TableDataException {
        // Values are compared by equals, and a null value is kept once like any other.
        Set values = new LinkedHashSet();
        int rowCount = resultSet.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            values.add(resultSet.getValueAt(i, columnIndex));
        }
        return values.toArray();
    }

    /**
     * The items of the JSON array in an array value, nested arrays made arrays in turn.
     */
    public static FArray JSONArrayToFArray(JSONArray ja) {
        FArray res = new FArray();
        for (int i = 0; i < ja.length(); i++) {
            Object item = ja.opt(i);
            // Nested arrays are converted recursively. Any other item, JSON objects included, is
            // kept as it is.
            res.add(item instanceof JSONArray ? JSONArrayToFArray((JSONArray) item) : item);
        }
        return res;
    }

    /**
     * The class path resource, such as "/com/fr/web/core/js/a.js" (the leading slash may be left
     * out); null when there is none.
     */
    public static InputStream readResource(String resource) {
        // Class.getResourceAsStream reads a name without a leading slash relative to this class's
        // package, so the slash is added to make the name absolute.
        return BaseUtils.class.getResourceAsStream(resource.startsWith("/") ? resource : "/" + resource);
    }

    /**
     * The text of the class path resource, read as UTF-8; an empty text, logged, when there is no
     * such resource or it can't be read.
     */
    public static String readResourceAsString(String resource) {
        InputStream in = readResource(resource);
        // A missing resource gives the same empty text as an empty file, so callers can't tell the
        // two apart.
        if (in == null) {
            FRLogger.getLogger().error("No resource: " + resource);
            return "";
        }
        try {
            StringWriter text = new StringWriter();
            // The text is decoded as UTF-8 whatever the platform charset is.
            GeneralUtils.copyCharTo(new InputStreamReader(in, "UTF-8"), text);
            return text.toString();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "";
        } finally {
            // The stream is closed on every path, a failed read included. A failure to close is
            // only logged.
            try {
                in.close();
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * The icon of the class path resource, such as "/com/fr/web/images/edit.png"; null, logged,
     * when it can't be read.
     */
    public static Icon readIcon(String resource) {
        // The leading slash is added here. readImage takes the name exactly as given.
        BufferedImage image = readImage(resource.startsWith("/") ? resource : "/" + resource);
        return image == null ? null : new ImageIcon(image);
    }

    /**
     * The image of the class path resource, such as "/com/fr/base/images/a.gif"; null, logged,
     * when it can't be read.
     */
    public static BufferedImage readImage(String resource) {
        // A name without a leading slash is looked up relative to the com.fr.base package.
        URL url = BaseUtils.class.getResource(resource);
        if (url == null) {
            FRLogger.getLogger().error("No image resource: " + resource);
            return null;
        }
        try {
            // ImageIO.read gives null, with nothing logged, when no reader knows the image format.
            return ImageIO.read(url);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The numbers joined by the separator.
     */
    public static String toLongArrayString(long[] array, char separator) {
        // No separator goes before the first number, so {1, 2, 3} with ',' gives "1,2,3". An empty
        // array gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * The numbers of a text that {@link #toLongArrayString} wrote; none for an empty text.
     */
    public static long[] toLongArrayFromStr(String text, char separator) {
        if (text == null || text.trim().length() == 0) {
            return new long[0];
        }
        // The separator is quoted so that a regex character such as '|' or '.' splits literally.
        // Trailing empty pieces are dropped by split, while an inner empty piece, as in "1,,2",
        // makes parseLong throw NumberFormatException.
        String[] parts = text.split(java.util.regex.Pattern.quote(String.valueOf(separator)));
        long[] array = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            array[i] = Long.parseLong(parts[i].trim());
        }
        return array;
    }

    /**
     * The horizontal alignment the style gives, as a SwingConstants value; left without a style.
     */
    public static int getAlignment4Horizontal(Style style) {
        return style == null ? SwingConstants.LEFT : style.getHorizontalAlignment();
    }
}
