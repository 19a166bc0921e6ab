package com.fr.stable;

import com.fr.stable.file.XMLFileManagerProvider;

import java.io.InputStream;

/**
 * The part of the current environment that the lower layers use: reading and saving settings
 * files.
 */
public interface EnvProvider {

    /**
     * Writes the settings to their file in the environment's resources.
     *
     * @return whether the file was written
     */
    boolean writeResource(XMLFileManagerProvider mgr) throws Exception;

    /**
     * @return the file of the environment's resources, or null when there is none
     */
    InputStream readResource(String resourceName) throws Exception;
}
