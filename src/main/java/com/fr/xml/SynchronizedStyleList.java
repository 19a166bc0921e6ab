package com.fr.xml;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.report.cell.StyleProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The styles of a template being written or read, each written once in a StyleList and referred
 * to by its index. Each thread has its own list, so templates written or read at the same time
 * don't mix.
 */
public class SynchronizedStyleList {

    /**
     * initialValue gives each thread its own list the first time it asks; the list then stays with
     * that thread.
     */
    private static final ThreadLocal<SynchronizedStyleList> LIST = new ThreadLocal<SynchronizedStyleList>() {
        protected SynchronizedStyleList initialValue() {
            return new SynchronizedStyleList();
        }
    };

    private List<Style> styles = new ArrayList<Style>();
    private Map<Integer, List<StyleProvider>> waiting = new HashMap<Integer, List<StyleProvider>>();

    private SynchronizedStyleList() {
    }

    public static SynchronizedStyleList getSynchronizedStyleList() {
        return LIST.get();
    }

    /**
     * The index of the style in the list, adding it at the end when it isn't there.
     */
    public int indexOfStyle(Style style) {
        // indexOf uses Style.equals, so equal styles share one index: indexing two equal styles
        // into an empty list gives 0 both times.
        int index = styles.indexOf(style);
        if (index < 0) {
            styles.add(style);
            index = styles.size() - 1;
        }
        return index;
    }

    /**
     * Gives the provider the style of that index: at once when a list was already read, and again
     * when the next StyleList is read, which is the one of the provider's own template when that
     * list comes after the cells.
     */
    public void put(int index, StyleProvider provider) {
        // An index outside the current list is not an error; the provider then gets its style only
        // from the next StyleList read.
        if (index >= 0 && index < styles.size()) {
            provider.setStyle(styles.get(index));
        }
        // The provider is kept even when it got a style just now, so the next StyleList read sets
        // its style again.
        List<StyleProvider> providers = waiting.get(index);
        if (providers == null) {
            providers = new ArrayList<StyleProvider>();
            waiting.put(index, providers);
        }
        providers.add(provider);
    }

    /**
     * Writes the StyleList of the styles indexed so far, then empties the list.
     */
    public void xmlizeStyleList(XMLPrintWriter writer) {
        writer.startTAG("StyleList");
        for (Style style : styles) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        writer.end();
        // Emptying the list lets the next template written on this thread start its indices at 0.
        styles.clear();
    }

    /**
     * Reads the current StyleList element, gives the waiting providers their styles, and keeps
     * the list for providers read after it.
     */
    public void deXmlizeStyleList(XMLableReader reader) {
        // The new list replaces the previous one, and its indices start at 0 again.
        styles.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
                    styles.add(BaseXMLUtils.readFullStyle(reader));
                }
            }
        });
        for (Map.Entry<Integer, List<StyleProvider>> entry : waiting.entrySet()) {
            int index = entry.getKey().intValue();
            // A provider whose index is past the end of this list keeps its style and is dropped
            // with the rest.
            if (index < styles.size()) {
                for (StyleProvider provider : entry.getValue()) {
                    provider.setStyle(styles.get(index));
                }
            }
        }
        // Every waiting provider is forgotten after one list, whether it matched or not.
        waiting.clear();
    }
}
