/*
 * Holds a cell's display and print switches plus an optional tooltip and file name, and moves them
 * to and from XML. Nine switches and a two-bit fit mode are packed into one short, and the show-as
 * switches are stored inverted, so a set bit means off. readXML maps older row-height attributes
 * onto the fit mode before a direct adjustmode attribute overrides it. writeXML omits values equal
 * to the initial word, so absent attributes fall back to those values on reading.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * GUI上单元格属性
 */
public class CellGUIAttr implements XMLable {
    /**
     * Shared instance in the initial state: all flag bits are set, which reads as every preview
     * and print option on, every show-as option off, and fit mode 3.
     */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();
    /**
     * Bits 1 to 11 of style. The four NOT_ flags are inverted, so their getters report true when
     * the bit is clear. Bits 8 and 9 together encode the fit mode read by getAdjustMode.
     */
    private static final int PREVIEW_CONTENT = 1 << 1; //预览时显示该单元格内的内容.
    private static final int PRINT_CONTENT = 1 << 2; //执行打印时,显示该单元格的内容.
    private static final int PREVIEW_BACKGROUND = 1 << 3; //预览时显示该单元格的Background.
    private static final int PRINT_BACKGROUND = 1 << 4; //执行打印时,显示该单元格的Background.
    private static final int PRINT_ZERO = 1 << 5; //值为0时,是否打印单元格的值.
    private static final int NOT_SHOW_AS_DEFAULT = 1 << 6; //置位时不按默认方式显示
    private static final int NOT_SHOW_AS_DOWNLOAD = 1 << 7; //置位时不显示为下载
    private static final int AUTO_SHRINK_TO_FIT_0 = 1 << 8; //缩放以适应行高,该标志与下一标志组合
    private static final int AUTO_SHRINK_TO_FIT_1 = 1 << 9; //缩放以适应列宽,该标志与上一标志组合
    private static final int NOT_SHOW_AS_IMAGE = 1 << 10; //置位时不显示为图片
    private static final int NOT_SHOW_AS_HTML = 1 << 11; //置位时不显示为Html
    
    /**
     * Null means no tooltip and no ToolTipText child on write. A value starting with = is treated
     * as a formula by modColumnRow.
     */
    private String tooltipText = null;
    /**
     * Null means no FileName child is written.
     */
    private String fileName = null;

    // 低12位全部置位
    private short style = 4095;

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    /**
     * 设置自适应模式
     */
    public void setAdjustMode(int adjustMode) {
        if (adjustMode == 3) {
            //ExcelAdjust
            this.style |= AUTO_SHRINK_TO_FIT_0;
            this.style |= AUTO_SHRINK_TO_FIT_1;
        } else if (adjustMode == 2) {
            //AdjustWidth
            this.style &= ~AUTO_SHRINK_TO_FIT_0;
            this.style |= AUTO_SHRINK_TO_FIT_1;
        } else if (adjustMode == 1) {
            //AdjustHeight
            this.style |= AUTO_SHRINK_TO_FIT_0;
            this.style &= ~AUTO_SHRINK_TO_FIT_1;
        } else {
            //AUTO_SHRINK_NONE
            this.style &= ~AUTO_SHRINK_TO_FIT_0;
            this.style &= ~AUTO_SHRINK_TO_FIT_1;
        }

    }

    /**
     * 获取自适应模式
     */
    public int getAdjustMode() {
        // Rebuilds the mode from the two bits, bit 9 adding 2 and bit 8 adding 1; for example,
        // only bit 9 set gives 2. This inverts setAdjustMode for 0 to 3.
        int adjustMode = 0;

        if ((this.style & AUTO_SHRINK_TO_FIT_1) != 0) {
            adjustMode += 2;
        }

        if ((this.style & AUTO_SHRINK_TO_FIT_0) != 0) {
            adjustMode += 1;
        }

        return adjustMode;
    }

    public boolean isPreviewContent() {
        return (this.style & PREVIEW_CONTENT) != 0;
    }

    public void setPreviewContent(boolean previewContent) {
        if (previewContent) {
            this.style |= PREVIEW_CONTENT;
        } else {
            this.style &= ~PREVIEW_CONTENT;
        }
    }

    public boolean isPrintContent() {
        return (this.style & PRINT_CONTENT) != 0;
    }

    public void setPrintContent(boolean printContent) {
        if (printContent) {
            this.style |= PRINT_CONTENT;
        } else {
            this.style &= ~PRINT_CONTENT;
        }
    }

    public boolean isPreviewBackground() {
        return (this.style & PREVIEW_BACKGROUND) != 0;
    }

    public void setPreviewBackground(boolean previewBackground) {
        if (previewBackground) {
            this.style |= PREVIEW_BACKGROUND;
        } else {
            this.style &= ~PREVIEW_BACKGROUND;
        }
    }

    public boolean isPrintBackground() {
        return (this.style & PRINT_BACKGROUND) != 0;
    }

