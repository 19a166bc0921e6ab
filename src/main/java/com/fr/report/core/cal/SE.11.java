package com.fr.report.core.cal;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.performance.PerformanceManager;
import com.fr.report.ReportHelper;
import com.fr.report.cell.Cell;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.core.sheet.SheetSequenceExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SE extends SheetExecuter {

	private TemplateReport tplReport;
	private TemplateElementCase elementCase;
	private SheetSequenceExecuter ssExecuter;

	private static final Object PE_CC_LIST;

	private ExTool ex_tool = new ExToolExecutor(this);

	/**
	 * Expanded cells are held in a grid indexed [row][column]. oi_rows and oi_columns map each
	 * result row and column to its template index.
	 */
	public final class Box2DCase implements CellCase {
		/**
		 * 要排除的行列，x代表行，y代表列.对应于实际报表的坐标.
		 */
		int[] oi_rows, oi_columns;

		private BoxCE[][] boxs2D;

		private List args4Chart = new ArrayList(); // 统一做chart的时候是需要知道chart在哪个sheet哪个位置

		private void dealChartList() { // 统一做chart的时候是需要知道chart在哪个sheet哪个位置
			// Without a sequence executor, charts are recorded against sheet index 0.
			int sheetIndex = ssExecuter == null ? 0 : ssExecuter.getCurrentSheetIndex();
			String ecName = getECName();
			List relatedWidget = new ArrayList();
			for (int i = 0; i < args4Chart.size(); i++) {
				Map map = (Map) args4Chart.get(i);
				BoxCE box = (BoxCE) map.get("box");
				Object elem = map.get("element");
				// Each queued entry must carry Integer width and height. A missing value throws.
				int width = ((Integer) map.get("width")).intValue();
				int height = ((Integer) map.get("height")).intValue();
				if (elem instanceof BoxCE) {
					dealChartBoxce(elem, sheetIndex, ecName, box, width, height, relatedWidget);
				} else if (elem instanceof FloatElement) {
					dealChartFloatElement(elem, sheetIndex, ecName, box, width, height, relatedWidget);
				}
			}
			// Widgets are flagged only after every queued chart has added its related names.
			for (int ri = 0; ri < boxs2D.length; ri++) {
				BoxCE[] box1d = boxs2D[ri];
				for (int ci = 0; ci < box1d.length; ci++) {
					// A box that spans several slots sits in each of them, so it is handled once,
					// at the slot matching its own row and column. Empty slots are skipped.
					if (box1d[ci] == null || box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
						continue;
					}
					dealChartWidgetAttrElem(box1d[ci], relatedWidget);
				}
			}
			// The queue is emptied so the next block or sheet does not draw these charts again.
			args4Chart.clear();

		}

		private void dealChartWidgetAttrElem(BoxCE cur_ce, List relatedWidget) {
			if (!(cur_ce instanceof WidgetAttrElem)) {
				return;
			}
			Widget widget = ((WidgetAttrElem) cur_ce).getWidget();
			if (widget != null && widget.getWidgetName() != null
					&& (relatedWidget.contains("$" + widget.getWidgetName().toLowerCase()) || relatedWidget.contains("$" + widget.getWidgetName().toUpperCase()))) {
				widget.setChartRelated(true);
			}
		}

		private ResultECBlock dealWithBlock(ResultECBlock res_block, PolyECBlock original_block, Actor actor) {
			res_block.setCellCase(this);
			NameSpace tool4ExecutedNS = expandElement(res_block, elementCase, actor);
			calculator.setAttribute(ElementCase.class, res_block);
			calculator.setAttribute(Report.class, tplReport);
			calculator.setAttribute(TableDataSource.class, tplReport.getBook());
			dealWithHeaderFooter(tplReport, true); // 比较特殊，传递的是TemplateReport

			shrinktofit_postfix_if_not_cloned(res_block, actor);
			dealWithFloatElement(res_block, ReportHelper.createRowHeightList(original_block), ReportHelper.createColumnWidthList(original_block));
			dealWithChartCollection(res_block);
			dealChartList();
			// hyperlink
			SEAssist.preprocessorFloatElementHyperlink(res_block, calculator);

			// Sizes are recalculated before the mapping because float end positions are measured
			// on the result case.
			res_block.recalculateCellCase();

			int[][] oiR_and_oiC = get_oi_rows_columns_with_float(res_block);

			// The namespace pushed in expandElement stays active through header/footer, present,
			// hyperlink and mapping work, and is removed only here.
			calculator.removeNameSpace(tool4ExecutedNS);

			res_block.setRowMappingArray(oiR_and_oiC[0]);
			res_block.setColumnMappingArray(oiR_and_oiC[1]);
			return res_block;
		}// end dealWithBlock

		public AbstractResECWorkSheet dealWithReport(AbstractResECWorkSheet res_ec_report, WorkSheet original_ws, Actor actor, boolean isExcelImport) {
			res_ec_report.setCellCase(this);
			NameSpace tool4ExecutedNS = expandElement(res_ec_report, elementCase, actor);
			calculator.setAttribute(ElementCase.class, res_ec_report);
			calculator.setAttribute(Report.class, res_ec_report);
			calculator.setAttribute(TableDataSource.class, original_ws.getTableDataSource());
			dealWithHeaderFooter(res_ec_report, false); // 比较特殊，传递的是当前报表

			shrinktofit_postfix_if_not_cloned(res_ec_report, actor, isExcelImport);
			setReportpageAttr(res_ec_report);
			dealWithFloatElement(res_ec_report, ReportHelper.createRowHeightList(original_ws), ReportHelper.createColumnWidthList(original_ws));
			dealWithChartCollection(res_ec_report);
			dealChartList();

			SEAssist.preprocessorFloatElementHyperlink(res_ec_report, calculator);

			if (res_ec_report instanceof PageRWorkSheet) {
				TemplateReport tpl = original_ws.getTemplateReport();
				if (tpl instanceof WorkSheet) {
					WorkSheet sheet = original_ws;
					// Direction 2 skips the column break; a missing sheet attribute skips it too.
					if (sheet.getWorkSheetAttr() != null && sheet.getWorkSheetAttr().getDirection() != 2) {
						res_ec_report = makeColumnBreak((PageRWorkSheet) res_ec_report, sheet.getWorkSheetAttr());
					}
				}
			}
			res_ec_report.recalculateCellCase();

			int[][] oiR_and_oiC = get_oi_rows_columns_with_float(res_ec_report);

			calculator.removeNameSpace(tool4ExecutedNS);

			res_ec_report.setRowMappingArray(oiR_and_oiC[0]);
			res_ec_report.setColumnMappingArray(oiR_and_oiC[1]);
			return res_ec_report;
		}// end dealWithReport

		public AbstractResECWorkSheet dealWithReport4FormElementCase(AbstractResECWorkSheet res_ec_report, FormElementCase original_ws, Actor actor) {
			res_ec_report.setCellCase(this);
			NameSpace tool4ExecutedNS = expandElement(res_ec_report, elementCase, actor);
			calculator.setAttribute(ElementCase.class, res_ec_report);
			calculator.setAttribute(Report.class, res_ec_report);
			calculator.setAttribute(TableDataSource.class, original_ws.getTableDataSource());

			shrinktofit_postfix_if_not_cloned(res_ec_report, actor, false);
			setReportpageAttr(res_ec_report);
			dealWithChartCollection(res_ec_report);
			dealChartList();

			SEAssist.preprocessorFloatElementHyperlink(res_ec_report, calculator);

			// For a form element case, a column break is always applied, and the result must be a
			// PageRWorkSheet.
			res_ec_report = makeColumnBreak((PageRWorkSheet) res_ec_report, ((FormElementCase) elementCase).getWorkSheetAttr());
			res_ec_report.recalculateCellCase();

			int[][] oiR_and_oiC = get_oi_rows_columns_with_float(res_ec_report);

			calculator.removeNameSpace(tool4ExecutedNS);

			res_ec_report.setRowMappingArray(oiR_and_oiC[0]);
			res_ec_report.setColumnMappingArray(oiR_and_oiC[1]);
			return res_ec_report;
		}// end dealWithReport4FormElementCase

		/**
		 * 将cellElement transform，执行公式，此时不做shrinkToFit工作
		 */
		private NameSpace expandElement(ResultElementCase res_report, ElementCase original_ws, Actor actor) {

			// 注册ExTool并压入执行用的命名空间
			calculator.setAttribute(ExTool.TAG, ex_tool);
			// The namespace is pushed here, and the caller must remove it using the returned
			// reference.
			NameSpace tool4ExecutedNS = new Tool4ExecutedNameSpace(SE.this);
			calculator.pushNameSpace(tool4ExecutedNS);

			for (int ri = 0; ri < boxs2D.length; ri++) {
				BoxCE[] box1d = boxs2D[ri];
				for (int ci = 0; ci < box1d.length; ci++) {
					if (box1d[ci] == null || box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
						continue;
					}
					box2CellElement(box1d[ci], actor);
				}
			}

			Iterator oriFlotIt = res_report.floatIterator();
			while (oriFlotIt.hasNext()) {
				FloatElement flotEl = (FloatElement) oriFlotIt.next();
				Object fv = flotEl.getValue();

				if (fv instanceof BaseChartCollection) {
					// Chart floats are queued with their size in pixels at 96 DPI. No box is
					// attached to them.
					add2ChartList(null, flotEl, flotEl.getWidth().toPixI(96), flotEl.getHeight().toPixI(96));
				} else if (fv instanceof Formula) {
					try {
						// The first character of the formula content is dropped before evaluation.
						// If evaluation fails, the error is logged and the float keeps its
						// formula.
						Object result = calculator.evalValue(((Formula) fv).getContent().substring(1));
						flotEl.setValue(result);
					} catch (UtilEvalError e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}

			// Result row i takes the height of template row oi_rows[i]. Rows past the mapping keep
			// their current height.
			int len = oi_rows.length;
			for (int i = 0; i < len; i++) {
				res_report.setRowHeight(i, original_ws.getRowHeight(oi_rows[i]));
			}

			int len1 = oi_columns.length;
			for (int i = 0; i < len1; i++) {
				res_report.setColumnWidth(i, original_ws.getColumnWidth(oi_columns[i]));
			}
			return tool4ExecutedNS;
		}

		/**
		 * 处理浮动元素，修正其左上角位置
		 */
		private void dealWithFloatElement(ResultElementCase res_report, DynamicUnitList before_ex_row, DynamicUnitList before_ex_column) {
			DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(res_report);
			DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(res_report);
			Iterator oriFlotIt = res_report.floatIterator();

			while (oriFlotIt.hasNext()) {
				FloatElement flotEl = (FloatElement) oriFlotIt.next();

				setFloatElmentLeftTopDistance(columnWidthList, rowHeightList, flotEl, before_ex_row, before_ex_column);

			}
		}

		/**
		 * 更新冻结行列的位置
		 */
		private void setReportpageAttr(ResultElementCase res_report) {
			ColumnRow oldColumRow = res_report.getReportPageAttr().getFreezeColumnRow();
			if (oldColumRow == null) {
				return;
			}
			int newRow = fresh_row_index(oldColumRow.row, true);
			int newColumn = fresh_column_index(oldColumRow.column, true);
			res_report.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(newColumn, newRow));
		}

		/**
		 * 设置浮动对象的leftDistance和topDistance
		 */
		private void setFloatElmentLeftTopDistance(DynamicUnitList columnWidthList, DynamicUnitList rowHeightList, FloatElement flotEl, DynamicUnitList before_ex_row, DynamicUnitList before_ex_column) {

			// The start cell is found from the sizes before expansion, so it refers to template
			// rows and columns.
			Point ori_pos = ReportHelper.calculateStartColumnAndRowOfFloatElement(before_ex_column, before_ex_row, flotEl);// 原始坐标

			int fromColumn = ori_pos.x;
			int fromRow = ori_pos.y;
			int toColumn = fresh_column_index(ori_pos.x, true);
			int toRow = fresh_row_index(ori_pos.y, true);

			// 行差值
			long diff_row = rowHeightList.getRangeValue(0, toRow).toFU() - before_ex_row.getRangeValue(0, fromRow).toFU();
			// 列差值
			long diff_column = columnWidthList.getRangeValue(0, toColumn).toFU() - before_ex_column.getRangeValue(0, fromColumn).toFU();

			// leftDistance 修正
			FU leftDistance = FU.getInstance(flotEl.getLeftDistance().toFU() + diff_column);
			flotEl.setLeftDistance(leftDistance);

			// topDistance 修正
			FU topDistance = FU.getInstance(flotEl.getTopDistance().toFU() + diff_row);
			flotEl.setTopDistance(topDistance);
		}

		/**
		 * The public entry never runs as Excel import.
		 */
		public void shrinktofit_postfix_if_not_cloned(ElementCase res_report, Actor actor) {
			shrinktofit_postfix_if_not_cloned(res_report, actor, false);
		}

		private void shrinktofit_postfix_if_not_cloned(ElementCase res_report, Actor actor, boolean isExcelImport) {
			// The list must already be stored under PE_CC_LIST. If it is null, adding the first
			// cell throws.
			LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(SE.PE_CC_LIST);
			// shrinkToFit标志位
			int report_shrink_mode = ReportUtils.getReportSettings(tplReport).getShrinkToFitMode();

			int len = boxs2D.length;
			// First pass: highlight and hyperlink work runs for every cell before the second pass
			// presents or shrinks any cell.
			for (int ri = 0; ri < len; ri++) {
				BoxCE[] box1d = boxs2D[ri];
				int box1d_len = box1d.length;
				for (int ci = 0; ci < box1d_len; ci++) {
					if (box1d[ci] == null || box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
						continue;
					}
					BoxCE cur_ce = box1d[ci];
					// The calculator position is moved to the cell for evaluation and put back
					// afterwards for the caller.
					ColumnRow oldColumnRow = calculator.getCurrentColumnRow();
					calculator.setCurrentColumnRow(cur_ce.getColumnRowFrom());
					dealWithHyperlink(cur_ce, pe_cc_list, actor);
					calculator.setCurrentColumnRow(oldColumnRow);
				}
			}

			int len1 = boxs2D.length;
			for (int ri = 0; ri < len1; ri++) {
				BoxCE[] box1d = boxs2D[ri];
				int box1d_len = box1d.length;
				for (int ci = 0; ci < box1d_len; ci++) {
					if (box1d[ci] == null || box1d[ci].getRow() != ri || box1d[ci].getColumn() != ci) {
						continue;
					}
					BoxCE cur_ce = box1d[ci];
					ColumnRow oldColumnRow = calculator.getCurrentColumnRow();
					calculator.setCurrentColumnRow(cur_ce.getColumnRowFrom());
					// During Excel import, tooltips, file names, present and shrink are all
					// skipped. The position is still set and restored.
					if (!isExcelImport) {
						dealWithTooltipAndFileName(cur_ce);
						// region #performance dealWithPresent
						long beginTime = System.nanoTime();
						dealWithPresent(cur_ce, actor);
						long estimatedTime = System.nanoTime() - beginTime;
						String colRow = calculator.getCurrentSheetColumnRow();
						PerformanceManager.getRecorder().addCellPresentTime(colRow, estimatedTime);
						// end region
						dealWithShrink(cur_ce, res_report, report_shrink_mode);
					}
					calculator.setCurrentColumnRow(oldColumnRow);
				}
			}
		}

		private void dealWithTooltipAndFileName(BoxCE cur_ce) {
			TemplateCellElement tce = cur_ce.getBeFrom().get_ce_from();
			if (tce.getCellGUIAttr() != null) {
				Object value = cur_ce.getValue();
				ColumnRow cr = null;
				CellGUIAttr gui_attr = cur_ce.getCellGUIAttr();
				if (StringUtils.isNotEmpty(gui_attr.getTooltipText())) {
					cr = ColumnRow.valueOf(cur_ce.getColumn(), cur_ce.getRow());
					// String.valueOf turns a null result into the text "null".
					gui_attr.setTooltipText(String.valueOf(resolveTooltipAndFileNameResult(gui_attr.getTooltipText(), value, cr)));
				}
				String o = gui_attr.getFileName();
				if (StringUtils.isNotEmpty(o)) {
					cr = cr != null ? cr : ColumnRow.valueOf(cur_ce.getColumn(), cur_ce.getRow());
					gui_attr.setFileName(String.valueOf(resolveTooltipAndFileNameResult(o, value, cr)));
				}
			}
		}

		private Object resolveTooltipAndFileNameResult(String content, Object value, ColumnRow cr) {
			// Only content starting with "=" is evaluated. Anything else is returned as given.
			if (content != null && content.startsWith("=")) {
				CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
				calculator.pushNameSpace(ns);
				String statement = content.substring(1);
				calculator.setAttribute(ColumnRow.class, cr);
				try {
					return calculator.evalValue(statement);
				} catch (PageCalRelationRuntimeException pe) {
					return Primitive.ERROR_VALUE.toString();
				} catch (UtilEvalError e) {
					// A formula error is logged and the raw text is kept.
					FRContext.getLogger().error("Tooltip/FileName Formula Error, " + content + " : " + e.getMessage(), e);
					return content;
				} finally {
					// The current-value namespace is removed whether evaluation succeeds or fails.
					calculator.removeNameSpace(ns);
				}
			}
			return content;
		}

		/**
		 * 处理伸缩的.
		 */
		private void dealWithShrink(BoxCE cur_ce, ElementCase res_report, int report_shrink_mode) {
			// A deleted write cell zeroes every row or column it spans. It still goes on to the
			// shrink rules below.
			if (cur_ce.isWrite() && ((WriteCellElement) cur_ce).isDel()) {
				// 如果是删除行或删除列 那么行高列宽为0
				if (((WriteCellElement) cur_ce).isColDel()) {
					// 如果是列删除 那么列宽为0
					int len = cur_ce.getColumnSpan();
					for (int dr = 0; dr < len; dr++) {
						// WriteElementCase产生的结果列宽变为0,因为删除了
						res_report.setColumnWidth(cur_ce.getColumn() + dr, UNIT.ZERO);
					}

				} else {
					// 如果是行删除 那么行高为0
					int len = cur_ce.getRowSpan();
					for (int dr = 0; dr < len; dr++) {
						// WriteElementCase产生的结果行高变为0,因为删除了
						res_report.setRowHeight(cur_ce.getRow() + dr, UNIT.ZERO);
					}

				}
			}

			CellGUIAttr gui_attr = cur_ce.getCellGUIAttr();

			// 没有伸缩性设置
			if (gui_attr == null) {
				// Without GUI attributes, only the report mode decides: 1 fits row height, 2 fits
				// column width, anything else does nothing.
				if (report_shrink_mode == 1) {
					res_report.shrinkTOFitRowHeightForCellElement(cur_ce);
				} else if (report_shrink_mode == 2) {
					res_report.shrinkTOFitColumnWidthForCellElement(cur_ce);
				}
				return;
			}

			// If content is hidden in either preview or print, no size is fitted.
			if (!gui_attr.isPreviewContent() || !gui_attr.isPrintContent()) {
				// 预览或打印时不显示内容，则不做伸缩
				return;
			}

			// 保证一定是有伸缩性设置
			if (report_shrink_mode == 1 && gui_attr.getAdjustMode() == 3 || gui_attr.getAdjustMode() == 1) {
				res_report.shrinkTOFitRowHeightForCellElement(cur_ce);
			} else if (report_shrink_mode == 2 && gui_attr.getAdjustMode() == 3 || gui_attr.getAdjustMode() == 2) {
				res_report.shrinkTOFitColumnWidthForCellElement(cur_ce);
			}

		}

		/**
		 * hyperlink处理
		 * 
		 * @param cur_ce
		 *            当前的CE
		 */
		private void dealWithHyperlink(BoxCE cur_ce, LinkedList pe_cc_list, Actor actor) {
			// The cell stays in the list only while its highlight and hyperlink parameters are
			// being evaluated.
			pe_cc_list.add(cur_ce);

			// region #performance
			long time1 = System.nanoTime();
			postfix(cur_ce);// 计算highlight
			long time2 = System.nanoTime();
			SEAssist.preprocessorJavaScriptParameterAndWidgetDependence(cur_ce, calculator, actor);
			long time3 = System.nanoTime();
			long highlightTime = time2 - time1;
			long hyperlinkTime = time3 - time2;
			String cellName = calculator.getCurrentSheetColumnRow();
			PerformanceManager.getRecorder().addCellHighlightTime(cellName, highlightTime);
			PerformanceManager.getRecorder().addCellHyperlinkTime(cellName, hyperlinkTime);
			// end region

			pe_cc_list.remove(cur_ce);
		}

		/**
		 * 取单元格的形态，没有则取模板单元格的形态
		 */
		private Present getPresent(BoxCE cur_ce) {
			// A present set on the result cell takes priority over the template cell's.
			return cur_ce.getPresent() != null ? cur_ce.getPresent() : cur_ce.getBeFrom().get_ce_from().getPresent();
		}

		private void dealWithPresent(BoxCE cur_ce, Actor actor) {
			Present present = getPresent(cur_ce);
			if (present == null) {
				return;
			}

			ColumnRow cr = ColumnRow.valueOf(cur_ce.getColumn(), cur_ce.getRow());

			// analyze correlative
			present.analyzeCorrelative(calculator, ex_tool, cr);

			// The present sees the evaluated value, and the actor receives both the present and
			// its output.
			Object present_value = present.present(cur_ce.getValue(), calculator, cr);

			actor.present(cur_ce, present, present_value);
		}

		/**
		 * 得到包含浮动元素在内的新旧行列映射
		 */
		private int[][] get_oi_rows_columns_with_float(ElementCase res_report) {

			int[][] oiR_oiC = new int[2][];

			int res_col_count_with_float = 0;
			int res_row_count_with_float = 0;

			{
				Iterator flotIt = res_report.floatIterator();
				while (flotIt.hasNext()) {
					FloatElement tmpFloatElement = (FloatElement) flotIt.next();
					Object[] endColumnRowInfo = ReportHelper.calculateLastColumnAndRowOfFloatElement(res_report, tmpFloatElement);

					// The end point's index plus one gives the count of rows or columns the float
					// reaches into.
					res_col_count_with_float = Math.max(res_col_count_with_float, ((Point) endColumnRowInfo[0]).x + 1);
					res_row_count_with_float = Math.max(res_row_count_with_float, ((Point) endColumnRowInfo[0]).y + 1);

				}

				// The mapped count never shrinks below the expanded cell grid.
				res_col_count_with_float = Math.max(oi_columns.length, res_col_count_with_float);
				res_row_count_with_float = Math.max(oi_rows.length, res_row_count_with_float);

			}

			// When the mapping already covers every row, the same array is returned rather than a
			// new one.
			if (oi_rows.length >= res_row_count_with_float) {
				oiR_oiC[0] = oi_rows;
			} else {
				oiR_oiC[0] = new int[res_row_count_with_float];
				System.arraycopy(oi_rows, 0, oiR_oiC[0], 0, oi_rows.length);
				int last_o = -1;
				if (oi_rows.length > 0) {
					last_o = oi_rows[oi_rows.length - 1];
				}

				for (int index = oi_rows.length; index < res_row_count_with_float; index++) {
					// The mapping is extended with consecutive indexes after the last mapped one.
					// Example: oi_rows {0,2,5} with 5 rows gives {0,2,5,6,7}. With empty oi_rows
					// it gives 0,1,2,...
					oiR_oiC[0][index] = last_o + 1 + index - oi_rows.length;
				}
			}

			if (oi_columns.length >= res_col_count_with_float) {
				oiR_oiC[1] = oi_columns;
			} else {
				oiR_oiC[1] = new int[res_col_count_with_float];
				System.arraycopy(oi_columns, 0, oiR_oiC[1], 0, oi_columns.length);
				int last_o = -1;
				if (oi_columns.length > 0) {
					last_o = oi_columns[oi_columns.length - 1];
				}
				for (int index = oi_columns.length; index < res_col_count_with_float; index++) {
					oiR_oiC[1][index] = last_o + 1 + index - oi_columns.length;
				}
			}

			return oiR_oiC;
		}

		public Cell get(int column, int row) {
			// Positions outside the mapped rows or columns return null instead of throwing.
			if (column < 0 || column >= oi_columns.length || row < 0 || row >= oi_rows.length) {
				return null;
			}
			return boxs2D[row][column];
		}

	}// end inner class
}
