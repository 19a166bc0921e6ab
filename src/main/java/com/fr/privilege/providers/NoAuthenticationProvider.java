package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The provider when none is set: there is nothing to check against, so every authentication
 * passes.
 */
public class NoAuthenticationProvider extends AbstractAuthenticationProvider {

    /**
     * The authentication passes without being marked authenticated or given roles, so it keeps
     * whatever roles it had.
     */
    public boolean authenticate(Authentication authentication) throws Exception {
        return true;
    }

    /**
     * There are no settings, so nothing is read or written.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
