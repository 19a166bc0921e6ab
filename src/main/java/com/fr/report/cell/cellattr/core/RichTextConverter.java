/*
 * Turns an HTML fragment into a RichText, one RichChar per text chunk. html2ChunkArray converts px
 * to pt and parses the HTML with iText's HTMLWorker. It flattens the parsed chunks, paragraphs,
 * lists and list items into one chunk list, with line breaks between top-level chunks and
 * paragraphs, and fills unset fonts from the cell style. html2RichText then maps each chunk's font
 * to a Style. If parsing fails, tags are stripped and the text comes back as one chunk; a table
 * raises UnsupportedOperationException.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.report.core.Html2ImageUtils;
import com.fr.stable.StringUtils;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;

import java.awt.Color;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichTextConverter {
    
	/**
	 * Set once the system font directories are registered with iText's FontFactory, so
	 * registration happens at most once per class load.
	 */
	private static boolean FONT_INIT_STATE = false;
	/**
	 * Family name treated as unset; a chunk with this family takes its font name, and a size equal
	 * to DEF_FONTSIZE, from the cell style.
	 */
	private static String  DEF_FONTNAME    = "unknown";
	private static int  DEF_FONTSIZE    = 12;
	private static Chunk SWITCH_LINE = new Chunk("\n");

	
	public static RichText converHtmlToRichText(boolean showAsHtml, String htmlContent, Style style) {
		// Without HTML display the whole string, tags included, becomes one run in the cell style.
		if (!showAsHtml) {
			RichChar richChar = new RichChar(htmlContent, style);
			return new RichText(richChar);
		}
		return html2RichText(htmlContent, style);
	}
	
	public static RichText html2RichText(String html) {
		return html2RichText(html, Style.DEFAULT_STYLE);
	}
	
	public static RichText html2RichText(String html, Style style) {
		RichText richText = new RichText();
		Chunk[] chunkArray = html2ChunkArray(html, style);
		int len = chunkArray.length;
		for (int i = 0; i < len; i ++) {
			Chunk chunk = chunkArray[i];
			// Each chunk becomes its own run, so adjacent chunks with the same font are not
			// merged.
			Style _style = convertHtmlStyle(chunk, style);
			richText.addContent(new RichChar(chunk.getContent(), _style));
		}
		return richText;
	}
	
	private static String splitAndFilterString (String html) {
		if (StringUtils.isEmpty(html)) {
			return StringUtils.EMPTY;
		}
		// Drops opening tags (a name, an optional digit 1 to 9, attributes), then closing tags.
		// Any leftover '<', '>', '/', '(' or ')' is also removed, so "<p>a/b&nbsp;c</p>" becomes
		// "ab c".
		String str = html.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "").replaceAll("</[a-zA-Z]+[1-9]?>", "");
		str = str.replaceAll("[(/>)<]", StringUtils.EMPTY).replaceAll("&nbsp;", " ");
		return str;
	}
	
    private static Style convertHtmlStyle (Chunk chunk, Style cellStyle) {
    	// The style is built from Style.DEFAULT_STYLE plus the chunk's font, so only font
    	// properties come from the HTML.
    	Style style = Style.DEFAULT_STYLE;
    	Font htmlFont = chunk.getFont();
    	String fontName = htmlFont.getFamilyname();
    	float size      = htmlFont.getSize();
    	int fontStyle   = htmlFont.getStyle();
    	Color color     = converItextColorToJava(htmlFont.getColor());
    	int underLine   = htmlFont.isUnderlined() ? 1 : 0;
    	Map attributes = chunk.getAttributes();
    	boolean isSub = false;
    	boolean isSuper = false;
    	if (attributes != null && attributes.containsKey(Chunk.SUBSUPSCRIPT)) {
    		float subsupscript = ((Number) attributes.get(Chunk.SUBSUPSCRIPT)).floatValue();
    		// When the attribute is present, a positive shift means superscript and zero or
    		// negative means subscript.
    		isSuper = subsupscript > 0;
    		isSub   = !isSuper;
    	}
    	FRFont font = FRFont.getInstance(fontName, fontStyle, 
    			size, color, underLine, false, false, isSuper, isSub);
    	font = font.applyName(font.getFontName());
    	return style.deriveFRFont(font);
    }
    
	
	private static Color converItextColorToJava (Color color) {
		if (color == null ) {
			return Color.BLACK;
		}
		// Only red, green and blue are copied, so the result is always opaque.
		return new Color(color.getRed(), color.getGreen(), color.getBlue());
	}
	
    private static void initFontFactory () {
		if (!FONT_INIT_STATE) {
			FontFactory.registerDirectories();
			FONT_INIT_STATE = true;
		}
	}
    
	private static void validChunkFont(Font htmlFont, Style style) {
		String fontName = htmlFont.getFamilyname();
		float size      = htmlFont.getSize();
		// Only a chunk whose family is still DEF_FONTNAME changes: it gets the cell's font name,
		// and also the cell's size when its size is exactly DEF_FONTSIZE. So an unnamed 12pt chunk
		// in a 9pt cell becomes 9pt, while an unnamed 16pt chunk keeps 16.
		if ( !ComparatorUtils.equals(DEF_FONTNAME, fontName) ) {
			return;
		}
		fontName = style.getFRFont().getFontName();
		htmlFont.setFamily(fontName);
		if ( size == DEF_FONTSIZE ) {
			size     = style.getFRFont().getSize();
			htmlFont.setSize(size);
		}
	}
    
	public static Chunk[] html2ChunkArray(String html) {
		return html2ChunkArray(html, Style.DEFAULT_STYLE);
	}
	
	public static Chunk[] html2ChunkArray(String html, Style style) {
		// 将px转换为pt
		html = Html2ImageUtils.convertPx2Pt(html);
        List<Element> elementList;
		try {
			initFontFactory();
	        // Parse errors are caught here, but the table check in dispatchDifferentElems runs
	        // outside the try, so its exception reaches the caller.
	        elementList = HTMLWorker.parseToList(new StringReader(html), new StyleSheet());
		} catch (Exception e) {
			// 此处捕捉异常，防止出现无法解析的html，此时去掉标签只保留文本
			String content = splitAndFilterString(html);
			Chunk _chunk   = new Chunk(content);
			return new Chunk[]{_chunk};
		}
        List<Chunk> chunkList = new ArrayList<Chunk>();
        for (int i = 0; i < elementList.size(); i++) {
            Element element = elementList.get(i);
            int type = element.type();
            // Passing the element index lets appendSwitchLine skip the break before the first
            // element.
            dispatchDifferentElems(type, i, element, chunkList);
        }
		return validChunksFont(chunkList, style);
	}
	
	private static Chunk[] validChunksFont (List<Chunk> chunkList, Style style) {
		int len = chunkList.size();
        Chunk[] res = new Chunk[len];
        for (int i = 0; i < len; i ++) {
        	Chunk _chunk   = chunkList.get(i);
        	validChunkFont(_chunk.getFont(), style);
        	res[i] = _chunk;
        }
        return res;
	}
	
	/* 在html中，"<p>zh</p>\n<p>jian</p>\n" 解析出来后的结果就是 ("zh\n", "jian\n")的结果，需要把第一个\n给去掉 */
	private static void appendSwitchLine(int index, List<Chunk> chunkList) {
		// Only CHUNK and PARAGRAPH elements call this; chunks from lists and list items are added
		// without a preceding break.
		if (index != 0) {
			chunkList.add(SWITCH_LINE);
		}
	}

    /**
     * 匹配相应格式.
     * @param type 类型
     * @param index 索引
     * @param elem Element信息
     * @param chunkList Chunk列表
     */
	private static void dispatchDifferentElems(int type, int index, Element elem, List<Chunk> chunkList) {
		switch (type) {
			case Element.CHUNK :
				appendSwitchLine(index, chunkList);
				Chunk chunk = (Chunk) elem;
				chunkList.add(chunk);
				break;
			case Element.LISTITEM:
				ListItem _listItem = (ListItem) elem;
				chunkList.addAll(_listItem.getChunks());
				break;
			case Element.LIST:
				com.lowagie.text.List _list = (com.lowagie.text.List) elem;
				chunkList.addAll(_list.getChunks());
				break;
			case Element.PARAGRAPH:
				appendSwitchLine(index, chunkList);
				Paragraph _paragraph = (Paragraph) elem;
				chunkList.addAll(_paragraph.getChunks());
				break;
			case Element.PTABLE:
				// 表格不参与rich text
				throw new UnsupportedOperationException("Unsupport tag : <table>");
			// Element types not listed here contribute no chunks.
			default: break;
		}
	}
	
	private static String wrapperSpan(String html, Style style) {
		FRFont font = style.getFRFont();
		String fontName = font.getFontName();
		int  fontSize   = font.getSize();
		return "<span style='font-size:" + fontSize + "pt;font-family:" + fontName + ";'>" + html + "</span>";
	}
	
	/**
	 * Wraps content as "${content}", the form RichChar.isFormula recognizes; "A1" becomes "${A1}".
	 */
	public static String asFormula(String content){
		return new StringBuilder().append(RichText.FLAG).append(RichText.PREFIX).append(content).append(RichText.SUFFIX).toString();
	}
}
