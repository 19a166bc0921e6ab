/*
 * Static helpers that look up report web settings (toolbars, background, printer, page options,
 * imported CSS and JS). Each lookup tries the workbook's own ReportWebAttr first and then the
 * global one held by ConfigManager. The class also fills a shared class-to-icon map for widgets
 * and toolbar buttons on first use. It runs the submit of write-mode sheets and then commits,
 * rolls back and closes the database connections gathered in a map shared across sheets. The
 * remaining helpers check whether a sheet can become a layered sheet, derive paper sizes and
 * margin-shifted paper settings, render a table-data preview as JSON, and recalculate result
 * formulas together with the cells linked to them.
 */
package com.fr.report.core;

import com.fr.base.BaseFactory;
import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.TableData;
import com.fr.base.chart.BaseChartCollection;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.form.ui.Button;
import com.fr.form.ui.CheckBox;
import com.fr.form.ui.CheckBoxGroup;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.ComboCheckBox;
import com.fr.form.ui.CustomToolBarButton;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.FileEditor;
import com.fr.form.ui.FreeButton;
import com.fr.form.ui.IframeEditor;
import com.fr.form.ui.Label;
import com.fr.form.ui.ListEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.NumberEditor;
import com.fr.form.ui.Password;
import com.fr.form.ui.Radio;
import com.fr.form.ui.RadioGroup;
import com.fr.form.ui.Table;
import com.fr.form.ui.TableTree;
import com.fr.form.ui.TextArea;
import com.fr.form.ui.TextEditor;
import com.fr.form.ui.TreeComboBoxEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.report.web.button.AppletPrint;
import com.fr.report.web.button.Edit;
import com.fr.report.web.button.Email;
import com.fr.report.web.button.Excel;
import com.fr.report.web.button.ExcelL;
import com.fr.report.web.button.ExcelO;
import com.fr.report.web.button.ExcelS;
import com.fr.report.web.button.Export;
import com.fr.report.web.button.FlashPrint;
import com.fr.report.web.button.PDF;
import com.fr.report.web.button.PDFPrint;
import com.fr.report.web.button.PageSetup;
import com.fr.report.web.button.Print;
import com.fr.report.web.button.PrintPreview;
import com.fr.report.web.button.Scale;
import com.fr.report.web.button.ServerPrint;
import com.fr.report.web.button.Word;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.page.SetPrinterOffset;
import com.fr.report.web.button.write.AppendColumnRow;
import com.fr.report.web.button.write.DeleteColumnRow;
import com.fr.report.web.button.write.ImportExcelData;
import com.fr.report.web.button.write.ShowCellValue;
import com.fr.report.web.button.write.Submit;
import com.fr.report.web.button.write.SubmitForcibly;
import com.fr.report.web.button.write.Verify;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.service.ESProgressPercent;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteSubmitException;

import java.awt.Rectangle;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * ReportUtils.Java, 报表的一些工具类.
 *
 */
public class ReportUtils {

	/**
	 * 控件类到相应Icon的映射表, 第一次使用时一次性初始化.
	 */
	public static Map widgetIconMap = new HashMap();

	/**
	 * 构造函数.
	 */
	private ReportUtils() {
		
	}
	
	/**
	 * Fills widgetIconMap once. A non-empty map counts as already built, so later calls return at
	 * once. Widget icons go in first, then toolbar button icons, then any icons from the form
	 * operator, and the printer-offset icon last. A later put for the same class replaces an
	 * earlier one, so this order decides which icon wins when two sources register the same class.
	 */
	public static void initIconMap() {
		if (!widgetIconMap.isEmpty()) {
			return;
		}
		initWidgetIconMap();
		initBtnIconMap();
        // The form operator is optional. When it is present, its icon map is merged over the
        // entries added above.
        if (BaseFactory.getFormOperator() != null) {
            widgetIconMap.putAll(BaseFactory.getFormOperator().getFormIconMap());
        }
        widgetIconMap.put(SetPrinterOffset.class, BaseUtils.readIcon("/com/fr/web/images/pianyi.png"));
	}

