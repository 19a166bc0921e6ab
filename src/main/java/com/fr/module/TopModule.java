package com.fr.module;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

/**
 * The root of the server's modules: ModuleContext makes a module by its class name and starts it.
 */
public abstract class TopModule {

    /**
     * Starts the module; the root has nothing of its own to start.
     */
    public void start() {
    }

    /**
     * Stops the module, releasing what its start took; the root has nothing to release.
     */
    public void stop() {
    }

    /**
     * Whether {@link #stop()} must run when the server stops.
     */
    public boolean isNeedReleaseResource() {
        // With false, stop() is not run when the server stops, unless a module overrides this to
        // ask for it.
        return false;
    }

    /**
     * The module's name in the current locale; the root gives its class name.
     */
    public String getInterNationalName() {
        // The root gives the fully qualified class name, untranslated, for any module that does
        // not override this.
        return getClass().getName();
    }

    /**
     * The tokenizer that reads the module's objects from XML; the root keeps the one installed.
     */
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        // Returning the installed tokenizer means a module that does not override this leaves XML
        // reading as it was.
        return GeneralXMLTools.Object_Tokenizer;
    }

    /**
     * The finder of the module's objects' XML writers; the root keeps the one installed.
     */
    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        // Like the tokenizer, the installed finder is kept as it is.
        return GeneralXMLTools.Object_XML_Writer_Finder;
    }

    /**
     * The converter of formula results to values; the root keeps the one installed.
     */
    public ValueConverter valueConverter() {
        // The converter already in the calculator context is kept, so formula results convert as
        // before.
        return CalculatorProviderContext.getValueConverter();
    }
}
