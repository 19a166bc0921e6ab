/*
 * Holds an ordered list of RichChar runs that make up one piece of styled text. toTag joins each
 * run's HTML span, and getContent joins the raw text of the runs. The XML form is a RichText
 * element holding one RichChar element per run, in order.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;

public class RichText implements XMLable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "RichText";

	public static final String FLAG = "$";
	public static final String PREFIX = "{";
	public static final String SUFFIX = "}";
    
    /**
     * Runs appear in the order they were added, and that order drives both rendering and writing.
     */
    private ArrayList<RichChar> contentList = new ArrayList<RichChar>();
    
    public RichText() {
	}
    
    public RichText(RichChar richChar) {
		addContent(richChar);
	}
    
	public void addContent(RichChar richChar) {
		contentList.add(richChar);
	}
    
    public Iterator<RichChar> charIterator() {
    	return contentList.iterator();
    }
    
    public String toTag () {
    	StringBuilder htmlContent = new StringBuilder();
    	Iterator<RichChar> it = charIterator();
    	while (it.hasNext()) {
    		RichChar _richChar = it.next();
    		htmlContent.append(_richChar.toTag());
    	}
    	return htmlContent.toString();
    }
    
    public String getContent() {
    	StringBuilder content = new StringBuilder();
    	Iterator<RichChar> it = charIterator();
    	while (it.hasNext()) {
    		RichChar _richChar = it.next();
    		content.append(_richChar.getText());
    	}
    	return content.toString();
    }
    
    @Override
    public String toString() {
        return this.toTag();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }
    
	@Override
	public void readXML(XMLableReader reader) {
		// Each child named RichChar becomes a new run appended at the end, so reading keeps the
		// written order; other children are ignored.
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals(tagName, RichChar.XML_TAG)) {
				RichChar richChar = new RichChar();
				reader.readXMLObject(richChar);
				this.addContent(richChar);
			}
		}
	}
    
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		Iterator<RichChar> charIterator = this.charIterator();
		while (charIterator.hasNext()) {
			RichChar richChar = charIterator.next();
			richChar.writeXML(writer);
		}
		writer.end();
	}
}