    /**
     * Maps each form widget class to an icon read from the classpath image folder. Several classes
     * share one image: Button and FreeButton use one, and ListEditor and TableTree use another.
     */
    private static void initWidgetIconMap() {
		//提交按钮图标初始化
		if(StableFactory.getSubmitButtonClazz() != null){
			// The submit button class comes from StableFactory and may be null. In that case no
			// entry is added for it.
			widgetIconMap.put(StableFactory.getSubmitButtonClazz(), BaseUtils.readIcon("/com/fr/web/images/form/resources/preview_16.png"));
		}
		widgetIconMap.put(Button.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/button_16.png"));  //公用按钮
        widgetIconMap.put(TextEditor.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/text_field_16.png")); //文本框
        widgetIconMap.put(DateEditor.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/date_16.png"));  //时间控件
        widgetIconMap.put(TreeEditor.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/tree_16.png"));  //树控件
        widgetIconMap.put(TreeComboBoxEditor.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/comboboxtree.png"));  //comboxtree控件
        widgetIconMap.put(CheckBoxGroup.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/checkbox_group_16.png")); //多选框组
        widgetIconMap.put(RadioGroup.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/button_group_16.png")); //单选框组
        widgetIconMap.put(NumberEditor.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/number_field_16.png")); //数字文本框
        widgetIconMap.put(Label.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/label_16.png")); //标签
        widgetIconMap.put(FreeButton.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/button_16.png"));  //公用按钮
        widgetIconMap.put(FileEditor.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/file_up.png")); //文件上传

        widgetIconMap.put(MultiFileEditor.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/files_up.png")); //多文件上传

        widgetIconMap.put(ComboBox.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/combo_box_16.png")); //下拉框
        widgetIconMap.put(ComboCheckBox.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/combo_check_16.png")); //下拉复选框

        widgetIconMap.put(CheckBox.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/check_box_16.png")); //复选框

        widgetIconMap.put(ListEditor.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/list_16.png")); //列表框
        widgetIconMap.put(TableTree.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/list_16.png")); //列表框
        widgetIconMap.put(Password.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/password_field_16.png")); //密码框
        widgetIconMap.put(TextArea.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/text_area_16.png")); //文本区
        widgetIconMap.put(IframeEditor.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/iframe_16.png")); //网页框

        widgetIconMap.put(Radio.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/radio_button_16.png")); //单选框
	}
	
	 /**
     * 按钮
     */
    private static void initBtnIconMap() {
    	// Toolbar and write-mode buttons. The four Excel export variants and ImportExcelData all
    	// reuse the same excel image.
    	widgetIconMap.put(Submit.class, BaseUtils.readIcon("/com/fr/web/images/submit.png"));
        widgetIconMap.put(FlashPrint.class, BaseUtils.readIcon("/com/fr/web/images/flashPrint.png"));
        widgetIconMap.put(AppletPrint.class, BaseUtils.readIcon("/com/fr/web/images/appletPrint.png"));
        widgetIconMap.put(PDF.class, BaseUtils.readIcon("/com/fr/web/images/pdf.png"));
        widgetIconMap.put(PDFPrint.class, BaseUtils.readIcon("/com/fr/web/images/pdfPrint.png"));        
        widgetIconMap.put(ServerPrint.class, BaseUtils.readIcon("/com/fr/web/images/serverPrint.png"));        
        widgetIconMap.put(Email.class, BaseUtils.readIcon("/com/fr/web/images/email.png"));
        widgetIconMap.put(Excel.class, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(ExcelO.class, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(ExcelS.class, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(ExcelL.class, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(Word.class, BaseUtils.readIcon("/com/fr/web/images/word.png"));
        widgetIconMap.put(PageSetup.class, BaseUtils.readIcon("/com/fr/web/images/pageSetup.png"));
        widgetIconMap.put(Export.class, BaseUtils.readIcon("/com/fr/web/images/export.png"));
        widgetIconMap.put(PageNavi.class, BaseUtils.readIcon("/com/fr/web/images/pageNumber.png"));
        widgetIconMap.put(First.class, BaseUtils.readIcon("/com/fr/web/images/first.png"));
        widgetIconMap.put(Last.class, BaseUtils.readIcon("/com/fr/web/images/last.png"));
        widgetIconMap.put(Previous.class, BaseUtils.readIcon("/com/fr/web/images/previous.png"));
        widgetIconMap.put(Next.class, BaseUtils.readIcon("/com/fr/web/images/next.png"));
        widgetIconMap.put(Scale.class, BaseUtils.readIcon("/com/fr/web/images/scale.png"));
        widgetIconMap.put(Print.class, BaseUtils.readIcon("/com/fr/web/images/print.png"));
        widgetIconMap.put(AppendColumnRow.class, BaseUtils.readIcon("/com/fr/web/images/appendRow.png"));  //添加行
        widgetIconMap.put(DeleteColumnRow.class, BaseUtils.readIcon("/com/fr/web/images/deleteRow.png"));
        widgetIconMap.put(Verify.class, BaseUtils.readIcon("/com/fr/web/images/verify.gif"));
        widgetIconMap.put(SubmitForcibly.class, BaseUtils.readIcon("/com/fr/web/images/save2.png"));
        widgetIconMap.put(ShowCellValue.class, BaseUtils.readIcon("/com/fr/web/images/showValue.png"));
        widgetIconMap.put(ImportExcelData.class, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(PrintPreview.class, BaseUtils.readIcon("/com/fr/web/images/preview.png"));         
        widgetIconMap.put(Edit.class, BaseUtils.readIcon("/com/fr/web/images/edit.png"));
        widgetIconMap.put(CustomToolBarButton.class, BaseUtils.readIcon("/com/fr/web/images/custom_widget.png"));
        
        // Table is a form container, yet it is registered here alongside the button icons rather
        // than with the widgets above.
        widgetIconMap.put(Table.class, BaseUtils.readIcon("/com/fr/web/images/form/resources/layout_grid.png")); //表格容器
    }
    
    /**
     * 获取控件的Icon.
     *
     * @param widgetClass 控件类
     * @return Icon 获取控件的Icon
     */
    public static Icon createWidgetIcon(Class widgetClass) {
        // Builds the map on first use, so callers never need to call initIconMap themselves before
        // asking for an icon.
        initIconMap();
        Icon icon = (Icon) widgetIconMap.get(widgetClass);
        // A class with no entry, such as a widget class never registered above, gets the custom
        // widget image instead of null.
        if (icon == null) {
            icon = BaseUtils.readIcon("com/fr/web/images/custom_widget.png");
        }
        return icon;
    }

    /**
     * 交集
     * @param tx1 第一个区域x起点
     * @param tx2 第一个区域x终点
     * @param ty1 第一个区域y起点
     * @param ty2 第一个区域y终点
     * @param rx1 第二个区域x起点
     * @param rx2 第二个区域x终点
     * @param ry1 第二个区域y起点
     * @param ry2 第二个区域y终点
     * **/
    public static Rectangle intersection(int tx1, int tx2, int ty1, int ty2,int rx1, int rx2, int ry1, int ry2){
        // Clips the first range to the second. The start edges take the larger of the two starts
        // and the end edges take the smaller of the two ends. Example: x ranges 0..10 and 5..20
        // give start 5 and end 10.
        if (tx1 < rx1) {
            tx1 = rx1;
        }
        if (ty1 < ry1) {
            ty1 = ry1;
        }
        if (tx2 > rx2) {
            tx2 = rx2;
        }
        if (ty2 > ry2) {
            ty2 = ry2;
        }

        // The end coordinates become extents, so the Rectangle receives a width and height rather
        // than a second corner. With x 5..10 the width is 5. When the ranges do not overlap, the
        // extent comes out negative: 0..3 against 5..9 gives start 5, end 3, width -2.
        tx2 -= tx1;
        ty2 -= ty1;

        if (tx2 < Integer.MIN_VALUE) {
            tx2 = Integer.MIN_VALUE;
        }
        if (ty2 < Integer.MIN_VALUE) {
            ty2 = Integer.MIN_VALUE;
        }

        return new Rectangle(tx1, ty1, tx2, ty2);
    }
    
    /**
     * 获取ToolbarManager.
     *
     * @param book 工作簿
     * @param web  web属性.
     * @return 获取ToolbarManager.
     */
	public static ToolBarManager[] getToolBarFromWorkBook(FineBook book, int web) {
        // The workbook's own web attribute wins. The global ReportWebAttr is used only when the
        // book is null or its setting yields no toolbar array.
        ToolBarManager[] toolBar = null;
        if (book != null) {
        	toolBar = getToolBarFromWebAttr(book.getReportWebAttr(), web);
        }
        if (toolBar == null) {
        	toolBar = getToolBarFromWebAttr((ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class), web);
        }
        return toolBar;
	}
	
	/**
	 * Picks the toolbar set by mode. 1 reads the write view, 2 the data analysis view, and any
	 * other value, 0 included, falls through to the paged view. Returns null when the attribute or
	 * the chosen view is missing, which the caller above treats as the signal to try the global
	 * attribute.
	 */
	private static ToolBarManager[] getToolBarFromWebAttr(ReportWebAttr webAttr, int web) {
		ToolBarManager[] toolBar = null;
        if (webAttr != null) {
            // 1: 填报, 2: 数据分析, 其余: 分页
            switch (web) {
                case 1:
                	WebWrite write = webAttr.getWebWrite();
                	if (write != null) {
                		toolBar = write.getToolBarManagers();
                	}
                	break;
                case 2:
                	WebView view = webAttr.getWebView();
                	if (view != null) {
                		toolBar = view.getToolBarManagers();
                	}
                	break;
                default:
                	WebPage page = webAttr.getWebPage();
                	if (page != null) {
                		toolBar = page.getToolBarManagers();
                	}
                	break;
            }
        }
        return toolBar;
	}

	/**
	 * Returns one cloned paper setting per report, in report order, with the margins shifted by
	 * offset. offset[0] is added to left and taken from right, and offset[1] is added to top and
	 * taken from bottom, so the printable area keeps its size and only moves. Example: left 10 mm,
	 * right 10 mm and offset[0] = 2 give left 12 mm and right 8 mm. offset must hold at least two
	 * values. A null book gives null, not an empty list.
	 */
	public static List<PaperSettingProvider> getPaperSettingListFromWorkBook(FineBook book,float[] offset) {
		if (book == null) {
			return null;
		}
		List list = new ArrayList();
		for (int i = 0; i < book.getReportCount(); i++) {
			ReportSettingsProvider reportSettings = book.getReport(i).getReportSettings();
			// A report without settings falls back to the shared default settings. The new margin
			// below is set on the clone, not on that shared object or on the report's own setting.
			if (reportSettings == null) {
				reportSettings = ReportSettings.DEFAULTSETTINGS;
			}
			try {
			    PaperSettingProvider papersetting = (PaperSettingProvider) reportSettings.getPaperSetting().clone();
			    Margin margin = papersetting.getMargin();
			    papersetting.setMargin(new Margin(
			    		new MM(margin.getTop().toMMValue4Scale2() + offset[1]), 
			            new MM(margin.getLeft().toMMValue4Scale2() + offset[0]),
			            new MM(margin.getBottom().toMMValue4Scale2() - offset[1]),
			            new MM(margin.getRight().toMMValue4Scale2() - offset[0])
			    ));
				list.add(papersetting);
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				break;
			}
		}
		return list;
	}
	
	/**
	 * A new float[2] holds zeros, so each margin keeps its value and this returns plain copies of
	 * every report's paper setting.
	 */
	public static List<PaperSettingProvider> getPaperSettingListFromWorkBook(FineBook book) {
		return getPaperSettingListFromWorkBook(book, new float[2]);
	}
	
	/**
	 * 获取浏览器背景.
     *
     * @param book 工作簿
     * @return 背景.
	 */
	public static Background getBrowserBackgroundFromWorkBook(FineBook book) {
        // Looks for the book's background first, then the global background when the book is null
        // or has none. Returns null when neither is set.
        Background bg = null;
        ReportWebAttr webAttr;
        if (book != null && (webAttr = book.getReportWebAttr()) != null) {
            bg = webAttr.getBackground();
        }
        if (bg == null) {
        	ReportWebAttr webAttr1 = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        	if (webAttr1 != null) {
        		bg = webAttr1.getBackground();
        	}
        }
        
        return bg;
	}

	/**
	 * Same lookup order as the background: the book's printer, else the global printer, else null.
	 */
	public static Printer getPrinterFromWorkBook(FineBook book) {
		Printer printer = null;
		ReportWebAttr webAttr;
		if (book != null && (webAttr = book.getReportWebAttr()) != null) {
			printer = webAttr.getPrinter();
		}
		if (printer == null) {
			ReportWebAttr webAttr1 = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			if (webAttr1 != null) {
				printer = webAttr1.getPrinter();
			}
		}
		return printer;
	}
	
	/**
	 * 获取页面导入的所有样式
     *
     * @param book 工作簿
     * @return 样式集合.
	 */
    public static String[] getImportedCssFromWorkBook(FineBook book) {
        // A LinkedHashSet keeps insertion order and drops duplicates. Global CSS paths therefore
        // come first, followed by the book's own paths that are not already listed. Example:
        // global [a.css] and book [b.css, a.css] give [a.css, b.css].
        Set set = new LinkedHashSet();
        ReportWebAttr webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        if (webAttr != null && webAttr.getCSSImportCount() > 0) {
            int len = webAttr.getCSSImportCount();
            for (int i = 0; i < len; i ++) {
                set.add(webAttr.getCSSImport(i));
            }
        }
        // webAttr is reused here for the book's own attribute. Unlike the global step above, this
        // step is skipped entirely when the book is null.
        if (book != null && (webAttr = book.getReportWebAttr()) != null) {
            int len = webAttr.getCSSImportCount();
            for (int i = 0; i < len; i ++) {
                set.add(webAttr.getCSSImport(i));
            }
        }
        return (String[])set.toArray(new String[set.size()]);
    }

    /**
     * 获取页面导入的所有的js
     * @param book 工作簿
     * @return js集合
     */
    public static String[] getImportedJsFromWorkBook(FineBook book) {
        // Merges JS imports exactly as the CSS method does: global entries first, book entries
        // after, and each duplicate kept once at its first position.
        Set set = new LinkedHashSet();
        ReportWebAttr webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        if (webAttr != null && webAttr.getJSImportCount() > 0) {
            int len = webAttr.getJSImportCount();
            for (int i = 0; i < len; i ++) {
                set.add(webAttr.getJSImport(i));
            }
        }
        if (book != null && (webAttr = book.getReportWebAttr()) != null) {
            int len = webAttr.getJSImportCount();
            for (int i = 0; i < len; i ++) {
                set.add(webAttr.getJSImport(i));
            }
        }
        return (String[])set.toArray(new String[set.size()]);

    }
	
	
	/**
	 * 返回设置信息.
	 * <p/>
	 * 如果report为空或者set为空, 那么返回默认的配置
	 *
	 * @param report 报表
	 * @return 返回设置信息.
	 */
    public static ReportSettingsProvider getReportSettings(Report report) {
		// A null report gets a fresh settings object that is attached to no report.
		if (report == null) {
			return new ReportSettings();
		}
		
		ReportSettingsProvider set = report.getReportSettings();
		// A missing setting is created and stored on the report. Later calls then return the same
		// object, and changes made through it stay on the report.
		if (set == null) {
			set = new ReportSettings();
			report.setReportSettings(set);
		}
		
		return set;
	}


    /**
     * 判断模板中是否存在层叠sheet
     *
     * @param book 模板报表
     * @return 如果有, 返回true; 没有返回false
     */
    public static boolean hasLayerReport4Template(FineBook book) {
		// Only WorkSheet reports are checked, and the first one with a layer attribute ends the
		// scan with true. A null book, or one with no reports, gives false.
		if (book == null) {
			return false;
		}

		for (int i = 0; i < book.getReportCount(); i++) {
			Report report = book.getReport(i);
			if (report instanceof WorkSheet) {
				if (((WorkSheet) report).getLayerReportAttr() != null) {
					return true;
				}
			}
		}

		return false;
	}
    
    /**
	 * 提交操作.
	 *
	 * @param resultBook 结果报表
	 * @param templateBook 模板报表
	 * @param extraInfo map
     * @param isAllSheet 是否整个模板都提交
	 * @param reportIndex 提交报表索引
	 * @throws WriteSubmitException 提交期间，所有异常都会抛出
	 */
	public static void submit(WriteWorkBook resultBook, TemplateWorkBook templateBook,Map extraInfo,int reportIndex, boolean isAllSheet) throws WriteSubmitException{
		// Delegates with a new, empty connection map, so this sheet shares no connections with
		// other sheets.
		submit(resultBook, templateBook, extraInfo, reportIndex, isAllSheet, new HashMap());
	}

	/**
	 * 提交操作.
	 *
	 * @param resultBook 结果报表
	 * @param templateBook 模板报表
	 * @param extraInfo map
     * @param isAllSheet 是否整个模板都提交
	 * @param reportIndex 提交报表索引
	 * @param allSheetConnMap 提交中用到的数据库连接
	 * @throws WriteSubmitException 提交期间，所有异常都会抛出
	 */
	public static void submit(WriteWorkBook resultBook, TemplateWorkBook templateBook,Map extraInfo,int reportIndex, boolean isAllSheet, Map allSheetConnMap) throws WriteSubmitException{
		// The template sheet and the result sheet are fetched by the same index, so the two books
		// must list their reports in the same order. The template report must be a WorkSheet, or
		// the cast fails.
		WorkSheet treport = (WorkSheet)templateBook.getTemplateReport(reportIndex);
		WriteECReport rreport = resultBook.getWriteReport(reportIndex);
		ReportWriteAttrProvider reportWriteAttr = treport.getReportWriteAttr();
		// A sheet without write attributes is left untouched: nothing is submitted and no cell
		// values are reset.
		if(reportWriteAttr == null){
			return; 
		}
		// Submitters run only when at least one is configured. They receive allSheetConnMap, which
		// the whole-book submit below later commits and closes.
		if(reportWriteAttr.getSubmiterCount() > 0){
			reportWriteAttr.submit(rreport, templateBook, extraInfo, isAllSheet, allSheetConnMap);
		}
		// 提交完成之后，把值重置下
		Iterator it = rreport.cellIterator();
        // This loop runs over every cell of the result sheet even when no submitter is configured.
        // For each cell it resets the original value and clears the new-insert flag.
        while(it.hasNext()){
            WriteCellElement ce = (WriteCellElement) it.next();
            ce.resetOriValue();
            //ce的newInsert属性，在提交等分报表的时候，只能置为false，否则再提交的话，之前新插入的单元格在新构造的result中无法获取到
            ce.setNewInsert(false);
        }
	}

    /**
     * Submits every sheet in order through one shared connection map. On a submit failure, every
     * gathered connection is rolled back and the error is rethrown wrapped, keeping its
     * builtin-fail flag. The finally block then commits each open connection that is not in
     * auto-commit mode, and closes it.
     */
    public static void submit(WriteWorkBook resultBook, TemplateWorkBook templateBook,Map extraInfo) throws WriteSubmitException {
        // Null books are ignored without error. extraInfo must not be null, because it is read
        // right below.
        if (resultBook == null || templateBook == null) {
            return;
        }
        Map allSheetConnMap = new HashMap();
        // An optional progress tracker stored under ES_PROCESS_TAG receives the sheet total. It
        // also receives the index of each sheet as that sheet starts, counting from 0.
        Object pp = extraInfo.get(ESProgressPercent.ES_PROCESS_TAG);
        if (pp != null) {
            ((ESProgressPercent)pp).setTotalSheet(templateBook.getReportCount());
        }
        try {
            for (int i = 0, len = templateBook.getReportCount(); i < len; i ++) {
                if(pp != null) {
                    ((ESProgressPercent)pp).setCurrentSheet(i);
                }
                ReportUtils.submit(resultBook, templateBook, extraInfo, i, true, allSheetConnMap);
            }
        } catch(WriteSubmitException e) {
            // The rollback happens here, before the finally block below commits and closes the
            // same connections.
            for (Iterator iter = allSheetConnMap.entrySet().iterator(); iter.hasNext(); ) {
                DBUtils.rollback((Connection)((Map.Entry)iter.next()).getValue());
            }
            throw new WriteSubmitException(
                    "submiter error happens.\n" + e.getMessage(), e
            ).setBuiltinFail(e.isBuiltinFail());
        } finally {
            // Runs after success and after failure alike. Each connection is closed in its own
            // inner finally, even when isClosed or getAutoCommit throws; such an SQLException is
            // only logged.
            for (Iterator iter = allSheetConnMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter.next();
                Connection conn = (Connection)entry.getValue();
                try {
                    if (conn != null && !conn.isClosed()) {
                        try {
                            // Under JDBC, auto-commit connections have already committed each
                            // statement, so only manual-commit connections get an explicit commit.
                            if (!conn.getAutoCommit()) {
                                conn.commit();
                            }
                        } catch (SQLException e) {
                            // When one commit fails, this connection and every connection after it
                            // in the map are rolled back. The later ones are closed here and the
                            // current one by the finally below, and then the error naming the
                            // failing key is thrown. Connections earlier in the map were already
                            // committed. Throwing from a finally block replaces any submit error
                            // already in flight.
                            DBUtils.rollback(conn);
                            for (; iter.hasNext();) {
                                Connection con = (Connection)((Map.Entry)iter.next()).getValue();
                                DBUtils.rollback(con);
                                DBUtils.closeConnection(con);
                            }
                            throw new WriteSubmitException(
                                    "Could not commit to Database : "
                                            + entry.getKey() + "\n"
                                            + e.getMessage(), e);
                        }
                    }
                } catch (SQLException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                } finally {
                    DBUtils.closeConnection(conn);
                }
            }
        }
    }

	/**
	 * 检查报表是否能转化为数据库层叠sheet
	 * @param srcReport  原始报表
	 * @return  如果能转化,返回true;不能,返回false.
	 */
	public static boolean isLayerReportUsable(WorkSheet srcReport) {
		// Accepts a sheet only if it has no floating elements and every cell passes. A cell fails
		// if it holds a chart, a subreport or a widget, or if it expands in direction 1. Every
		// data column must use one table data name. A data column also fails if its condition is a
		// formula or common condition, or a list condition with join conditions. A sheet with no
		// cells and no floats returns true.
		if (srcReport == null) {
			return false;
		}
		if (srcReport.floatIterator().hasNext()) {
			return false;
		}
		Iterator cellIte = srcReport.cellIterator();
		String tableDataName = null;
		while (cellIte.hasNext()) {
			TemplateCellElement cellElment = (TemplateCellElement) cellIte.next();
			if (cellElment.getValue() instanceof BaseChartCollection) {
				return false;
			}
			if (cellElment.getValue() instanceof SubReport) {
				return false;
			}
			if (cellElment.getValue() instanceof DSColumn) {
				DSColumn dsColumn = (DSColumn) cellElment.getValue();
				// The first data column fixes the table data name. Any later data column naming a
				// different one rejects the sheet.
				if (tableDataName == null) {
					tableDataName = dsColumn.getDSName();
				} else if (!ComparatorUtils.equals(tableDataName,dsColumn.getDSName())) {
					return false;
				}
				if (dsColumn.getCondition() != null) {
					if (dsColumn.getCondition() instanceof ListCondition) {
						if (((ListCondition) dsColumn.getCondition()).getJoinConditionCount() > 0) {
							return false;
						}
					}
					if (dsColumn.getCondition() instanceof FormulaCondition || dsColumn.getCondition() instanceof CommonCondition) {
						return false;
					}
				}
			}
			if (cellElment.getCellExpandAttr() != null) {
				// 扩展方向为1时不能转化
				if (cellElment.getCellExpandAttr().getDirection() == 1) {
					return false;
				}
			}
			if (cellElment.getWidget() != null) {
				return false;
			}
		}
		return true;
	}

    /**
     * With no web page set on the report or globally, content counts as centered. The two checks
     * below default to false instead.
     */
    public static boolean isWebPageViewAtCenter(ReportWebAttr reportWebAttr){

        WebPage webPage = getWebPageFromReportOrGlobal(reportWebAttr);

        return webPage == null ? true : webPage.isViewAtCenter();
    }
    
    public static boolean isWebPagePaintModel(ReportWebAttr reportWebAttr){

        WebPage webPage = getWebPageFromReportOrGlobal(reportWebAttr);

        return webPage == null ? false : webPage.isShowAsImage();
    }

    /**
     * 判断是否为2003模式，是的话就不要拼属性，否则js在拼属性是每一个TD都要拼，导致步骤很多
     * @param reportWebAttr 设置属性对象
     * @return 判断结果
     */
    public static boolean isWebPageTDHeavy(ReportWebAttr reportWebAttr){

        // Uses the same report-then-global lookup; returns false when no web page is found.
        WebPage webPage = getWebPageFromReportOrGlobal(reportWebAttr);

        return webPage == null ? false : webPage.isTDHeavy();
    }

  /**
   * Tries the report-level web page first, then the global one. Returns null when neither exists,
   * and each caller then picks its own default.
   */
  private static WebPage getWebPageFromReportOrGlobal(ReportWebAttr reportWebAttr) {
    if (reportWebAttr != null && reportWebAttr.getWebPage() != null) {
      return reportWebAttr.getWebPage();
    } else if (ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class) != null && ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class)).getWebPage() != null) {

      return ((ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class)).getWebPage();
    }
    return null;
  }

  /**
   * With orientation 1, a paper 210 mm wide and 297 mm high gives 297 mm here and 210 mm from
   * getPaperHeight. Any other orientation value returns the paper's own width.
   */
  public static UNIT getPaperWidth(PaperSettingProvider paperSetting) {
        if (paperSetting != null) {
            PaperSize ps = paperSetting.getPaperSize();
            // 方向为1时宽高互换
            if (paperSetting.getOrientation() == 1) {
                return ps.getHeight();
            } else {
                return ps.getWidth();
            }
        }
        // 防止始终null返回值
        return UNIT.ZERO;
    }

    /**
     * 获取纸张高度
     * @param paperSetting 纸张
     * @return 高度
     */
    public static UNIT getPaperHeight(PaperSettingProvider paperSetting){

        // Mirror of getPaperWidth. The two must stay in step so that orientation 1 swaps both
        // sides together.
        if (paperSetting != null) {
            PaperSize ps = paperSetting.getPaperSize();
            // 方向为1时宽高互换
            if (paperSetting.getOrientation() == 1) {
                return ps.getWidth();
            } else {
                return ps.getHeight();
            }
        }
        // 防止始终null返回值
        return UNIT.ZERO;
    }

	/**
	 * 获取前previewRows条TableData的字段信息
	 * @param tabledata 表数据
	 * @param previewRows 显示多少条
	 * @return JSONObject
	 * @throws Exception undesigned exception
	 */
	public static JSONObject tableDataToFlexgridObject4WebPreview(TableData tabledata,int previewRows) throws Exception {
		// Produces an object with two keys, colModel and content. colModel has one entry per data
		// column, each using the column name as display and name, sortable, centered and 100 wide.
		// content is an HTML table of at most previewRows rows. The data is first copied into
		// embedded table data limited to previewRows, and its data model is released in the
		// finally block. A null table data throws instead of returning.
		Tag tag = new Tag("table");
		tag.cls("frflex");

		JSONArray ja = new JSONArray();
		if (tabledata != null) {
			DataModel dm = null;
            try {
				EmbeddedTableData emTableData = EmbeddedTableData.embedify(tabledata, null, previewRows);
                dm = emTableData.createDataModel(null);

				int cols = dm.getColumnCount();
				for (int i = 0; i < cols; i++) {
					JSONObject jo = new JSONObject();
					String name = dm.getColumnName(i);
					jo.put("display", name).put("name", name).put("sortable", "true").put("align", "center").put("width", 100);
					ja.put(jo);
				}

				Tag tr = new Tag("tr");
				int len = dm.getRowCount();
				// Both the model's row count and previewRows bound this loop, so the preview never
				// exceeds previewRows rows.
				for (int j = 0; j < len && j < previewRows; j++) {
					tr = new Tag("tr");
					for (int i = 0; i < cols; i++) {
						Tag td = new Tag("td");
						td.sub(dm.getValueAt(j, i).toString());
						tr.sub(td);
					}
					tag.sub(tr);
				}

			} catch (TableDataException e) {
				// On a failure, the column model is replaced by the single error column and an
				// error row is appended after any rows already added. The method then still
				// returns normally with both keys.
				ja = getFlexgridPreviewErrorTitle();
				tag.sub("<tr><td>get data error:" + e.getMessage() + "</td></tr>");
				FRContext.getLogger().error(e.getMessage(), e);
			} catch (Exception e) {
				ja = getFlexgridPreviewErrorTitle();
				tag.sub("<tr><td>" + e.getMessage() + "</td></tr>");
				FRContext.getLogger().error(e.getMessage(), e);
			} finally{
				if(dm != null){
					dm.release();
				}
			}

			JSONObject flexTablejo = new JSONObject();
			flexTablejo.put("colModel", ja);
			flexTablejo.put("content", tag.toHtml());

			return flexTablejo;
		} else {
			throw new Exception("tabledata is null");
		}
	}

	/**
	 * A single 420-wide column titled error, used in place of the real column model when loading
	 * the data fails.
	 */
	public static JSONArray getFlexgridPreviewErrorTitle() throws JSONException {
		return new JSONArray().put(new JSONObject().put("display", "error").put("name", "error").put("align", "center").put("width", 420));
	}

    /**
     * Default overload that only runs formulas not yet executed.
     */
    public static List recalculate(Report report, Calculator calculator, Map parameterMap, Iterator ceIt) {
        return recalculate(report, calculator, parameterMap, ceIt, false);
    }

    /**
	 * 公式重算.
	 * @param report     报表
	 * @param calculator 计算器
	 * @param parameterMap 参数
	 * @param ceIt 结果单元格迭代器
     * @param reCalResultFormula 是否重算所有公式 true:重算 false：只算没有算过的。
	 * @return 计算结果
	 */
    public static List recalculate(Report report, Calculator calculator, Map parameterMap, Iterator ceIt, boolean reCalResultFormula) {
		// 增加一个新的命名空间，sheet级别的参数都会保存在这里
		NameSpace ns = ParameterMapNameSpace.create(parameterMap);
		// Two namespaces end up pushed: the parameter map's and, on top, the simple cell
		// namespace. Both are removed after the loop.
		calculator.pushNameSpace(ns);

		//记录本次计算中所有的重算单元格，和该list中有关系的公式将重算
		//new LinkedList是怕联动多选等情况有重复的链接关系，链表可以覆盖
		calculator.setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());
		// 记录本次计算中所有的resultFormula计算的结果，value和index要对应一致。
		calculator.setAttribute(ScriptUtils.RES_FM_LIST, new ArrayList());
		
		// 再记录下会被重计算的单元格执行后的值
		//由于单元格移动等关系，TemplateFormulaRelation并不能在 "= 变量"的格式，所以只能在单元格的命名空间中执行，这就需要把相应的命名空间压栈
		calculator.pushNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
		
		// Collects the result cells this run changes. With reCalResultFormula it holds each
		// recalculated cell itself. In both modes it also holds the cells that fireCellValueChange
		// returns for linked formulas.
		List changeList = new ArrayList();

        // 依次计算ResultFormula, 并处理与之有联动关系的单元格
		while(ceIt.hasNext()){
			ResultCellElement ce = (ResultCellElement)ceIt.next();
			Object cv = ce.getValue();
			if (cv instanceof ResultFormula) {
				// 重算好像没有区分是否公式自身发生变化了，只看有没有执行独计算过
				ResultFormula formula = (ResultFormula)cv;
                // In full recalculation, the formula content is first rewritten for this cell's
                // column and row through exStatement. The simple cell namespace is taken off for
                // that call and pushed back right after, and the rewritten text is stored as the
                // transfer content. Otherwise a formula already marked as executed is skipped.
                if(reCalResultFormula) {
                    calculator.removeNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
                    String newContent = calculator.exStatement(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), ((ResultFormula)cv).getContent());
                    calculator.pushNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
                    formula.setTransferContent(newContent);
                    changeList.add(ce);
                }else if (formula.isExecuted()) {
					continue;
				}

				// The formula is executed and then marked as executed, and only after that are its
				// linked cells gathered.
				ScriptUtils.executeCellElementResultFormula(calculator, formula, report, report.getBook(), ce, true);
				formula.setExecuted();

                try{
                    dealLinkCells(report, changeList, ce, cv, parameterMap);
                } catch(StackOverflowError e) {
                    FRContext.getLogger().error("Death Cycle: "+ ce);
                }
			}
		}

		// 执行完计算后，去除计算中的数据
		calculator.removeNameSpace(ns);
		// 执行完计算后，去除掉SIMPLE_CELL_NAMESPACE命名空间
		calculator.removeNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
		// 刷新结果单元格的中间变量
		ScriptUtils.resetResultFormulaState(calculator);
		return changeList;
	}

	/**
	 * 将与该单元格有联动关系的单元格值的变化放入changeList
	 * @param report 报表
	 * @param changeList 变化的单元格
	 * @param ce 单元格
	 * @param cv 单元格的值
	 * @param parameterMap 参数
	 */
	private static void dealLinkCells(Report report, List changeList, ResultCellElement ce, Object cv, Map parameterMap) {
		//这里需要主动去拿下字典里，因为有位移的话，value就不再知道真实的column了
		if (report instanceof CalculatableResWorkSheet){
			// Only a CalculatableResWorkSheet holds formula relations; for any other report
			// nothing is added. The relation is looked up by the cell's current column and row.
			// Cells are fired only when the relation exists and has at least one link.
			CalculatableResWorkSheet calReport = (CalculatableResWorkSheet)report;
			ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
			FormulaRelation fr = calReport.getFormulaRelation(cr);
			try {
				if(fr == null) {return;}
				Set link = fr.getLinkRelation();
				if(link == null || link.isEmpty()){
					return;
				}
				// fireCellValueChange returns the cells it changed. An exception from it, or from
				// the lookup above, leaves changeList as it was before this call.
				changeList.addAll(calReport.fireCellValueChange(cr, parameterMap));
			} catch (Exception e) {
			}
            
		}

	}
}
