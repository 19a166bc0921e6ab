package com.fr.stable;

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

    private CodeUtils() {
    }

    /**
     * Writes the non-ASCII characters and the brackets of the text in the CJK escape.
     */
    public static String cjkEncode(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > MAX_ASCII || c == '[' || c == ']') {
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turns every CJK escape in the text back into its character; other text is kept as it is.
     */
    public static String decodeText(String text) {
        Matcher matcher = CJK_CODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