    public void setPrintBackground(boolean printBackground) {
        if (printBackground) {
            this.style |= PRINT_BACKGROUND;
        } else {
            this.style &= ~PRINT_BACKGROUND;
        }
    }

    public boolean isPrintZeroValue() {
        return (this.style & PRINT_ZERO) != 0;
    }

    public void setPrintZeroValue(boolean printZeroValue) {
        if (printZeroValue) {
            this.style |= PRINT_ZERO;
        } else {
            this.style &= ~PRINT_ZERO;
        }
    }

    public boolean isShowAsImage() {
        // True when NOT_SHOW_AS_IMAGE is clear, so the initial word, which has it set, reads as
        // false; the other show-as getters work the same way.
        return (this.style & NOT_SHOW_AS_IMAGE) == 0;
    }

    public void setShowAsImage(boolean showAsImage) {
        if (!showAsImage) {
            this.style |= NOT_SHOW_AS_IMAGE;
        } else {
            this.style &= ~NOT_SHOW_AS_IMAGE;
        }
    }
    
    public boolean isShowAsDefault() {
        return (this.style & NOT_SHOW_AS_DEFAULT) == 0;
    }

    public void setShowAsDefault(boolean showAsDefault) {
        if (!showAsDefault) {
            this.style |= NOT_SHOW_AS_DEFAULT;
        } else {
            this.style &= ~NOT_SHOW_AS_DEFAULT;
        }
    }

    public boolean isShowAsDownload() {
        return (this.style & NOT_SHOW_AS_DOWNLOAD) == 0;
    }

    public void setShowAsDownload(boolean showAsDownload) {
        if (!showAsDownload) {
            this.style |= NOT_SHOW_AS_DOWNLOAD;
        } else {
            this.style &= ~NOT_SHOW_AS_DOWNLOAD;
        }
    }
    
    public boolean isShowAsHTML() {
        return (this.style & NOT_SHOW_AS_HTML) == 0;
    }

    public void setShowAsHTML(boolean showAsHTML) {
        if (!showAsHTML) {
            this.style |= NOT_SHOW_AS_HTML;
        } else {
            this.style &= ~NOT_SHOW_AS_HTML;
        }
    }
    
    /**
     * Cell modes 0 and 1 never fit width. A mode-3 cell under a global mode of 1 or 3 does not fit
     * width either.
     */
    public boolean needFitWidth(int reportGlobalAdjustMode) {
    	int mode = getAdjustMode();
		// A cell mode of 2 fits width; a default cell mode of 3 follows a global mode of 2.
		return mode == 2 || (mode == 3 && reportGlobalAdjustMode == 2);
	}
	
    /**
     * Cell modes 0 and 2 never fit height, and mode 3 with a global mode of 2 or 3 gives false.
     */
    public boolean needFitHeight(int reportGlobalAdjustMode) {
    	int mode = getAdjustMode();
		// A cell mode of 1 fits height; a default cell mode of 3 follows a global mode of 1.
		return mode == 1 || (mode == 3 && reportGlobalAdjustMode == 1);
	}
    
