/*
 * Renders cells for offline paged writing. It overrides the per-cell widget JSON config and turns
 * painter values into images sized to the cell. Column widths and row heights are read once from
 * the report at construction and used for that sizing. processWidget first lets the parent write
 * the widget config and flags, then adds fixCell and fixCount attributes for append-row buttons
 * and fixCell for delete-row buttons.
 */
package com.fr.write.web.chwriter;

import com.fr.base.DynamicUnitList;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 离线分页填报专用的单元格渲染器
 */
public class WriteOfflineCellWriter extends WriteCellWriter {
	
	private DynamicUnitList columnWidthList;
	private DynamicUnitList rowHeightList;
	

	public WriteOfflineCellWriter(Repository repo, int reportIndex, CalculatableReport model4Export) {
		super(repo, reportIndex, model4Export);
		// Casts the model to ECReport, so passing any other CalculatableReport fails here with a
		// ClassCastException.
		this.columnWidthList = ReportHelper.getColumnWidthList((ECReport)model4Export);
		this.rowHeightList = ReportHelper.getRowHeightList((ECReport)model4Export);
	}

	
    protected void processWidget(WebReportCase reportCase, CellElement ce, Widget wi, Object v, ColumnRow position, Calculator c) {
    	super.processWidget(reportCase, ce, wi, v, position, c);
        if (wi instanceof AppendRowButton){
        	resTag.attr("fixCell", ((AppendRowButton) wi).getFixCell() + "");
        	resTag.attr("fixCount", ((AppendRowButton) wi).getCount() + "");
        	
        } else if (wi instanceof DeleteRowButton){
        	resTag.attr("fixCell", ((DeleteRowButton) wi).getFixCell() + "");
        }		
	}
    
    protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object wi_value,
            ColumnRow location, CellElement ce, int reportIndex, String calculateAttributeStyle, Calculator c) throws JSONException {
        // Only non-null, non-Timestamp values of a DateEditor are touched. A Date is formatted
        // with DATEFORMAT1, and if formatting throws, its toString is used. Any other non-blank
        // value is left as is, and a blank value is replaced by its toString.
        if(widget instanceof DateEditor && wi_value != null && !(wi_value instanceof Timestamp)) {
            String dateString = wi_value.toString();
            if(StringUtils.isNotBlank(dateString)) {
                // Date 值统一按 DateUtils.DATEFORMAT1 格式化
                try {
                    if (wi_value instanceof Date){
                        wi_value  = DateUtils.DATEFORMAT1.format((Date)wi_value);
                    }
                	
                	
                } catch (Throwable e){
                    //conversion error, it not matter, use the value.toString()
                    wi_value = dateString;
                }
            } else {
            	wi_value = dateString;
            }
        }
        JSONObject editorO = widget.createJSONConfig(repo, c);
        
        // The value is converted with the repository's calculator, not with the c passed in; c is
        // used for the widget config and the items.
        editorO.put("value", widget.value2Config(wi_value, repo.getCalculator()));
        
    	// Items are added before the session, location and report index keys. A failure while
    	// loading them only leaves items out.
    	createItems(widget, editorO, c);
        
        editorO.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
        // The location is rebuilt from its column and row alone.
        editorO.put("location", ColumnRow.valueOf(location.getColumn(), location.getRow()));
        editorO.put("reportIndex", reportIndex);
        
        // A dependence map is added only when non-null. The parent's processWidget then checks
        // this key to set its dependence flag.
        if (widget instanceof WidgetDependProvider) {
    		Map map = ((WidgetDependProvider)widget).getDependenceMap();
    		if (map != null){
    			editorO.put("dependenceMap", map);
    		}
    	}
        
        // The attachment flag is set only for multi-file editors whose value is an FArray,
        // Attachment or Image. The parent turns it into the hasAttachment attribute.
        if (widget instanceof MultiFileEditor && 
        		(wi_value instanceof FArray || wi_value instanceof Attachment || wi_value instanceof Image)) {
        	editorO.put("attachment", true);
        }
        
        Style style = ce.getStyle();
        // The font size comes from the cell style, so a cell whose style has no FR font would fail
        // here.
        editorO.put("fontSize", style.getFRFont().getSize());
        
        // widgetUrl is always sent as an empty string from this writer.
        editorO.put("widgetUrl", "");

        return editorO;
    }

    /**
     * 增加items
     * @param widget
     * @param editorO
     * @param c 计算器
     */
    private void createItems(Widget widget, JSONObject editorO, Calculator c) {
        SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(repo);
        HttpServletRequest req = repo.getHttpServletRequest();
        // The session's table data source is set on the calculator for every widget, before the
        // FieldEditor check, so it stays on c after this call.
        c.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
        if(widget instanceof FieldEditor) {
            try {
                Object items;

                // Tree editors load their tree data directly, and other field editors build JSON
                // data. Any exception is swallowed, leaving the items key absent.
                if(widget instanceof TreeEditor) {
                    items = ((TreeEditor) widget).loadDirectTreeData(sessionIDInfor, c, req);
                } else {
                    items = ((FieldEditor) widget).createJSONData(sessionIDInfor, c, req);
                }

                editorO.put("items", items);
            } catch (Exception e) {
                //do nothing
            }
        }
    }
    
	/**
	 * 处理渲染为IMG单元格时，我们会去生成那个图片
	 * 
	 * @param ce
	 *            当前Cell
	 * @return 进行相应处理后返回对象
	 */
	@Override
    protected Object unwrapLobs(CellElement ce, Object ob) {
		Style style = ce.getStyle();
		Object value = super.unwrapLobs(ce, ob);
		
		if(value instanceof Painter){
			// Pixel size is taken at 96 DPI over the range from the cell's start to start plus
			// span. For example, column 2 with column span 2 uses the range 2 to 4.
			int width = columnWidthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(96);
			int height = rowHeightList.getRangeValue(ce.getRow(), ce.getRow()+ce.getRowSpan()).toPixI(96);

			BufferedImage bufImage = CoreGraphHelper.createBufferedImage(width, height,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = bufImage.createGraphics();
			// 按单元格的大小绘制图片
			((Painter)value).paint(g2d, width, height, 96, style);

    		g2d.dispose();
    		// Only painter values are replaced by the rendered image; any other value from the
    		// parent's unwrapLobs is returned unchanged.
    		value = bufImage; 
		}
		
		return value;
	}
	

}
