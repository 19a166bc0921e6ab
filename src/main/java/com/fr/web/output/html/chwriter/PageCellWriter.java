package com.fr.web.output.html.chwriter;

import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a page of a paged report. With tdHeavy each td also carries its cell's
 * place (its id) and tooltip, which the web client otherwise adds itself.
 */
public class PageCellWriter extends CellHtmlWriter {

    private boolean tdHeavy;

    public PageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean tdHeavy) {
        super(repo, reportIndex, reportSettings);
        this.tdHeavy = tdHeavy;
    }

    public Tag createTDTag(HtmlWriteCellBox box) {
        Tag td = super.createTDTag(box);
        if (tdHeavy) {
            CellElement cell = box.getCell();
            // The id is the cell's ColumnRow text, a dash and the report index. Cells at the same
            // place in different reports of one page so get different ids.
            td.ids(ColumnRow.valueOf(cell.getColumn(), cell.getRow()) + "-" + reportIndex);
            // A cell without a tooltip gets no title attribute.
            if (cellGUIAttr.getTooltipText() != null) {
                td.attr("title", CodeUtils.htmlEncode(cellGUIAttr.getTooltipText()));
            }
        }
        return td;
    }
}
