package com.fr.general;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import javax.imageio.ImageIO;

import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;

/**
 * General helpers for values, streams and images.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * The text of an object; null gives an empty string.
     */
    public static String objectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * The class of the name, looked up through the thread's class loader first.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        // Classes visible only to the thread's loader are found there first; a miss falls through
        // to the lookup below.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // falls back to this class's loader
            }
        }
        // The one-argument forName uses the loader of GeneralUtils.
        return Class.forName(className);
    }

    /**
     * Adds the value to the list of what is to be calculated, in order, when it is a formula.
     */
    public static void dealBuidExecuteSequence(Object value, List list, Calculator calculator) {
        // Anything that is not a formula is left out of the list.
        if (value instanceof FormulaProvider) {
            list.add(value);
        }
    }

    /**
     * Copies until the reader ends and flushes the writer; neither reader nor writer is closed
     * here.
     */
    public static void copyCharTo(Reader reader, Writer writer) throws IOException {
        char[] buf = new char[4096];
        int len;
        while ((len = reader.read(buf)) != -1) {
            writer.write(buf, 0, len);
        }
        writer.flush();
    }

    /**
     * All the bytes of the stream, which is closed afterwards; a read failure gives what was read.
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        // A null stream gives an empty array, not null.
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // The failure is logged and the bytes read before it are still returned.
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return out.toByteArray();
    }

    /**
     * Writes the image to the stream in the format ("png", "jpg", ...).
     */
    public static void writeImage(RenderedImage image, String format, OutputStream out) throws IOException {
        ImageIO.write(image, format, out);
    }

    /**
     * The image in the stream, or null when no reader knows its format.
     */
    public static BufferedImage readImage(InputStream in) throws IOException {
        // A null stream gives null as well.
        return in == null ? null : ImageIO.read(in);
    }

    /**
     * The image at a class path resource, or null when it is missing or unreadable.
     */
    public static Image readImage(String resource) {
        try {
            // A missing resource gives a null stream, which the call above turns into null.
            return readImage(GeneralUtils.class.getResourceAsStream(resource));
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
