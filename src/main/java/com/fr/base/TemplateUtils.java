package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills templates: every ${name} in a template is replaced by the value of name.
 */
public class TemplateUtils {

    /**
     * [^}]* ends a placeholder at the first closing brace, so placeholders do not nest; "${}"
     * matches with an empty name.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    private TemplateUtils() {
    }

    /**
     * Fills every ${formula} of the text with the value of the formula in the calculator, null
     * giving an empty text. A formula that cannot be evaluated is logged and its placeholder
     * kept as it is.
     */
    public static String renderTpl(Calculator calculator, String tpl) {
        Matcher matcher = PLACEHOLDER.matcher(tpl);
        // StringBuffer, as appendReplacement and appendTail take one.
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String value;
            try {
                // Group 1 is the formula without the ${ and }.
                value = GeneralUtils.objectToString(calculator.eval(matcher.group(1)));
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                // Group 0 is the whole placeholder, put back unchanged.
                value = matcher.group();
            }
            // Quoted because $ and \ in a value would otherwise be read as group references; a
            // value such as "$5" would throw.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        // Copies the text after the last placeholder; with no placeholder, the whole template.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Fills every ${formula} of the text of a calculated cell (such as rich text) as renderTpl
     * does.
     */
    public static String rederExtendTpl(Calculator calculator, String tpl) {
        return renderTpl(calculator, tpl);
    }

    /**
     * Fills every ${formula} of the text as renderTpl does, the formulas reading the values of the
     * map's names.
     */
    public static String renderParameter4Tpl(String tpl, Map parameters) {
        Calculator calculator = Calculator.createCalculator();
        // The map's names become variables of a fresh calculator; a null map resolves nothing.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        return renderTpl(calculator, tpl);
    }

    /**
     * The template class path resource filled from the map, as {@link #dealWithTemplate} writes it.
     *
     * @throws IOException if the resource is missing or cannot be read
     */
    public static String renderTemplate(String resource, Map map) throws IOException {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        dealWithTemplate(resource, writer, map);
        writer.flush();
        return out.toString();
    }

    /**
     * The text of the file at the path, read in the encoding.
     *
     * @throws IOException if the file is missing or cannot be read
     */
    public static String readTemplate2String(String path, String encoding) throws IOException {
        // The stream is closed in the finally even when reading fails; closing it frees the file
        // for the reader too.
        InputStream in = new FileInputStream(path);
        StringWriter text = new StringWriter();
        try {
            // An unknown encoding name throws UnsupportedEncodingException, an IOException.
            GeneralUtils.copyCharTo(new InputStreamReader(in, encoding), text);
        } finally {
            in.close();
        }
        return text.toString();
    }

    /**
     * Reads the template class path resource (UTF-8), fills its ${name} placeholders with the
     * values of the map, a name missing from the map giving an empty text, and writes the result.
     *
     * @throws IOException if the resource is missing or cannot be read
     */
    public static void dealWithTemplate(String resource, PrintWriter writer, Map map) throws IOException {
        // A name without a leading "/" is looked up relative to this class's package.
        InputStream in = TemplateUtils.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("Template not found: " + resource);
        }
        StringWriter template = new StringWriter();
        try {
            GeneralUtils.copyCharTo(new InputStreamReader(in, "UTF-8"), template);
        } finally {
            in.close();
        }
        Matcher matcher = PLACEHOLDER.matcher(template.toString());
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // The map must not be null once the template has a placeholder.
            String value = GeneralUtils.objectToString(map.get(matcher.group(1)));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        // Nothing is flushed here; renderTemplate flushes before reading the text.
        writer.write(sb.toString());
    }
}
