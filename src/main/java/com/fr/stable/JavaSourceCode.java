package com.fr.stable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of a Java source file, with the package and the class name it declares.
 */
public class JavaSourceCode {

    /**
     * MULTILINE lets ^ match at the start of every line, so the package need not be on the first
     * line.
     */
    private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
    /**
     * \b keeps words such as "subclass" from matching.
     */
    private static final Pattern CLASS = Pattern.compile("\\b(?:class|interface|enum)\\s+(\\w+)");

    private String packageName;
    private String className;

    public JavaSourceCode(String sourceText) {
        String code = sourceText.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\n]*", " ");
        Matcher matcher = PACKAGE.matcher(code);
        packageName = matcher.find() ? matcher.group(1) : StringUtils.EMPTY;
        matcher = CLASS.matcher(code);
        className = matcher.find() ? matcher.group(1) : StringUtils.EMPTY;
    }

    /**
     * @return the declared package, e.g. "com.a", or "" when there is none
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the folder of the package, e.g. "com/a" for "com.a"
     */
    public String getPackageDir() {
        return packageName.replace('.', '/');
    }

    /**
     * @return the name of the first class, interface or enum declared
     */
    public String getClassName() {
        return className;
    }
}
