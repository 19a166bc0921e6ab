/*
 * Writes a paged report to an RTF stream as Word tables, one table per page chain, with a page
 * break between chains. For each chain, export sizes a table from all its pages' clipped grids and
 * applies the first page's paper setting. adujstTableHeight then fills the rows page by page, sets
 * their heights and removes rows and columns of zero size. Errors are logged, and the document is
 * closed afterwards.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.io.core.ExporterUtils;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Row;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.OutputStream;

/**
 * 把单元格导出为word表格
 */
public class WordTableExporter extends WordExporter {

    /**
     * Multiplier applied to a row's truncated height at resolution 72 before it is set on the RTF
     * row; for example, 20 becomes 260.
     */
    private static final int CAL_TABLE_ROW_HEIGHT_ARG = 13;//这个参数是转换行高时的参数

    /**
     * @param out
     * @param pageSet
     * @see com.fr.io.exporter.WordExporter#export(java.io.OutputStream, com.fr.page.PageSetProvider)
     */
    @Override
    public void export(OutputStream out, PageSetProvider pageSet) {
        Document document = new Document();
        RtfWriter2.getInstance(document, out);
        document.open();   
        
        // A page set that is not a chain provider leaves this list empty, so the loop never runs
        // and an empty document is written.
        IntList pageChainList = new IntList();
		if (pageSet instanceof PageSetChainProvider) {
			pageChainList = ((PageSetChainProvider) pageSet).getChainPageInfo();
		}
		try {
			int len = pageChainList.size();
			for (int i=0; i<len; i++) {
				if (i != 0) {
					document.newPage();
				}
				
				int cols = 0, rows = 0;
				int startPageIndex = pageChainList.get(i);
				// A chain runs from its own start to one before the next chain's start, and the
				// last chain runs to the final page. For example, starts 0, 3 and 5 in seven pages
				// give pages 0-2, 3-4 and 5-6.
				int endPageIndex = i == len-1 ? pageSet.size()-1 : pageChainList.get(i+1) - 1;
				
				for (int j=startPageIndex; j<endPageIndex+1; j++) {
					ReportPageProvider reportPage = pageSet.getPage(j);
					ClippedPageProvider clipped = ExporterUtils.support(reportPage);
					if (clipped == null) {
						// A page that cannot be clipped ends the whole export at once; the
						// document is closed here because the close below is skipped when this
						// returns from inside the try.
						document.close();
						return;
					}
					cols = Math.max(cols, clipped.getColumnCount());
					rows += clipped.getRowCount();
				}
				
				ReportPageProvider first_reportPage = pageSet.getPage(startPageIndex);
				ClippedPageProvider first_clipped = ExporterUtils.support(first_reportPage);
				
	            // 初始化页面设置
	            initPaperSetting(first_reportPage, document, startPageIndex);
				Table table = new Table(Math.max(1, cols), Math.max(1, rows));
				initTable(table, first_reportPage, cols, first_clipped, document);
				adujstTableHeight(startPageIndex, endPageIndex, pageSet, table);
	            document.add(table);
	            
			}
		} catch (Exception e) {
			e.printStackTrace();
			FRContext.getLogger().error(e.getMessage());
		}
		
        if (document != null) {
            document.close();
        }
    }
    
    private void adujstTableHeight(int startPageIndex, int endPageIndex, PageSetProvider pageSet, Table table) {
    	// last_row carries the row position returned by addToTable across pages, and temp_page_row
    	// is the table row where the current page's rows begin.
    	int last_row = 0, temp_page_row = 0;
    	IntList hiddenColumn = new IntList();
    	for (int index=startPageIndex; index<endPageIndex+1; index++) {
    		ReportPageProvider reportPage = pageSet.getPage(index);
    		ClippedPageProvider clipped = ExporterUtils.support(reportPage);
    		if (clipped == null) {
    			return;
    		}
    		last_row = addToTable(clipped, table, last_row, temp_page_row);
    		int row_count = clipped.getRowCount();
    		//在每页的最后调整行高，只调整这一页
            for (int j = row_count - 1; j >= 0; j--) {
            	Row row = table.getRow(j + temp_page_row);
                float rowheight = clipped.getRowHeight(j).toPixI(72);
                // The cast applies to rowheight alone, so the fraction is dropped before scaling;
                // for example, 20.7 becomes 20 and then 260.
                row.setHeight((int) rowheight * CAL_TABLE_ROW_HEIGHT_ARG);
            }
    		
    		//删除这一页中隐藏的行
            int total_del_row = 0;
    		// Going bottom-up keeps the indices of rows not yet checked valid after each deleteRow
    		// shifts the rows below it.
    		for (int j = row_count - 1; j >= 0; j--) {
    			if (clipped.getRowHeight(j).equal_zero()) {
    				table.deleteRow(j + temp_page_row);
    				// Only deleted rows above last_row move it, so only those are counted.
    				if (j + temp_page_row < last_row) {//如果这行是最底下的一行的话，就不用处理了
    					total_del_row ++;
    				}
    			}
    		}
    		last_row -= total_del_row;
    		
    		//如果宽度有0的列，应当删除
    		if (index == startPageIndex) {//只按第一页记录一次
    			for (int h=clipped.getColumnCount()-1; h>=0; h--) {
    				if (clipped.getColumnWidth(h).equal_zero()) {
    					hiddenColumn.add(h);
    				}
    			}
    		}
    		temp_page_row = last_row;
    	}
    	
    	//记录下来的隐藏列放到最后删除
    	int length = hiddenColumn.size();
    	// Column indices were recorded from highest to lowest, so each deletion leaves the lower
    	// indices still queued unchanged; for example, hidden columns 1 and 4 are removed as 4 and
    	// then 1. A failed deletion is logged, and the others still run.
    	for (int j=0; j<length; j++) {
    		try {
				table.deleteColumn(hiddenColumn.get(j));
			} catch (BadElementException e) {
				FRContext.getLogger().error(e.getMessage());
			}
    	}
    }
}
