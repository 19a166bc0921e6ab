package com.fr.stable.xml;

/**
 * Finds how the objects of a module are written as XML; a module installs its own in
 * {@code GeneralXMLTools.Object_XML_Writer_Finder}.
 */
public interface ObjectXMLWriterFinder {
}
