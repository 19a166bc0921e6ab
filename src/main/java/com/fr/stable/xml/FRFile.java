package com.fr.stable.xml;

/**
 * A file held as a value: its type (such as "image"), its name and its content.
 */
public class FRFile {

    private String type;
    private String fileName;
    private byte[] bytes;

    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        // The array is kept as given and getBytes returns that same array, so a change to it shows
        // in this file.
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
