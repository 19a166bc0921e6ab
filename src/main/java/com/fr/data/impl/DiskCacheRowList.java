/*
 * Stores rows by serializing each into a temporary file and appending it at the end. offsetList
 * keeps each row's start, and end keeps the next free position. get reads the bytes from a row's
 * start up to the next row's start, or up to end for the last row, and deserializes them into a
 * new array. The file is created on the first add, and clear deletes it so that a later add starts
 * a new one.
 */
package com.fr.data.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows (Object[]) kept in a temporary file instead of memory; only where each row starts stays in
 * memory. A value that can't be serialized is kept as its text. Clearing the list deletes the file.
 */
public class DiskCacheRowList extends AbstractList {

    private File file;
    private RandomAccessFile data;
    private List offsetList = new ArrayList();
    private long end = 0;

    public boolean add(Object row) {
        Object[] values = (Object[]) row;
        Object[] stored = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only non-null values that are not Serializable become text, so writeObject cannot
            // fail on them.
            stored[i] = values[i] == null || values[i] instanceof Serializable ? values[i] : String.valueOf(values[i]);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(stored);
            // Closing flushes the buffered bytes before toByteArray reads them.
            out.close();
            if (data == null) {
                file = File.createTempFile("rows", ".cache");
                file.deleteOnExit();
                data = new RandomAccessFile(file, "rw");
            }
            // get moves the file pointer, so each write seeks back to end first.
            data.seek(end);
            data.write(bytes.toByteArray());
            offsetList.add(new Long(end));
            end += bytes.size();
            return true;
        } catch (IOException e) {
            throw new IllegalStateException("Can't write the row cache: " + e.getMessage(), e);
        }
    }

    public Object get(int index) {
        long start = ((Long) offsetList.get(index)).longValue();
        // For example, with starts 0 and 120 and end 300, row 0 takes 120 bytes and row 1 takes
        // 180.
        long next = index + 1 < offsetList.size() ? ((Long) offsetList.get(index + 1)).longValue() : end;
        try {
            byte[] bytes = new byte[(int) (next - start)];
            data.seek(start);
            data.readFully(bytes);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return in.readObject();
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the row cache: " + e.getMessage(), e);
        }
    }

    public int size() {
        return offsetList.size();
    }

    public void clear() {
        offsetList.clear();
        end = 0;
        if (data != null) {
            try {
                data.close();
            } catch (IOException e) {
                // the file is deleted all the same
            }
            file.delete();
            // With data null, the next add makes a fresh file and writes from offset 0.
            data = null;
        }
    }
}
