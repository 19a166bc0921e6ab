package com.fr.general.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * A request to an HTTP server with parameters, sent by POST, or by GET after {@link #asGet()}.
 * The request is made when the response is first asked for.
 */
public class HttpClient {

    /**
     * Used both to encode parameters and as the charset named in the POST content type, so the two
     * always agree.
     */
    private static final String CHARSET = "UTF-8";

    private String url;
    private Map<String, String> parameters;
    private boolean encodeParameters;
    private String method = "POST";

    /**
     * Null until the first response call makes the request; after that every call reuses it until
     * release.
     */
    private HttpURLConnection connection;

    /**
     * @param url              the server's address
     * @param parameters       the names and values to send
     * @param encodeParameters whether names and values are URL-encoded in UTF-8; otherwise they are
     *                         sent as given
     */
    public HttpClient(String url, Map<String, String> parameters, boolean encodeParameters) {
        this.url = url;
        this.parameters = parameters;
        this.encodeParameters = encodeParameters;
    }

    /**
     * A request whose parameters are URL-encoded in UTF-8.
     */
    public HttpClient(String url, Map<String, String> parameters) {
        this(url, parameters, true);
    }

    /**
     * Sends the parameters in the query string of a GET request.
     */
    public void asGet() {
        this.method = "GET";
    }

    /**
     * Makes the request if it is not made yet.
     *
     * @return the HTTP status code of the response
     */
    public int getResponseCode() throws IOException {
        return connect().getResponseCode();
    }

    /**
     * The body of the response, decoded in the charset its content type names, UTF-8 when none.
     */
    public String getResponseText() throws IOException {
        return getResponseText(charsetOf(connect().getContentType()));
    }

    /**
     * The body of the response, decoded in the charset given.
     */
    public String getResponseText(String charset) throws IOException {
        HttpURLConnection conn = connect();
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded only after the whole body is read, so a character whose bytes cross a buffer
            // edge stays whole.
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * Closes the connection to the server.
     */
    public void release() {
        if (connection != null) {
            connection.disconnect();
            // Cleared so that the next response call makes a new request.
            connection = null;
        }
    }

    private HttpURLConnection connect() throws IOException {
        // Once the request is made, later calls to asGet or changes to the parameters map don't
        // reach the server until release is called.
        if (connection != null) {
            return connection;
        }
        String query = queryString();
        boolean get = "GET".equals(method);
        String address = url;
        if (get && query.length() > 0) {
            address += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setRequestMethod(method);
        // The POST body is written here, before the connection is kept. If writing fails,
        // connection stays null and the next call starts a new request.
        if (!get) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(query.getBytes(CHARSET));
            } finally {
                out.close();
            }
        }
        connection = conn;
        return conn;
    }

    private String queryString() throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        if (parameters == null) {
            return sb.toString();
        }
        for (Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private String encode(String text) throws UnsupportedEncodingException {
        // A null name or value is sent as empty, so a null value gives "a=".
        if (text == null) {
            return "";
        }
        // When not encoding, a "&" or "=" inside a value splits it into other parameters on the
        // server.
        return encodeParameters ? URLEncoder.encode(text, CHARSET) : text;
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            String[] parts = contentType.split(";");
            // Starts at 1 to skip the media type: "text/html; charset=\"GBK\"" gives GBK.
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return CHARSET;
    }
}
