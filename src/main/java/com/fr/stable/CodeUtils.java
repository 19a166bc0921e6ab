package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encoding helpers.
 * The CJK escape keeps text ASCII for URLs: every character above 127, and the brackets
 * themselves, are written as their hexadecimal code in brackets, e.g. U+4E2D as "[4e2d]".
 */
public class CodeUtils {

    private static final Pattern CJK_CODE = Pattern.compile("\\[([0-9a-fA-F]{1,4})\\]");

    private static final int MAX_ASCII = 127;

    private static final String PASSWORD_PREFIX = "enc:";

    private static final String PASSWORD_KEY = "report";

    private CodeUtils() {
    }

    /**
     * Hides a password for a settings file: each character, mixed with a fixed key, as four
     * hexadecimal digits after the "enc:" prefix. Not encryption: it only keeps the password from
     * being read at a glance.
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            // A char is 16 bits, so the mixed value always fits in four hex digits: 'a' (0x61)
            // mixed with 'r' (0x72) gives 0x13, written "0013".
            int c = password.charAt(i) ^ PASSWORD_KEY.charAt(i % PASSWORD_KEY.length());
            String hex = Integer.toHexString(c);
            // Padding keeps every character at exactly four digits, which passwordDecode relies on
            // to split the text.
            for (int j = hex.length(); j < 4; j++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * The password hidden by {@link #passwordEncode}; text without the prefix, as a password
     * written by hand, is the password itself.
     */
    public static String passwordDecode(String text) {
        if (text == null || !text.startsWith(PASSWORD_PREFIX)) {
            return text;
        }
        String hex = text.substring(PASSWORD_PREFIX.length());
        StringBuffer sb = new StringBuffer();
        // Trailing digits short of four are dropped.
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            int c = Integer.parseInt(hex.substring(i, i + 4), 16);
            // sb.length() equals the count of characters decoded so far, which is the same index i
            // the encoder used to pick the key character.
            sb.append((char) (c ^ PASSWORD_KEY.charAt(sb.length() % PASSWORD_KEY.length())));
        }
        return sb.toString();
    }

    /**
     * Writes the non-ASCII characters and the brackets of the text in the CJK escape.
     */
    public static String cjkEncode(String text) {
        // The text must not be null.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > MAX_ASCII || c == '[' || c == ']') {
                // The code is not padded, so '[' becomes "[5b]"; decodeText reads one to four
                // digits, so every char fits. Escaping the brackets stops a literal "[ab]" in the
                // text from being read back as a character.
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the CJK escape written by {@link #cjkEncode}, as {@link #decodeText} does; null gives
     * null.
     */
    public static String cjkDecode(String text) {
        return text == null ? null : decodeText(text);
    }

    /**
     * Encodes the text as a URL component, as the browsers' encodeURIComponent does: UTF-8 bytes
     * as %XX, except letters, digits and - _ . ! ~ * ' ( ).
     */
    public static String encodeURIComponent(String text) {
        try {
            // URLEncoder writes a space as '+' and a literal '+' as "%2B", so replacing '+'
            // touches only spaces. A literal '%' becomes "%25", so "%21" and the others can only
            // come from the characters being restored.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /**
     * Escapes the text for HTML: &amp;, &lt;, &gt; and quotes become entities, line breaks become &lt;br&gt;.
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the text for the value of an HTML attribute: &amp;, &lt;, &gt;, double and single
     * quotes become numeric entities (&amp;#38; and the like).
     */
    public static String attributeHtmlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\'') {
                // For example, '"' becomes "&#34;" and '\'' becomes "&#39;".
                sb.append("&#").append((int) c).append(';');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turns the numeric entities (&amp;#38; and the like) of an attribute value back into their
     * characters.
     */
    public static String attributeHtmlDecode(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = Pattern.compile("&#(\\d+);").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement is needed because a '$' (&#36;) or '\' in the replacement would
            // otherwise be read as a group reference. A number above 65535 is cut to 16 bits by
            // the char cast; one past the int range throws NumberFormatException.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1)))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Escapes the text for a JavaScript string literal in single or double quotes: backslashes,
     * quotes and line breaks get a backslash, and "&lt;/" becomes "&lt;\/" so that the text can't
     * close a script element.
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '/':
                    // JavaScript reads "\/" as "/", so the value is unchanged.
                    sb.append(i > 0 && text.charAt(i - 1) == '<' ? "\\/" : "/");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces each text of codes[1] by the code of the same index in codes[0]: with
     * {{"&t;", "&n;"}, {"\t", "\n"}} tabs become "&t;" and line breaks "&n;".
     */
    public static String encodeString(String text, String[][] codes) {
        String res = text;
        // codes[0] must hold at least as many codes as codes[1]. The replacements run in order, so
        // a later one also changes what an earlier one wrote.
        for (int i = 0; i < codes[1].length; i++) {
            res = res.replace(codes[1][i], codes[0][i]);
        }
        return res;
    }

    /**
     * Turns every CJK escape in the text back into its character; other text is kept as it is.
     */
    public static String decodeText(String text) {
        Matcher matcher = CJK_CODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement keeps a decoded '$' or '\' from being read as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
