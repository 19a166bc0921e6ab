package com.fr.module;

import com.fr.base.Formula;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

/**
 * A server module that registers nothing of its own: modules extend it and add their services,
 * weblets and files to what it returns.
 */
public class BaseModule extends ServerModule {

    /**
     * Registers the base layer's formula as the "Formula" description, which the lower layers
     * copy to evaluate formula names.
     */
    public void start() {
        // The parent's start runs first, and the "Formula" description is registered only after
        // it.
        super.start();
        StableFactory.registerXMLDescription("Formula", new Formula());
    }

    /**
     * Each of these returns an empty array rather than null, so a module extending this class can
     * add its own entries, and callers can loop over the result without a null check.
     */
    public Service[] service4Register() {
        return new Service[0];
    }

    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[0];
    }

    public String[] getFiles4WebUnitTest() {
        return new String[0];
    }

    public String[] getFiles4WebClient() {
        return new String[0];
    }

    public String[] getChartFiles4WebClient() {
        return new String[0];
    }

    public String[] getChartFiles4IEWebClient() {
        return new String[0];
    }

    public String[] getFiles4MobileWebClient() {
        return new String[0];
    }

    public String[] getCssFiles4WebClient() {
        return new String[0];
    }

    public String[] getCssFiles4MobileWebClient() {
        return new String[0];
    }

    public String[] getLocaleFile() {
        return new String[0];
    }
}
