package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The resources embedded in the web client's pages.
 */
public class EmbResourceService {

    /**
     * The script of the web client: the script files the modules registered, one after another,
     * with the servlet's address put in for ${servletURL}.
     */
    public static String createDefaultJs(HttpServletRequest req, Locale locale) {
        String servletURL = WebUtils.createServletURL(req);
        StringBuffer js = new StringBuffer();
        String[] files = StableFactory.getFiles4WebClient();
        for (int i = 0; i < files.length; i++) {
            // Each file's every ${servletURL} is replaced, and a newline keeps a last line from
            // running into the next file.
            js.append(BaseUtils.readResourceAsString(files[i]).replace("${servletURL}", servletURL)).append('\n');
        }
        return js.toString();
    }
}
