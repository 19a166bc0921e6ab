package com.fr.stable.xml;

import com.fr.stable.FCloneable;

/**
 * An object that reads and writes itself as XML, and can be cloned.
 */
public interface XMLable extends XMLReadable, XMLWriter, FCloneable {
}