    /**
     * The attribute pass applies legacy fit settings first and explicit ones after, so later
     * attributes win. The child-node pass fills the tooltip and file name.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmpVal = null; //先初始化为null

            // Legacy codes map 0 to mode 3, 1 to mode 1 and 2 to mode 0. Other integers are
            // ignored, and a non-numeric value throws NumberFormatException.
            if ((tmpVal = reader.getAttrAsString("autoAdjustRowHeight", null)) != null) {
                if (Integer.parseInt(tmpVal) == 0) {
                    this.setAdjustMode(3);
                } else if (Integer.parseInt(tmpVal) == 1) {
                    this.setAdjustMode(1);
                } else if (Integer.parseInt(tmpVal) == 2) {
                    this.setAdjustMode(0);
                }
            }
            // Boolean.valueOf treats anything but "true" (any case) as false. autoRowHeight false
            // with trueRowHeight false gives mode 0, and with trueRowHeight absent or true gives
            // 1; autoRowHeight absent or true gives 3. Every branch assigns a mode, so only the
            // adjustmode attribute below can change the outcome.
            if ((tmpVal = reader.getAttrAsString("autoRowHeight", null)) != null
                && (tmpVal == null || !Boolean.valueOf(tmpVal))) {
                if ((tmpVal = reader.getAttrAsString("trueRowHeight", null)) != null
                    && (tmpVal == null || !Boolean.valueOf(tmpVal))) {
                    this.setAdjustMode(0);
                } else {
                    this.setAdjustMode(1);
                }
            } else {
                this.setAdjustMode(3);
            }
            // Applied last among the fit settings; for example, adjustmode="2" yields width-only
            // fitting whatever autoRowHeight says.
            if ((tmpVal = reader.getAttrAsString("adjustmode", null)) != null) {
                this.setAdjustMode(Integer.parseInt(tmpVal));
            }
            if ((tmpVal = reader.getAttrAsString("previewBackground", null)) != null) {
                this.setPreviewBackground(Boolean.valueOf(tmpVal).booleanValue());
            }
            if ((tmpVal = reader.getAttrAsString("showAsDefault", null)) != null) {
                this.setShowAsDefault(Boolean.valueOf(tmpVal).booleanValue());
            }
            if ((tmpVal = reader.getAttrAsString("previewContent", null)) != null) {
                this.setPreviewContent(Boolean.valueOf(tmpVal).booleanValue());
            }
            if ((tmpVal = reader.getAttrAsString("printBackground", null)) != null) {
                this.setPrintBackground(Boolean.valueOf(tmpVal).booleanValue());
            }
            if ((tmpVal = reader.getAttrAsString("showAsDownload", null)) != null) {
                this.setShowAsDownload(Boolean.valueOf(tmpVal).booleanValue());
            }
            if ((tmpVal = reader.getAttrAsString("printContent", null)) != null) {
                this.setPrintContent(Boolean.valueOf(tmpVal).booleanValue());
            }
            if ((tmpVal = reader.getAttrAsString("printZeroValue", null)) != null) {
                this.setPrintZeroValue(Boolean.valueOf(tmpVal).booleanValue());
            }
            if ((tmpVal = reader.getAttrAsString("showAsImage", null)) != null) {
                this.setShowAsImage(Boolean.valueOf(tmpVal).booleanValue());
            }
            if ((tmpVal = reader.getAttrAsString("showAsHTML", null)) != null) {
            	this.setShowAsHTML(Boolean.valueOf(tmpVal).booleanValue());
            }
            // Read after previewContent, so when both are present, visible decides the
            // preview-content bit.
            if ((tmpVal = reader.getAttrAsString("visible", null)) != null) {
                this.setPreviewContent(Boolean.valueOf(tmpVal).booleanValue());
            }
        }
        // Child elements other than ToolTipText and FileName are ignored, and a null element value
        // leaves the current field unchanged.
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("ToolTipText")) {
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.setTooltipText(tmpVal);
                }
            } else if (reader.getTagName().equals("FileName")) {
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.setFileName(tmpVal);
                }
            }
        }
    }

    /**
     * Writes only values that differ from what readXML leaves when the attributes are missing:
     * adjustmode when not 3, the five preview and print flags when false, and the four show-as
     * flags when true. For example, mode 1 with showAsImage on writes adjustmode="1" and
     * showAsImage="true".
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CellGUIAttr");
        if (this.getAdjustMode() != 3) {
            writer.attr("adjustmode", getAdjustMode());
        }
        if (!this.isPreviewBackground()) {
            writer.attr("previewBackground", "false");
        }
        if (!this.isPreviewContent()) {
            writer.attr("previewContent", "false");
        }
        if (!this.isPrintBackground()) {
            writer.attr("printBackground", "false");
        }
        if (!this.isPrintContent()) {
            writer.attr("printContent", "false");
        }
        if (!this.isPrintZeroValue()) {
            writer.attr("printZeroValue", "false");
        }
        if (isShowAsDefault()) {
			writer.attr("showAsDefault", "true");
		}
        if (isShowAsDownload()) {
			writer.attr("showAsDownload", "true");
		}
      if (isShowAsImage()) {
		writer.attr("showAsImage", "true");
		}
      if (isShowAsHTML()) {
  		writer.attr("showAsHTML", "true");
  		}

      // Tooltip and file name go out as child text elements, matching the child-node branch of
      // readXML.
      if (this.getTooltipText() != null) {
            writer.startTAG("ToolTipText").textNode(this.getTooltipText()).end();
        }
        if(this.getFileName() != null) {
            writer.startTAG("FileName").textNode(this.getFileName()).end();
        }
        writer.end();
    }

    /**
     * Compares the whole packed flag word, including the fit mode, plus tooltip and file name
     * through ComparatorUtils. An object of another class is never equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof CellGUIAttr)) {
            return false;
        }
        CellGUIAttr attr = (CellGUIAttr)obj;
        return style == attr.style
                && ComparatorUtils.equals(tooltipText, attr.tooltipText)
                && ComparatorUtils.equals(fileName, attr.fileName);
    }

    /**
     * The flag word is a primitive and both strings are immutable, so the field copy from
     * super.clone gives a copy whose setters leave the source unchanged.
     */
    public Object clone() throws CloneNotSupportedException {
        CellGUIAttr newCellGUIAttr = (CellGUIAttr)super.clone();
        return newCellGUIAttr;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Only a non-empty tooltip starting with = is rewritten. The whole text, including the =, goes
     * to mod_fm_statement, and the result gets an = prefix; plain-text tooltips stay as they are.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        if (StringUtils.isNotEmpty(this.tooltipText)
            && this.tooltipText.startsWith("=")
        ) {
            this.setTooltipText("=" + mod.mod_fm_statement(this.tooltipText));
        }
    }
    
    
}
