package com.fr.web.factory;

import com.fr.stable.web.WebletCreator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the weblet creators that the modules registered, in the order of registration.
 */
public class WebletFactory {

    private static List<WebletCreator> creators = new CopyOnWriteArrayList<WebletCreator>();

    private WebletFactory() {
    }

    public static void registerWebletCreator(WebletCreator creator) {
        creators.add(creator);
    }
}
