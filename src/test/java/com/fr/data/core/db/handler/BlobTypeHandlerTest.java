/*
 * Stores values of several kinds in a Derby BLOB column through `BlobTypeHandler.setValue` and
 * reads them back with `getValue`. Each test gets a fresh in-memory database with a FILES table.
 * The `insert` and `select` helpers bind one row by ID and return its DATA column. A proxy
 * `PreparedStatement` also records how an empty byte array is bound.
 */
package com.fr.data.core.db.handler;

import com.fr.data.cache.AttachmentCacheManager;
import com.fr.data.core.db.BinaryObject;
import com.fr.stable.Primitive;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Values written to and read from a Derby BLOB column through the handler.
 */
public class BlobTypeHandlerTest {

    private final BlobTypeHandler handler = new BlobTypeHandler();
    private Connection conn;


    @Before
    public void createTable() throws SQLException {
        // `create=true` makes the in-memory "blobs" database; the `@After` drop gives each test an
        // empty FILES table.
        conn = DriverManager.getConnection("jdbc:derby:memory:blobs;create=true");
        conn.createStatement().execute("CREATE TABLE FILES (ID INT, DATA BLOB)");
    }

    @After
    public void dropDatabase() throws SQLException {
        conn.close();
        try {
            DriverManager.getConnection("jdbc:derby:memory:blobs;drop=true");
        } catch (SQLException dropped) {
            // Derby reports a successful drop as an exception
        }
    }

    /**
     * `Primitive.NULL` writes SQL NULL directly without the handler, while a plain Java null is
     * still passed to `setValue`.
     */
    private void insert(int id, Object value) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("INSERT INTO FILES VALUES (?, ?)");
        ps.setInt(1, id);
        if (value == Primitive.NULL) {
            ps.setNull(2, Types.BLOB);
        } else {
            handler.setValue(ps, 2, value, Types.BLOB);
        }
        ps.executeUpdate();
        ps.close();
    }

    /**
     * The result set is already moved to the row, so `getValue` can read column 1 right away.
     */
    private ResultSet select(int id) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT DATA FROM FILES WHERE ID = ?");
        ps.setInt(1, id);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs;
    }

    @Test
    public void eachKindOfValueIsStoredAsItsBytes() throws Exception {
        // Five sources of bytes: a raw array, a cached attachment, an input stream, a
        // `BinaryObject` and a `BlobDelegate`. Each must come back with the same bytes.
        Object[] values = {
                "raw".getBytes(),
                AttachmentCacheManager.addAttachment("other", "a.txt", "attached".getBytes()),
                new ByteArrayInputStream("streamed".getBytes()),
                new BinaryObject("binary".getBytes()),
                new BlobDelegate(null, "delegated".getBytes())
        };
        String[] stored = {"raw", "attached", "streamed", "binary", "delegated"};
        for (int i = 0; i < values.length; i++) {
            insert(i, values[i]);
            // Reading with type LONGVARBINARY returns a `BinaryObject`, whose bytes are compared
            // as text.
            BinaryObject read = (BinaryObject) handler.getValue(select(i), 1, Types.LONGVARBINARY);
            assertEquals(stored[i], new String(read.getBytes()));
        }
        // A null written through the handler reads back as `Primitive.NULL`, not a Java null.
        insert(values.length, null);
        assertSame(Primitive.NULL, handler.getValue(select(values.length), 1, Types.LONGVARBINARY));

        // A 3×2 image is stored as image data and read back as an image whose width is still 3.
        insert(100, new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB));
        BinaryObject png = (BinaryObject) handler.getValue(select(100), 1, Types.LONGVARBINARY);
        assertEquals(3, png.getImage().getWidth(null));
    }

    @Test
    public void emptyValueIsBoundAsZeroLengthStream() throws Exception {
        final Object[] bound = new Object[3];
        // The proxy stands in for a statement: it copies the arguments of `setBinaryStream` and
        // answers every call with null.
        PreparedStatement recorder = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PreparedStatement.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("setBinaryStream".equals(method.getName())) {
                            // The first three arguments are parameter index, stream and length.
                            System.arraycopy(args, 0, bound, 0, 3);
                        }
                        return null;
                    }
                });
        handler.setValue(recorder, 4, new byte[0], Types.BLOB);
        assertEquals(4, bound[0]);
        // An empty array is bound at the given index 4 with a stream length of 0.
        assertEquals(0, bound[2]);
    }

    @Test
    public void readsFollowTheColumnType() throws Exception {
        insert(1, Primitive.NULL);
        assertSame(Primitive.NULL, handler.getValue(select(1), 1, Types.LONGVARBINARY));
        insert(2, "x".getBytes());
        // Reading the same column with type BLOB returns a `java.sql.Blob` instead of a
        // `BinaryObject`.
        assertTrue(handler.getValue(select(2), 1, Types.BLOB) instanceof Blob);
    }
}
