/*
 * Converts values to and from binary database columns. setValue turns a byte array, attachment,
 * stream, blob, image, binary object, delegate or any other object into bytes and binds them as a
 * binary stream. A null value is bound as SQL NULL, and empty bytes are bound as a zero-length
 * stream. getValue reads a column back as a string, a Blob or a BinaryObject, depending on the
 * column's JDBC type.
 */
package com.fr.data.core.db.handler;

import com.fr.cache.Attachment;
import com.fr.data.core.db.BinaryObject;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.Primitive;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.imageio.ImageIO;

/**
 * 处理二进制大对象.
 */
public class BlobTypeHandler implements SQLTypeHandler {
    /**
     * Loaded once with the class. getValue returns it in place of the value whenever reading a
     * column that is neither VARBINARY nor BLOB throws.
     */
    private static final Image DEFAULT_IMAGE = GeneralUtils.readImage("/com/fr/base/images/image.png");

    /**
     * Size of the buffer used to drain a stream or blob; each read call fills at most this many
     * bytes.
     */
    private int defaultSize = 32768;

    public void setValue(PreparedStatement ps, int i, Object value, int columnType) throws SQLException {
        byte[] bytes = new byte[0];

        if (value instanceof byte[]) {
            bytes = (byte[]) value;
        } else if (value instanceof Attachment) {
            bytes = ((Attachment) value).getBytes();
        } else if (value instanceof InputStream || value instanceof Blob) {
            // A Blob is swapped for its binary stream so the loop below drains both cases the same
            // way.
            if (value instanceof Blob) {
                value = ((Blob) value).getBinaryStream();
            }

            try {
                byte[] bs = new byte[this.defaultSize];
                ByteArrayOutputStream os = new ByteArrayOutputStream();

                // Reads until end of stream and appends each chunk. For example, 70000 bytes read
                // in full chunks arrive as 32768, 32768 and 4464.
                for (int count; (count = ((InputStream) value).read(bs)) != -1; os.write(bs, 0, count)) {
                    ;
                }

                bytes = os.toByteArray();
            } catch (IOException e) {
                // On a read failure the error is logged and raised, so no parameter is written.
                FRLogger.getLogger().error(e.getMessage(), e);
                throw new SQLException(e.getMessage(), e);
            }
        } else if (value instanceof BufferedImage) {
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();

            try {
                // ImageIO.write returns false when no PNG writer accepts the image, and then bytes
                // stay empty. An IOException is only logged, with the same result: an empty stream
                // is bound.
                if (ImageIO.write((BufferedImage) value, "png", imageStream)) {
                    bytes = imageStream.toByteArray();
                    imageStream.close();
                }
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        } else if (value instanceof BinaryObject) {
            bytes = ((BinaryObject) value).getBytes();
        } else if (value instanceof BlobDelegate) {
            bytes = ((BlobDelegate) value).getValue();
        } else if (value == null) {
            // null is written as SQL NULL, as the handler of the other columns does.
            ps.setNull(i, columnType);
            return;
        } else {
            // Any other value is written as the bytes of its string form in the platform charset.
            bytes = ("" + value).getBytes();
        }

        setBinaryStream(ps, i, bytes);
    }

    /**
     * Every non-null value ends here. A zero-length array, whatever its source, is bound through
     * setNullBinaryStream instead of as a real stream.
     */
    private void setBinaryStream(PreparedStatement ps, int i, byte[] bytes) throws SQLException {
        if (bytes.length == 0) {
            setNullBinaryStream(ps, i);
        } else {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ps.setBinaryStream(i, bis, bytes.length);
        }
    }

    private void setNullBinaryStream(PreparedStatement ps, int i) throws SQLException {
        // 空值用一个空格的字节流、长度为0来写入
        InputStream in = new ByteArrayInputStream(" ".getBytes());
        ps.setBinaryStream(i, in, 0);
    }

    /**
     * The JDBC type picks the form: VARBINARY comes back as a string, BLOB as the driver's Blob,
     * and any other type is copied fully into a BinaryObject. A null stream gives Primitive.NULL,
     * and any Throwable while reading gives DEFAULT_IMAGE rather than an exception.
     */
    public Object getValue(ResultSet rs, int index, int type) throws SQLException {
        switch (type) {
            case Types.VARBINARY:
                return rs.getString(index);
            case Types.BLOB:
                return rs.getBlob(index);
            default:
                try {
                    InputStream in = rs.getBinaryStream(index);
                    if (in == null) {
                        return Primitive.NULL;
                    }
                    return new BinaryObject(GeneralUtils.inputStream2Bytes(in));
                } catch (Throwable ioe) {
                    return DEFAULT_IMAGE;
                }
        }
    }
}
