package com.fr.stable;

/**
 * The result of compiling a Java source: the compiler's messages and the full name of the class.
 */
public class JavaCompileInfo {

    private String compileMessage;
    private String className;

    public JavaCompileInfo(String compileMessage, String className) {
        this.compileMessage = compileMessage;
        this.className = className;
    }
}
