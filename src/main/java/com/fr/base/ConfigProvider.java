package com.fr.base;

/**
 * The server settings that the web layer reads: the servlet mapping and the server charset.
 */
public interface ConfigProvider {

    /**
     * @return the path the report servlet is mapped to, below the context path
     */
    String getServletMapping();

    /**
     * @return the charset that pages are written in
     */
    String getServerCharset();
}
