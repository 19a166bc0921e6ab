package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;

import java.io.InputStream;

/**
 * Base of the settings managers: each reads its XML file from the resources of the current
 * environment.
 */
public abstract class XMLFileManager implements XMLFileManagerProvider {

    /**
     * Reads {@link #fileName()} from the current environment's resources into this manager.
     *
     * @return false when there is no environment or no such file, or the file cannot be read
     */
    public boolean readXMLFile() {
        Env env = FRContext.getCurrentEnv();
        // With no current environment, there is nothing to read from.
        if (env == null) {
            return false;
        }
        try {
            // The name from fileName() is looked up in the environment's resources; null means
            // there is no such file.
            InputStream in = env.readResource(fileName());
            if (in == null) {
                return false;
            }
            XMLTools.readInputStreamXML(this, in);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
}
