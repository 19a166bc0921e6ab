package com.fr.web.factory;

import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the weblet creators that the modules registered, in the order of registration.
 */
public class WebletFactory {

    /**
     * Copy-on-write, so createWeblet can iterate while modules register, without locking.
     */
    private static List<WebletCreator> creators = new CopyOnWriteArrayList<WebletCreator>();

    private WebletFactory() {
    }

    public static void registerWebletCreator(WebletCreator creator) {
        creators.add(creator);
    }

    /**
     * The weblet of the first creator, in the order of registration, that makes one for the
     * request; null when none does.
     */
    public static Weblet createWeblet(HttpServletRequest req) throws Exception {
        // Order decides: an earlier creator claims a request before a later one sees it.
        for (WebletCreator creator : creators) {
            Weblet weblet = creator.createWeblet(req);
            if (weblet != null) {
                return weblet;
            }
        }
        return null;
    }
}
