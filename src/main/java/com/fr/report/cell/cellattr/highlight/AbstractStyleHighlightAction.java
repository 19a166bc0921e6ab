/*
 * Applies a subclass-supplied style change (modStyle) to the current cell, or to every cell in
 * that cell's row or column, depending on the scope field. The cell grid comes from the
 * Calculator: normally its ElementCase attribute, but when the "isLayerTypeReport" attribute is
 * set and the Report attribute is a PageRWorkSheet, that sheet is used instead. The scope is saved
 * as a "Scope" child tag, written only when it is not 0.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

public abstract class AbstractStyleHighlightAction extends AbstractHighlightAction {

    // 0: 仅当前单元格, 1: 当前行, 2: 当前列
    private int scope = 0;

    public AbstractStyleHighlightAction(){

    }

    public AbstractStyleHighlightAction(int scope){
        this.scope = scope;
    }

    public int getScope(){
        return scope;
    }

    public void setScope(int scope){
        this.scope = scope;
    }

    /**
     * A null cell does nothing; otherwise the grid is resolved first, because the row and column
     * scopes need it while the default scope does not.
     */
    public void action(CellElement currentCellElement, Calculator calculator) {
        if(currentCellElement == null) return;

        ElementCase currentReport = (ElementCase)calculator.getAttribute(ElementCase.class);
        PageRWorkSheet workSheet = null;
        // When the layer flag is present and the report is a PageRWorkSheet, the sheet takes
        // precedence over the ElementCase for both row and column lookups.
        if(calculator.getAttribute("isLayerTypeReport") != null ){
            Report report = (Report)calculator.getAttribute(Report.class);
            if(report instanceof PageRWorkSheet){
                workSheet = (PageRWorkSheet)report;
            }
        }
        switch (scope){
            default:
                __mod(currentCellElement); return;
            case 1:
                // With neither grid available, row and column scopes change nothing, not even the
                // current cell.
                if(currentReport == null && workSheet == null){
                    return;
                }
                int row = currentCellElement.getRow();
                Iterator cerow;
                if(workSheet==null){
                    cerow = currentReport.getRow(row);
                }else{
                    cerow = workSheet.getRow(row);
                }
                // Each element the iterator yields is cast to CellElement and restyled; null
                // elements are skipped inside __mod.
                while (cerow.hasNext()){
                    __mod((CellElement)cerow.next());
                }
                return;
            case 2:
                if(currentReport == null && workSheet == null){
                    return;
                }
                int col = currentCellElement.getColumn();
                Iterator cecol;
                if(workSheet==null){
                    cecol = currentReport.getColumn(col);
                }else{
                    cecol = workSheet.getColumn(col);
                }
                while (cecol.hasNext()){
                    __mod((CellElement)cecol.next());
                }
                return;
        }

    }

    /**
     * Replaces the cell's style with whatever modStyle returns for its current style.
     */
    private void __mod(CellElement ce){
        if(ce == null) return;

        Style style = ce.getStyle();
        ce.setStyle(modStyle(ce.getStyle()));
    }

    /**
     * Given the cell's current style, returns the style to set on it; each subclass decides the
     * change.
     */
    protected abstract Style modStyle(Style style);

    /**
     * Two actions are equal only when the superclass comparison passes and their scopes match.
     */
    public boolean equals(Object obj) {
        return obj instanceof AbstractStyleHighlightAction && super.equals(obj) && scope == ((AbstractStyleHighlightAction)obj).scope;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            // A "Scope" tag without a "val" attribute sets scope to 0; without the tag, the
            // current scope is kept.
            if ("Scope".equals(name)) {
                setScope(reader.getAttrAsInt("val", 0));
            }
        }
    }
    public void writeXML(XMLPrintWriter writer) {
        // Skipping the default 0 keeps the XML short, and on reading, a missing tag leaves the
        // field at its initial 0.
        if(getScope()!= 0) {
            writer.startTAG("Scope").attr("val", getScope()).end();
        }
    }
}
