package com.fr.stable.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

/**
 * Settings kept in an XML file of the environment's resources.
 */
public interface XMLFileManagerProvider extends XMLReadable, XMLWriter {

    /**
     * @return the name of the file in the resources folder, e.g. "config.xml"
     */
    String fileName();
}
