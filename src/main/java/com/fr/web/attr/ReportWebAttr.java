/*
 * Holds a report's web-side settings and moves them to and from XML: the title, server printer,
 * paged, view and write page options, background, extra CSS and JS imports and a cache validity
 * time. readXML is called once per child node and fills fields in the order the tags appear.
 * writeXML emits them under one ReportWebAttr element and leaves out fields that are null, blank
 * or default. The import lists are created lazily by the add methods, so every reader treats a
 * null list as empty. clone copies the nested objects and the lists, so the copy can be edited on
 * its own.
 */
package com.fr.web.attr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.WebAttrProvider;
import com.fr.xml.SynchronizedFrozenColumnRow;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportWebAttr implements XMLWriter, XMLReadable, Cloneable, Serializable, WebAttrProvider {
    private String title = null;
    private Printer printer;
    private WebPage page = null;
    private WebWrite write = null;
    private WebView view = null;
    private List jsImportList = null;
    private List cssImportList = null;
    private Background background = null;

    /**
     * Zero means no cache time; writeXML omits the tag for zero, and readXML maps a missing value
     * back to zero.
     */
    private long cacheValidateTime = 0L;//缓冲时间 0表示不启作用

    /**
     * 获取报表的title
     *
     * @return String
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * 设置报表的title
     *
     * @param title 字符串
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * 设置缓存时间有效时间
     *
     * @param cacheValidateTime 时间
     */
    public void setCacheValidateTime(long cacheValidateTime) {
        this.cacheValidateTime = cacheValidateTime;
    }

    /**
     * 从缓存中取值的有效时间
     *
     * @return 缓存时间
     */
    public long getCacheValidateTime() {
        return this.cacheValidateTime;
    }

    /**
     * 获取web端报表分页时的报表属性页
     *
     * @return 报表属性页
     */
    public WebPage getWebPage() {
        return this.page;
    }

    /**
     * 设置web端报表分页时的报表属性页
     *
     * @param wp 报表属性页
     */
    public void setWebPage(WebPage wp) {
        this.page = wp;
    }

    /**
     * 获取Web端报表非分页属性
     *
     * @return 报表属性对象
     */
    public WebView getWebView() {
        return this.view;
    }

    /**
     * 设置Web端报表非分页属性
     *
     * @param wv 报表属性对象
     */
    public void setWebView(WebView wv) {
        this.view = wv;
    }

    /**
     * 返回WebWrite页面属性
     *
     * @return 页面属性
     */
    public WebWrite getWebWrite() {
        return this.write;
    }

    /**
     * 设置Web填报页面
     *
     * @param form Web
     */
    public void setWebWrite(WebWrite form) {
        this.write = form;
    }

    /**
     * 获取报表的服务器端打印属性
     *
     * @return Printer对象
     */
    public Printer getPrinter() {
        return printer;
    }

    /**
     * 设置报表的服务器端打印属性
     *
     * @param printer Printer对象
     */
    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    /**
     * 得到当前报表背景
     *
     * @return 当前报表背景
     */
    public Background getBackground() {
        return background;
    }

    /**
     * 设置报表背景
     *
     * @param background 报表背景
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * JS导入数量
     *
     * @return int 表示数量
     */
    public int getJSImportCount() {
        // A list that was never created counts as zero, so callers can loop from 0 to this count
        // without a null check.
        return this.jsImportList == null ? 0 : this.jsImportList.size();
    }

    /**
     * 获得第index个导入的名称
     *
     * @param index 索引
     * @return 名称
     */
    public String getJSImport(int index) {
        // Returns null only when no import was ever added; otherwise an index outside 0..count-1
        // throws from List.get.
        return this.jsImportList == null ? null : (String) this.jsImportList.get(index);
    }

    /**
     * 清除所有的jsImport,状态刷新时的处理
     */
    public void clearJSImportList() {
        // Clearing keeps the list object, so the count drops to zero without the list going back
        // to null.
        if (this.jsImportList != null) {
            this.jsImportList.clear();
        }
    }

    /**
     * 添加导入的元素
     *
     * @param js 导入的元素
     */
    public void addJSImport(String js) {
        // The list is created on the first add, so unused attributes carry no empty list;
        // duplicates are kept and written out again in order.
        if (this.jsImportList == null) {
            this.jsImportList = new ArrayList();
        }
        this.jsImportList.add(js);
    }

    /**
     * CSS导入数量
     *
     * @return int 表示数量
     */
    public int getCSSImportCount() {
        return this.cssImportList == null ? 0 : this.cssImportList.size();
    }

    /**
     * 获得第index个导入的CSS
     *
     * @param index 索引
     * @return 名称
     */
    public String getCSSImport(int index) {
        return this.cssImportList == null ? null : (String) this.cssImportList.get(index);
    }

    /**
     * 清除所有的CSSImport,状态刷新时的处理
     */
    public void clearCSSImportList() {
        if (this.cssImportList != null) {
            this.cssImportList.clear();
        }
    }

    /**
     * 添加css导入
     *
     * @param css css样式
     */
    public void addCSSImport(String css) {
        // Follows the same lazy rule as the JS list; entries from all three CSS tags accepted by
        // readXML land in this one list.
        if (this.cssImportList == null) {
            this.cssImportList = new ArrayList();
        }
        this.cssImportList.add(css);
    }


    /**
     * 读取Storage
     *
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled, one tag per call; a repeated tag replaces the object
        // fields but appends to the import lists.
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if (nodeName.equals("Title")) {
                String tmpVal;
                // A blank title is ignored and any earlier title stays, matching writeXML, which
                // never writes a blank title.
                if (StringUtils.isNotBlank(tmpVal = reader.getElementValue())) {
                    this.setTitle(tmpVal);
                }
            } else if (nodeName.equals("ServerPrinter")) {
                // A fresh Printer is built each time, so a second ServerPrinter node replaces the
                // first rather than merging with it.
                this.printer = new Printer();
                reader.readXMLObject(this.printer);
            } else if (nodeName.equals("Background")) {
                setBackground(BaseXMLUtils.readBackground(reader));
            } else if (nodeName.equals("CSSImport")) {
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.addCSSImport(tmpVal);
                }
            } else if (nodeName.equals("WriteCSSImport")) {
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.addCSSImport(tmpVal);
                }
            } else if (nodeName.equals("WidgetCSSImport")) {
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.addCSSImport(tmpVal);
                }
            } else if (nodeName.equals("JSImport")) {
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.addJSImport(tmpVal);
                }
            } else if (nodeName.equals("WebPageContent")) {
                this.page = new WebPage();
                reader.readXMLObject(this.page);
            } else if (nodeName.equals("WebViewContent")) {
                this.view = new WebView();
                reader.readXMLObject(this.view);
            } else if (nodeName.equals("WebWriteContent")) {
                this.write = new WebWrite();
                reader.readXMLObject(this.write);
            }else if ("CacheValidateTime".equals(nodeName)) {
                String value = reader.getElementValue();
                // A missing value gives zero, meaning no caching; otherwise the text is parsed as
                // a decimal long, so "300" becomes 300.
                setCacheValidateTime(value == null ? 0 : Long.parseLong(value)); //缓冲时间
            } else if (nodeName.equals("ToolbarManager")) {
                // A standalone toolbar is attached to the paged settings, which are created if no
                // WebPageContent has been read yet; it replaces any toolbar array already set
                // there.
                ToolBarManager toolBar = new ToolBarManager();
                reader.readXMLObject(toolBar);
                if (page == null) {
                    page = new WebPage();
                }
                page.setToolBarManagers(new ToolBarManager[]{toolBar});
            } else {
                String tmpVal;
                // The frozen cell is read from the FrozenColumnRow attribute, trying the
                // capitalised name first and then the lower-case one; if neither is present, the
                // node is skipped.
                if (nodeName.equals("FrozenColumnRow") && ((tmpVal = reader.getAttrAsString("FrozenColumnRow", null)) != null || (tmpVal = reader.getAttrAsString("frozenColumnRow", null)) != null)) {
                    ColumnRow frozenColumnRow = ColumnRow.valueOf(tmpVal);
                    if (write == null) {
                        write = new WebWrite();
                    }
                    // The parsed cell goes to the shared SynchronizedFrozenColumnRow holder, not
                    // to a field of this object; the code above only makes sure write is non-null.
                    SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow(frozenColumnRow);
                }
            }
        }
    }

    /**
     * 写入XML
     *
     * @param writer 写入
     */
    public void writeXML(XMLPrintWriter writer) {
        // The children mirror the tags readXML accepts, but no ToolbarManager or FrozenColumnRow
        // tag is written at this level.
        writer.startTAG("ReportWebAttr");

        if (StringUtils.isNotBlank(this.getTitle())) {
            writer.startTAG("Title").textNode(this.getTitle()).end();
        }

        if (printer != null) {
            // The printer writes its own element; no wrapper tag is added here.
            printer.writeXML(writer);
        }

        if (page != null) {
            // Each page-mode object gets a wrapper tag whose name matches the readXML branch that
            // recreates it.
            writer.startTAG("WebPageContent");
            page.writeXML(writer);
            writer.end();
        }
        if (view != null) {
            writer.startTAG("WebViewContent");
            view.writeXML(writer);
            writer.end();
        }
        if (write != null) {
            writer.startTAG("WebWriteContent");
            write.writeXML(writer);
            writer.end();
        }

        Background background = this.getBackground();

        // A plain white colour background is treated as the default and, like null, is not
        // written, so it reads back as null.
        if (!ColorBackground.getInstance(Color.white).equals(background) && background != null) {
            // 有报表背景颜色,才需要输出
            BaseXMLUtils.writeBackground(writer, background);
        }

        int len = this.getCSSImportCount();
        for (int i = 0; i < len; i++) {
            // One element is written per entry in list order, so readXML rebuilds the list in the
            // same order.
            writer.startTAG("CSSImport").textNode(this.getCSSImport(i)).end();
        }

        int len1 = this.getJSImportCount();
        for (int i = 0; i < len1; i++) {
            writer.startTAG("JSImport").textNode(this.getJSImport(i)).end();
        }

        if (cacheValidateTime != 0) {
            writer.startTAG("CacheValidateTime").textNode(String.valueOf(cacheValidateTime)).end();
        }

        writer.end();
    }

    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies title and cacheValidateTime directly; the nested objects below are
        // cloned, so edits to the copy do not reach the original.
        ReportWebAttr cloned = (ReportWebAttr) super.clone();
        if (this.background != null) {
            cloned.background = (Background) this.background.clone();
        }
        if (this.printer != null) {
            cloned.printer = (Printer) this.printer.clone();
        }
        if (this.page != null) {
            cloned.page = (WebPage) this.page.clone();
        }
        if (this.view != null) {
            cloned.view = (WebView) this.view.clone();
        }
        if (this.write != null) {
            cloned.write = (WebWrite) this.write.clone();
        }
        if (this.cssImportList != null) {
            // The copy gets a new list holding the same String entries, so adding to or clearing
            // one side leaves the other unchanged.
            cloned.cssImportList = new ArrayList();
            cloned.cssImportList.addAll(cssImportList);
        }

        if (this.jsImportList != null) {
            cloned.jsImportList = new ArrayList();
            cloned.jsImportList.addAll(jsImportList);
        }
        return cloned;
    }
}
