/*
 * Renders write-report cells as HTML table cells and adds write-specific attributes to the shared
 * resTag. Deleted cells get the del class and are hidden, which also suppresses their background.
 * In preview mode, cells with a present show their formatted value. processWidget serializes the
 * cell's widget to JSON, stores it as an editor or widget attribute, then flags dependence,
 * watermark and attachment keys. processOtherAttributes adds a position attribute built from the
 * cell's HTML IDs.
 */
package com.fr.write.web.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.present.Present;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.EditableCellWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

public class WriteCellWriter extends EditableCellWriter {

	/**
	 * 构造函数
	 * @param repo
	 * @param reportIndex
	 * @param dsReport
	 */
    public WriteCellWriter(Repository repo, int reportIndex, CalculatableReport dsReport) {
		super(repo, reportIndex, dsReport);
	}

	public WriteCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSetting, CalculatableReport dsReport) {
		
		super(repo, reportIndex, reportSetting, dsReport);
		
	}
	

	/**
	 * Joins each ColumnRow with the report index, separating entries with '-'. For example,
	 * positions p and q in report 0 give p-0-q-0. An empty array yields an empty string.
	 */
	private static String generateTdPositionAttr(ColumnRow[] crs, int reportIndex){
		StringBuffer stringBuffer = new StringBuffer();
		
		for(int i=0; i<crs.length; i++){
			if (i > 0){
				stringBuffer.append('-');
			}
			stringBuffer.append(crs[i]+"-"+reportIndex);
		}
		
		return stringBuffer.toString();
	}


	protected boolean isVisible(HtmlWriteCellBox box) {
		WriteCellElement wce = (WriteCellElement)box.getCell();
		
		if (wce.isDel()){
			// The del class goes onto the tag before returning false, so the hidden cell is still
			// marked.
			resTag.cls("del");
			return false;
		}
		
		return super.isVisible(box);
	}
	

	/**
	 * 判断指定单元格是否要渲染对应的背景信息
	 * 
	 * @param box x-template格子
	 * @return 如需要绑定的背景信息，则返回true
	 */
	protected boolean shouldDrawBackground(HtmlWriteCellBox box){
		return isVisible(box);
	}
	
	protected Object getDisplayValue(CellElement cell, Object value) {
		// Applies only when preview content is enabled and a present is set; otherwise the
		// parent's display logic decides.
		if (this.cellGUIAttr.isPreviewContent() && ((WriteCellElement) cell).getPresent() != null) {
			return ((WriteCellElement) cell).getShowValue();
		}
		return super.getDisplayValue(cell, value);
	}
	
	/**
	 * 获取单元格上设置的控件
	 * @param cellBox
	 * @return 返回可用于显示窗口部件的Widget对象
	 */
	protected Widget getWidgetOfCell(CellElement cellBox) {
		return ((WriteCellElement) cellBox).getWidget();
	}

    protected void processWidget(WebReportCase reportCase, CellElement cell, Widget wi, Object v, ColumnRow position, Calculator c) {

		// Size attributes come from the current cell dimensions, and horizontal padding is cleared
		// before the config is built.
		resTag.attr("widgetWidth", cellWidth + "");
		resTag.attr("widgetHeight", cellHeight + "");
		resTag.css("padding-left", "0").css("padding-right", "0");

		try {

			JSONObject jo = widget2ConfigWithJSONStyle(wi, v, position,
					(WriteCellElement) cell, reportIndex, null, c);
			String config = jo.toString();

			// The JSON config was already built from the NameWidget itself. Only the editor check
			// below uses the widget registered under its name.
			if (wi instanceof NameWidget) {
				wi = WidgetManager.getInstance().getWidgetConfig(((NameWidget) wi).getName()).toWidget();
			}

			// Editors go into the editor attribute and may mark the first selected cell; other
			// widgets go into the widget attribute.
			if (wi.isEditor()) {
				resTag.attr("editor", config);
				reportCase.setFirstSelectedFlag(resTag);

			} else {
				resTag.attr("widget", config);
			}

			addHasAttr(jo);
		} catch (JSONException e) {
			// On a JSON failure the error is logged, and the tag keeps only the size and padding
			// set above.
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
    
    private void addHasAttr(JSONObject jo) {
    	// Either dependence key sets the same flag. The keys present depend on what
    	// widget2ConfigWithJSONStyle put into the config.
    	if (jo.has("dependenceMap") || jo.has("dependence")) {
            resTag.attr("hasDependece", "true");
        }

        if (jo.has("watermark")) {
            resTag.attr("hasWatermark", "true");
        }

        if (jo.has("attachment")) {
            resTag.attr("hasAttachment", "true");
        }
	}


	protected void processOtherAttributes(HtmlWriteCellBox box){
		super.processOtherAttributes(box);
		
		WriteCellElement wce = (WriteCellElement)box.getCell();

		ColumnRow[] columnRows = box.getHtmlID();
		if(columnRows != null) {
			// The position attribute is added only when the box has HTML IDs.
			resTag.attr("position", generateTdPositionAttr(columnRows, this.reportIndex));
		}
		
		Present present = wce.getPresent();
		if(present != null){
			resTag.cls("presentable");
		}
	}
	
	/**
	 * 判断是否应该跳过内部元素
	 * 单元格有控件且该控件不是编辑器时跳过
	 * 
	 * @return 如果跳过，则返回true
	 */
	public boolean skipValueWrapper(CellElement ce) {
		// Returns true only for a cell whose widget exists and is not an editor; cells without a
		// widget never skip.
		return getWidgetOfCell(ce) != null
					&& !getWidgetOfCell(ce).isEditor();
	}

	/**
	 * 单元格高度减去上下边框宽度的一半
	 * 
	 * @param box
	 *            单元格
	 * @return 内部元素的高度
	 */
	public int getHeightOfValueWrapper(CellElement box) {
		// Subtracts half the summed top and bottom border widths, with the +1 rounding up under
		// integer division. For example, height 30 with borders 1 and 2 gives 30 - (1+2+1)/2 = 28.
		return cellHeight - (BaseUtils.getBorderWidth(box.getStyle().getBorderTop()) + 
						     BaseUtils.getBorderWidth(box.getStyle().getBorderBottom()) + 1) / 2;
	}
}
