/*
 * Packs an offline fill-in web page for one or more reports into a zip archive: an HTML page
 * rendered from a template, one combined script file, one combined stylesheet, and the images and
 * imported files those texts point to. Each public export entry point builds a repository for each
 * report and passes it to putReport, which writes that report's entries in a fixed order under a
 * top folder named after the report's web title. The page configuration carries each sheet's HTML
 * with its template and result cell values, formulas, dependency links, row and column mappings,
 * inserted and deleted row records and verifiers. The fields rootName, resourceList and jsList are
 * instance state: putReport overwrites or clears them at its start, and the path helpers and
 * duplicate checks read them afterwards.
 */
package com.fr.write.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.IconManager;
import com.fr.base.OfflineUtils;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.present.DictPresent;
import com.fr.base.present.FormulaPresent;
import com.fr.base.present.Present;
import com.fr.data.DataUtils;
import com.fr.data.Dictionary;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.exporter.AbstractAppExporter;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.cal.SE;
import com.fr.report.module.EngineModuleFactory;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.write.AppendColumnRow;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.Clear;
import com.fr.report.web.button.write.DeleteColumnRow;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.web.button.write.Redo;
import com.fr.report.web.button.write.Undo;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.write.ValueVerifier;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.HTMLStreamWriter;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.Reportlet;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.reportcase.WebWriteElementReportCase;
import com.fr.web.core.service.DataAction;
import com.fr.web.core.service.EmbResourceService;
import com.fr.web.core.service.RTypeService;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.reportlet.MultiTemplateReportlet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.utils.WebUtils;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteHTMLExporterProvider;
import com.fr.write.core.cal.BCE_Insert;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.web.chwriter.WriteOfflineCellWriter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class WriteHTMLExporter extends AbstractAppExporter implements WriteHTMLExporterProvider {

	/**
	 * Chunk size in bytes for copying classpath resources into memory in putResource.
	 */
	private static int BUFFER_LEN = 1024;

	/**
	 * Full zip entry paths that putResource has already written for the current report; it checks
	 * this list so each image is stored once, and putReport clears it for each report.
	 */
	private List resourceList = new ArrayList();
	/**
	 * Script resource names already merged into the generated JavaScript; dealImportJs checks it
	 * so an imported file is not appended twice, and putReport clears it for each report.
	 */
	private List jsList = new ArrayList();

	/**
	 * Top folder of the archive for the current report; putReport replaces it with the web title,
	 * whitespace turned into underscores, e.g. "Sales Report" becomes "Sales_Report".
	 */
	private String rootName = "GettingStarted";
	/**
	 * Subfolder for scripts, stylesheets, imports and images; also the literal prefix that
	 * putResource's pattern looks for in page text.
	 */
	private String incName = "inc";
	/**
	 * Image folder beneath incName; rewritten resource URLs point into it, e.g.
	 * inc/images/com/fr/... from the page.
	 */
	private String imageRootName = "images";
	/**
	 * Separator between the fields of each record built in collectDelInsRowArray, giving strings
	 * such as "0-1-A3-2".
	 */
	private static String recordDelimiter = "-";
	//configMap用于扩展参数
	private Map<String,String> configMap = new HashMap<String, String>();
	
	/**
	 * Needs both a usable license and offline-write support, otherwise throws
	 * RegistEditionException. A "reportlets" request parameter switches to multi-report mode,
	 * where every listed report gets its own top folder in one shared zip; without it the
	 * session's report is exported alone.
	 */
	@Override
	public void export(OutputStream res_out, ReportRepositoryDeal repo)
			throws Exception {

		if(VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.OFFLINE_WRITE.support()) {
			HttpServletRequest req = repo.getHttpServletRequest();
			
			String reportLets = WebUtils.getHTTPRequestParameter(req,"reportlets");
			if(reportLets!=null){
				ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repo);
				// The book path stored in the session is the configuration handed to
				// createReportsFromReportlets; with none, nothing is written to the output.
				String pathConf= sessionIDInfor.getBookPath();
				
				// 没有报表路径时不导出
				if(pathConf == null){
					return;
				}
				
				List reportPathList = new ArrayList();
				/**
				 * 多报表参数列表
				 */
				List paraMapList = new ArrayList();

				List exTpls = new ArrayList();
				// Fills reportPathList and paraMapList side by side, so index i in one matches
				// index i in the other; the loop below depends on that pairing.
				MultiTemplateReportlet.createReportsFromReportlets(
					pathConf,
					reportPathList,
					exTpls,
					paraMapList,
					AbstractReportletRequest.getInstance(req));

				// One zip stream for all reports; each putReport call adds its own root folder,
				// named after that report's web title.
				ZipOutputStream out = new ZipOutputStream(res_out);				
				for(int i=0;i<reportPathList.size();i++){
					ReportRepositoryDeal rrd = createRepositoryByReportPath(req,Utils.objectToString(reportPathList.get(i)), (Map)paraMapList.get(i));
					putReport(rrd,out);
				}
				// Closing the zip writes its central directory, without which the archive cannot
				// be read; this also closes res_out.
				out.flush();
				out.close();
				
			}else{
				
				exportSingle(res_out, repo);
				
			}
		} else {
			throw new RegistEditionException(VT4FR.OFFLINE_WRITE);
		}
	}
	
	/**
	 * Writes exactly one report into a new zip and closes it; it does no license check of its own.
	 */
	public void exportSingle(OutputStream res_out, ReportRepositoryDeal repo) throws Exception {
		ZipOutputStream out = new ZipOutputStream(res_out);
		putReport(repo,out);
		out.flush();
		out.close();
	}
	
	/**
	 * Writes one report's entries in this order: root folder, resources found while building the
	 * page, the HTML page, the inc folder, finereport.js, finereport.css with its images, then the
	 * tree images and the readme. The create* helpers called while filling the template map open
	 * their own zip entries, so they must all finish before the HTML entry is opened, or its bytes
	 * would be split across entries.
	 */
	private void putReport(ReportRepositoryDeal repo, ZipOutputStream out) throws Exception{
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper
				.getSessionIDInfor(repo);
		
		// Must come first: getFatherPath and putResource build every later entry path from
		// rootName.
		rootName = sessionIDInfor.getWebTitle().replaceAll("\\s","_");
		
		// Entry names in the archive are encoded as GBK.
		out.setEncoding("GBK");
		
		// Cleared so that a second report in the same zip writes its own copies of resources and
		// scripts into its own folder.
		resourceList.clear();
		jsList.clear();
		out.putNextEntry(new ZipEntry(rootName + "/"));
		String writeHtml = "";

		
		//从参数中获取线上线下共用方面的参数
		Map map = sessionIDInfor.getParameterMap4Execute();
		// createConfig runs first, writing the images found in every sheet's HTML into the zip
		// while it builds the configuration JSON.
		map.put("reportConfig", createConfig(sessionIDInfor, repo, out));
		map.put("jsContent", createContentJs(sessionIDInfor, repo, out));
		// The import helpers also copy each imported file into the inc folder as they build the
		// tags.
		map.put("csslink", createImportCss(sessionIDInfor, out));
		map.put("jslink", createImportJs(sessionIDInfor, out));
		map.put(
				"DOCTYPE",
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		writeHtml = TemplateUtils.renderTemplate(
				"/com/fr/web/core/page_offline.html", map);
		// String.getBytes without a charset uses the platform default encoding, as do the script
		// and stylesheet entries below.
		byte[] bytes = writeHtml.getBytes();
		out.putNextEntry(new ZipEntry(rootName + "/" + rootName + ".html"));
		out.write(bytes);

		// Directory entry for the inc folder, which holds the script, the stylesheet and all
		// images.
		out.putNextEntry(new ZipEntry(this.getFatherPath()));
		// jsList already holds the files that createContentJs inlined, so dealImportJs inside
		// createJS skips those imports instead of adding them a second time.
		String js = createJS(repo);
		bytes = js.getBytes();
		out.putNextEntry(new ZipEntry(this.getFatherPath() + "finereport.js"));
		out.write(bytes);

		// createCSS writes its image entries and the toolbar sprite before returning, so the
		// stylesheet entry can only be opened after it.
		String css = createCSS(out, repo);
		bytes = css.getBytes();
		out.putNextEntry(new ZipEntry(this.getFatherPath() + "finereport.css"));
		out.write(bytes);

		putOtherResource(out);
	}

	/**
	 * Wraps an existing session in a repository and writes it as a single-report zip, with no
	 * license check on this path.
	 */
	@Override
	public void export(OutputStream res_out, HttpServletRequest req,
			SessionIDInfor sessionIDInfor) throws Exception {
		ReportRepositoryDeal repo = new ReportRepositoryDeal(req,
				sessionIDInfor, 96);
		ZipOutputStream out = new ZipOutputStream(res_out);
		putReport(repo,out);
		out.flush();
		out.close();
	}

	@Override
	public void export(OutputStream res_out, HttpServletRequest req,
			String reportPath) throws Exception {
		// Minus one for both task and user id means no process task.
		this.export(res_out, req, reportPath, -1, -1);
	}

	@Override
	public void export(OutputStream res_out, HttpServletRequest req,
			String reportPath, long taskId, long userid) throws Exception {
		// Same license gate as the repository-based export; the parameters built here are merged
		// over the request's own parameters for the new session.
		if(VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.OFFLINE_WRITE.support()) {
			Map p = new HashMap();
			p.put("REPORTLET", reportPath);
			// Task and user ids are stored as Long values under these keys.
			p.put("TASKID", taskId);
			p.put("USERID", userid);
			p.put("USERNAME", ProcessUtils.getUserName(userid));
			// Any exception here, such as a task that cannot be found, is ignored; keys not yet
			// put stay unset, processConfig is not recorded, and the export goes on.
			try {
				ProcessTaskImpl task = ProcessTaskImplDAO.getInstance()
						.findByID(taskId);
				p.put("NODEIDX", task.getCurrentNodeIdx());
				p.put("ROUTEIDX", task.getCurrentRouteIdx());
				// Stored in configMap, from which createReportConfig copies it into the page
				// configuration.
				configMap.put("processConfig", task.createDetailedJSONObject().toString());
			} catch (Exception e) {

			}
			exportSingle(res_out, createRepositoryByReportPath(req, reportPath,
					p));
		} else {
			throw new RegistEditionException(VT4FR.OFFLINE_WRITE);
		}
	}

	@Override
	public void export(OutputStream out, ResultWorkBook workbook)
			throws Exception {

	}

	/**
	 * Creates a fresh session for reportPath with a WriteActor and the request's authentication,
	 * so each report in a multi-report export is evaluated independently of the current session.
	 */
	private ReportRepositoryDeal createRepositoryByReportPath(
			HttpServletRequest req, String reportPath, Map paraMap)
			throws Exception {
		Reportlet reportlet = EngineModuleFactory
				.generateReportlet(reportPath);

		String add = WebUtils.getIpAddr(req);
		Map p = WebUtils.parameters4SessionIDInforContainMPCache(req);
		// Entries in paraMap override request parameters that share a key.
		p.putAll(paraMap);
		ReportSessionIDInfor sessionIDInfor = new ReportSessionIDInfor(add, p,
				reportlet.createReport(AbstractReportletRequest
						.getInstance(req)), null, reportPath,
				new WriteActor(),
				AuthenticationFactory.exAuth4CommonAccess(req));
		return new ReportRepositoryDeal(req, sessionIDInfor, 96);
	}

	/**
	 * For every sheet of the write workbook, builds a JSON object holding its rendered HTML and
	 * the cell, relation, row and verifier data the offline page needs, and collects these under
	 * "lgps" in the base configuration.
	 */
	private String createConfig(ReportSessionIDInfor sessionIDInfor,
			ReportRepositoryDeal repo, ZipOutputStream out) throws Exception {

		JSONObject config = createReportConfig(sessionIDInfor, repo);

		JSONArray ja = new JSONArray();
		WriteWorkBook workBook = (WriteWorkBook) sessionIDInfor
				.getWorkBook2Show();
		// One calculator carrying the session parameters is shared by all sheets;
		// getPresentFormula uses it to list dictionary entries.
		Calculator ca = createCalculator(sessionIDInfor);
		for (int i = 0; i < workBook.getReportCount(); i++) {
			WriteECReport report = workBook.getWriteReport(i);
			JSONObject jo = new JSONObject();

			JSONObject dependOnWho = new JSONObject();
			JSONObject whoDependOn = new JSONObject();
			JSONArray colArray = new JSONArray();
			JSONArray rowArray = new JSONArray();
			JSONArray insRowArray = new JSONArray();
			JSONArray deletedRows = new JSONArray();

			String content = createContent(sessionIDInfor, repo, i);
			String oriPath = DataUtils.createServletURL(repo
					.getHttpServletRequest()) + "?op=resource&resource=";
			// Turns encoded servlet resource URLs in the sheet HTML into relative paths:
			// servletURL?op=resource&resource=/com/fr/a.png becomes inc/images/com/fr/a.png, which
			// putResource then finds.
			content = content.replaceAll(
					Pattern.quote(CodeUtils.attributeHtmlEncode(oriPath)), incName + "/" + imageRootName);
			// With inInc false, only matched paths that contain /com/fr are copied into the zip.
			putResource(out,content, false);
			collectDependenceConfig(report, whoDependOn, dependOnWho);
			collectColRowArray(report, colArray, rowArray);

			collectDelInsRowArray(report, insRowArray);

			collectDeletedRows(report, deletedRows);

			jo.put(OfflineUtils.HTML, content);
			jo.put(OfflineUtils.BASE_CELLS, createBaseCells(report, ca));
			jo.put(OfflineUtils.RESULT_CELLS, createResultCells(report));
			jo.put(OfflineUtils.DEPEND_ON_WHO, dependOnWho);
			jo.put(OfflineUtils.WHO_DEPEND_ON, whoDependOn);
			jo.put(OfflineUtils.COL_ARRAY, colArray);
			jo.put(OfflineUtils.ROW_ARRAY, rowArray);
			jo.put(OfflineUtils.ORI_INS_ROW_ARR, insRowArray);
			jo.put(OfflineUtils.DELETED_ROWS, deletedRows);
			jo.put(OfflineUtils.VERIFY, createVerify(report));

			ja.put(jo);
		}

		config.put("lgps", ja);

		return config.toString();
	}

	/**
	 * Puts the session's execution parameters into a namespace so formulas evaluated with this
	 * calculator can reference them.
	 */
	private Calculator createCalculator(ReportSessionIDInfor sessionIDInfor) {
		Calculator ca = Calculator.createCalculator();
		ParameterMapNameSpace m = ParameterMapNameSpace.create(sessionIDInfor
				.getParameterMap4Execute());
		ca.pushNameSpace(m);
		return ca;
	}

	private JSONObject createReportConfig(ReportSessionIDInfor sessionIDInfor,
			ReportRepositoryDeal repo) throws Exception {
		JSONObject config = new JSONObject();
		config.put("requestURL", repo.getHttpServletRequest().getRequestURL());
		Object reportlet = sessionIDInfor.getParameterValue("reportlet");
		// Falls back to the REPORTNAME parameter when no "reportlet" parameter is set.
		config.put("reportlet", reportlet == null ? sessionIDInfor
				.getParameterValue("REPORTNAME") : reportlet);
		config.put("parameters", createParameters(sessionIDInfor));
		// 取ConfigManager中值的反值
		config.put("writeShortCuts",
				!ConfigManager.getInstance().isWriteShortCuts());
		config.put("exportTime", new Date());

		// configMap entries are put last, so they replace any key of the same name set above.
		for (String key : configMap.keySet()) {
			config.put(key, configMap.get(key));
		}

		return config;

	}

	/**
	 * Renders one sheet to an HTML fragment through the offline cell writer. A write-frozen row or
	 * column gives frozen layout; otherwise the whole grid is clipped into one table wrapped by a
	 * background div sized to the report, with floating items placed on that div.
	 */
	private String createContent(ReportSessionIDInfor sessionIDInfor,
			ReportRepositoryDeal repo, int reportIndex) {
		ECReport report = (ECReport) sessionIDInfor.getReport2Show(reportIndex);
		Calculator c = Calculator.createCalculator();
		c.setAttribute(Report.class, report);

		Tag sheet_container_tag = new Tag("div");
		sheet_container_tag.cls("sheet-container");
		HTMLWriter htmlWriter = HTMLStreamWriter.getInstance();

		CellHtmlWriter cellWriter = new WriteOfflineCellWriter(repo,
				reportIndex, (WriteECReport) report);
		AbstractWebReportCase reportCase = new WebWriteElementReportCase(
				report, repo);
		// The frozen position from the template, moved to its place in the result grid when the
		// report is a WriteECReport.
		ColumnRow cr = this.getFrozenColumnRow(report);
		if (cr != null) {
			htmlWriter.writeFrozenContent(sheet_container_tag,
					(WebReportCase) reportCase, cr, reportIndex, cellWriter,
					repo);
		} else {

			// The rectangle spans every column and row of the report case, so the whole sheet goes
			// into one table.
			Tag reportTableTag = htmlWriter.clipReport2Html(
					(WebReportCase) reportCase, new Rectangle(0, 0,
							reportCase.getColumnCount(),
							reportCase.getRowCount()), reportIndex,
					cellWriter, repo);

			// 加上背景.
			int reportWidth = Math.max(reportCase.getColWidth(), 1);
			int reportHeight = Math.max(reportCase.getRowHeight(), 1);

			Tag backgroundTag = new Tag("div");
			if (ReportUtils.getReportSettings(report).getBackground() != null) {
				BaseHTMLWriterUtils.writeBackground(backgroundTag, ReportUtils
						.getReportSettings(report).getBackground(),
						new Dimension(reportWidth, reportHeight), false, repo);
			}
			backgroundTag.sub(reportTableTag);

			// 给sheet container加一层类似display box的东西
			sheet_container_tag.css("width", reportTableTag.getCss("width"));
			sheet_container_tag.sub(backgroundTag);

			// Floating items are placed inside the background div, using the same report width and
			// height.
			DataAction.dealWithFloatItems(report, repo, reportWidth,
					reportHeight, backgroundTag);

			// 规定节点大小
			backgroundTag.css("width", reportWidth + "px").css("height",
					reportHeight + "px");
		}

		// Runs in both branches, adding editor markup to the sheet container.
		DataAction.__write_editor__with_EditComp(sheet_container_tag, repo);

		return sheet_container_tag.toHtml();
	}

	/**
	 * Gives one entry per template cell that result cells came from, keyed by its template
	 * position; later expanded copies of the same template cell are skipped. For example, template
	 * A1 expanded into A1 to A5 yields a single "A1" entry.
	 */
	private JSONObject createBaseCells(WriteECReport report, Calculator ca)
			throws Exception {
		JSONObject cells = new JSONObject();
		List cellList = new ArrayList();
		Iterator iterator = report.cellIterator();
		while (iterator.hasNext()) {
			CellElement ce = (CellElement) iterator.next();

			// The cast requires every cell returned by the iterator to be a BCE_WRITE; any other
			// type throws ClassCastException.
			TemplateCellElement ce_from = ((BCE_WRITE) ce).getBeFrom()
					.get_ce_from();

			ColumnRow cr = ColumnRow.valueOf(ce_from.getColumn(), ce_from
					.getRow());
			if (!cellList.contains(cr))
				cellList.add(cr);		 
			else
				continue;

			JSONObject jo = new JSONObject();
			Object value = ce_from.getValue();
			Object present = ce_from.getPresent();
			
			// The string form of the ColumnRow is used both here and as the key of the entry.
			jo.put("cr", cr + "");
			// getValueForWeb gives a plain value or a computed result, getFormulaForWeb the
			// formula text, so a formula cell carries both its result and its source.
			jo.put("value", getValueForWeb(value));
			jo.put("formula", getFormulaForWeb(value));
			jo.put("presentValue", getValueForWeb(present));
			jo.put("presentFormula", getPresentFormula(ce, ca));
			// 原模板格子的行列跨度
			jo.put("oriRowSpan", ce_from.getRowSpan());
			jo.put("oriColSpan", ce_from.getColumnSpan());

			// Expansion direction and parent cells are only written when the template cell has
			// expand attributes.
			CellExpandAttr expandAttr = ce_from.getCellExpandAttr();
			if (expandAttr != null) {
				jo.put("direction", expandAttr.getDirection());
				jo.put("leftDefault", expandAttr.isLeftParentDefault());
				jo.put("upDefault", expandAttr.isUpParentDefault());
				jo.put("left", expandAttr.getLeftParentColumnRow());
				jo.put("up", expandAttr.getUpParentColumnRow());
			}

			// Insert policy and default insert value are only written when the template cell has
			// an insert policy.
			CellInsertPolicyAttr insertAttr = ce_from.getCellInsertPolicyAttr();
			if (insertAttr != null) {
				jo.put("insertPolicy", insertAttr.getInsertPolicy());
				jo.put("defaultInsertValue", insertAttr.getDefaultInsertValue());
				
			}
			cells.put(cr + "", jo);
		}

		return cells;
	}

	/**
	 * Current value of each result cell, keyed by result position; cells whose web value is the
	 * empty string, which includes every value getValueForWeb cannot express, are left out.
	 */
	private JSONObject createResultCells(WriteECReport report) throws Exception {

		JSONObject resultCells = new JSONObject();
		Iterator iterator = report.cellIterator();
		while (iterator.hasNext()) {
			CellElement ce = (CellElement) iterator.next();
			ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
			JSONObject jo = new JSONObject();
			Object value = getValueForWeb(ce.getValue());
			// 空值不放入
			if (!ComparatorUtils.equals(value, ""))
				try {
					jo.put("value", value);
					// A failing put is swallowed, which just drops that cell from the output.
					resultCells.put(cr + "", jo);
				} catch (Exception e) {
				}
		}
		return resultCells;

	}

	/**
	 * Strings and numbers come back as they are. A formula is evaluated: a ResultFormula uses its
	 * stored result, or evaluates its transfer content when that result is null; if that still
	 * gives null, the formula itself is evaluated by a new calculator with no parameters. Only a
	 * String, a Number, or a non-empty FArray holding only strings and numbers survives; FArray
	 * [1,"a"] is returned, while [1, a Date], null, dates and other objects all become "".
	 */
	private Object getValueForWeb(Object value) {
		if (value instanceof String || value instanceof Number)
			return value;
		else if (value instanceof Formula) {
			Object res = null;
			try {
				if (value instanceof ResultFormula) {
					ResultFormula rf = (ResultFormula) value;
					if (rf.getResult() != null)
						res = rf.getResult();
					else
						res = Calculator.createCalculator().eval(
								rf.getTransferContent());
				}
				// res is still null here when the value is not a ResultFormula, or when its result
				// path yielded null.
				if (res == null) {
					res = Calculator.createCalculator().eval((Formula) value);
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage());
			}

			if (res instanceof String || res instanceof Number) {
				return res;
			}
			if (res instanceof FArray && ((FArray) res).length() > 0) {
				boolean isPlainValue = true; // 判断数组中的值是否全部为String或Number
				int len = ((FArray) res).length();
				for (int i = 0; i < len; i++) {
					Object elem = ((FArray) res).elementAt(i);
					if (!(elem instanceof String || elem instanceof Number)) {
						isPlainValue = false;
						break;
					}
				}
				if (isPlainValue) {
					return res;
				} else {
					return "";
				}
			}
		}
		return "";
	}

	/**
	 * Gives the formula's content text, or "" for any non-formula value, so plain cells send an
	 * empty formula.
	 */
	private Object getFormulaForWeb(Object value) {
		if (value instanceof Formula) {
			return ((Formula) value).getContent();
		}
		return "";
	}

	/**
	 * Builds a formula string for the result cell's present. A FormulaPresent gives its formula; a
	 * FormulaDictionary whose produce formula is exactly "=$$$" gives its execute formula; any
	 * other dictionary becomes a switch over every entry it lists now, e.g. entries (1,"Male"),
	 * (2,"Female") give switch($$$,"1","Male","2","Female"). An empty dictionary, another produce
	 * formula or any other present gives "".
	 */
	private String getPresentFormula(CellElement ce, Calculator ca) {
		if (ce instanceof BCE_WRITE) {
			BCE_WRITE w = (BCE_WRITE) ce;
			Present present = w.getPresent();
			if (present instanceof FormulaPresent) {
				return ((FormulaPresent) present).getFormulaContent();
			} else if (present instanceof DictPresent) {
				Dictionary dp = ((DictPresent) present).getDictionary();
				if (dp instanceof FormulaDictionary) {
					FormulaDictionary fd = (FormulaDictionary) dp;
					if (ComparatorUtils.equals(fd.getProduceFormula(), "=$$$")) {
						return fd.getExcuteFormula();
					}
				} else {
					// Entries come from the shared calculator, so dictionaries that depend on
					// parameters list the values for this export's parameters.
					Iterator entryIt = dp.entrys(ca);
					if (entryIt.hasNext()) {
						String str = "switch($$$,";
						while (entryIt.hasNext()) {
							Dictionary.MV mv = (Dictionary.MV) entryIt.next();
							str += "\"" + mv.getModel() + "\",\"" + mv.getView()
									+ "\"";
							if (entryIt.hasNext()) {
								str += ",";
							}
						}
						str += ")";
						return str;
					}
				}
			}
		}
		return "";
	}

	/**
	 * 收集依赖关系：只放入关系表中存在引用或被依赖关系的格子。
	 * 
	 * @param report
	 * @param whoDependOn
	 * @param dependOnWho
	 * @throws Exception
	 */
	public static void collectDependenceConfig(WriteECReport report,
			JSONObject whoDependOn, JSONObject dependOnWho) throws Exception {
		// The cast needs the report to be a CalculatableResWorkSheet; the relation map comes from
		// its SE.
		SE se = ((CalculatableResWorkSheet) report).getSE();
		Map map = se.getWrite_relation_map();

		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			// Only ColumnRow keys are used; any other key type in the map is skipped.
			if (key instanceof ColumnRow) {
				ColumnRow rootCR = (ColumnRow) key;
				FormulaRelation fr = (FormulaRelation) map.get(key);

				// Link relations go into whoDependOn and depend relations into dependOnWho, each
				// as a list of "cell-sheetIndex" strings such as "B3-0".
				if (fr.getLinkRelation() != null) {
					JSONArray ja;
					// An array already stored under this key is appended to instead of being
					// replaced.
					if (whoDependOn.opt(rootCR + "") != null) {
						ja = (JSONArray) (whoDependOn.get(rootCR + ""));
					} else {
						ja = new JSONArray();
						whoDependOn.put(rootCR + "", ja);
					}

					for (Object obj : fr.getLinkRelation()) {
						if (obj instanceof RelationElem) {
							RelationElem re = (RelationElem) obj;
							ColumnRow cr = ColumnRow.valueOf(re.getCell()
									.getColumn(), re.getCell().getRow());
							ja.put(cr + "-" + re.getSheetIndex());
						}
					}
				}
				// Same layout as the link relations, stored in dependOnWho.
				if (fr.getDependRelation() != null) {
					JSONArray ja;
					if (dependOnWho.opt(rootCR + "") != null) {
						ja = (JSONArray) (dependOnWho.get(rootCR + ""));
					} else {
						ja = new JSONArray();
						dependOnWho.put(rootCR + "", ja);
					}

					for (Object obj : fr.getDependRelation()) {
						if (obj instanceof RelationElem) {
							RelationElem re = (RelationElem) obj;
							ColumnRow cr = ColumnRow.valueOf(re.getCell()
									.getColumn(), re.getCell().getRow());
							ja.put(cr + "-" + re.getSheetIndex());
						}
					}
				}
			}
		}

	}

	/**
	 * Fills rowArray with get_oi_row for each row index of the box case and colArray with
	 * get_oi_column for each column index, so a position in either array is a result row or column
	 * index.
	 */
	private void collectColRowArray(WriteECReport report, JSONArray colArray,
			JSONArray rowArray) {
		SE se = ((CalculatableResWorkSheet) report).getSE();
		SE.Box2DCase box = se.getBoxCase();
		for (int i = 0; i < box.getRowCount(); i++) {
			rowArray.put(box.get_oi_row(i));
		}
		for (int i = 0; i < box.getColumnCount(); i++) {
			colArray.put(box.get_oi_column(i));
		}

	}

	/**
	 * Adds an "idx-count-cell-type" record for insert and delete cells. Type 0 or 1 means an
	 * insert or delete button was found for the cell's template position, and the cell is that
	 * button's shifted position; type 2 or 3 means no button, and the cell is the cell's own
	 * position. idx counts all records of both kinds together.
	 */
	private void collectDelInsRowArray(WriteECReport report,
			JSONArray insRowArray) {
		SE se = ((CalculatableResWorkSheet) report).getSE();
		SE.Box2DCase box = se.getBoxCase();
		// rows holds one entry per result row; ArrayUtils.indexOf finds the first result row whose
		// entry equals a given template row.
		int[] rows = box.get_oi_rows();

		Map insMap = getOriInsDelBtnMap(report);

		int idx = 0;
		int lastDealInsRow = -1, lastDealDelRow = -1;
		Iterator iterator = report.cellIterator();
		while (iterator.hasNext()) {
			Object ce = iterator.next();
			if (ce instanceof BCE_WRITE) {
				BCE_WRITE wce = (BCE_WRITE) ce;
				boolean isInsert = (wce instanceof BCE_Insert);
				boolean isDelete = wce.isDel();
				// Cells that are neither insert cells nor marked deleted add no record.
				if (!isInsert && !isDelete)
					continue;

				// 计算增行删行按钮的位置
				ColumnRow curCR = ColumnRow.valueOf(wce.getColumn(), wce
						.getRow());
				ColumnRow oriCR = wce.getColumnRowFrom();
				ColumnRow cr = curCR;

				// Only cells on a row past the last handled insert row are recorded, so with
				// row-ordered iteration each row yields at most one insert record.
				if (isInsert && wce.getRow() > lastDealInsRow) {
					int count = 1;
					int type = 2;
					ColumnRow btnCR = getOriInsDelButton(insMap, oriCR, true);
					if (btnCR != null) {
						count = ((AppendRowButton) insMap.get(btnCR))
								.getCount();

						// Shifts the button by the cell's offset from its template row's first
						// position. With rows [0,1,2,2,2,3], a button at template row 3, and a
						// cell from template row 2 now at row 4 with row span 1: 5 + 4 - 2 - 1 =
						// 6.
						cr = ColumnRow
								.valueOf(btnCR.column, ArrayUtils.indexOf(rows,
										btnCR.row)
										+ curCR.row
										- ArrayUtils.indexOf(rows, oriCR.row)
										- wce.getRowSpan());
						type = 0;
					}

					// A button count of 3 at row 4 gives 6, so insert cells on rows 5 and 6 add no
					// further record.
					lastDealInsRow = curCR.row + count - 1;

					insRowArray.put(idx + recordDelimiter + count
							+ recordDelimiter + cr + recordDelimiter + type);
					idx++;
				}

				if (isDelete && wce.getRow() > lastDealDelRow) {
					int count = 1;
					int type = 3;

					ColumnRow btnCR = getOriInsDelButton(insMap, oriCR, false);
					if (btnCR != null) {
						cr = ColumnRow
								.valueOf(btnCR.column, ArrayUtils.indexOf(rows,
										btnCR.row)
										+ curCR.row
										- ArrayUtils.indexOf(rows, oriCR.row)
										- wce.getRowSpan());
						type = 1;
					}

					// count is always 1 for deletes, so only further delete cells on this same row
					// are skipped.
					lastDealDelRow = curCR.row + count - 1;

					insRowArray.put(idx + recordDelimiter + count
							+ recordDelimiter + cr + recordDelimiter + type);
					idx++;
				}
			}
		}
	}

	/**
	 * Maps the template position of each cell carrying an AppendRowButton or DeleteRowButton to
	 * that widget; the first widget seen for a template position is kept.
	 */
	private Map getOriInsDelBtnMap(WriteECReport report) {
		Map insMap = new HashMap();
		Iterator it = report.cellIterator();
		while (it.hasNext()) {
			Object ce = it.next();
			if (ce instanceof BCE_WRITE) {
				BCE_WRITE wce = (BCE_WRITE) ce;
				Widget w = wce.getWidget();
				if (w instanceof AppendRowButton || w instanceof DeleteRowButton) {
					ColumnRow oriCR = wce.getColumnRowFrom();
					if (!insMap.containsKey(oriCR))
						insMap.put(oriCR, w);
				}
			}
		}
		return insMap;
	}

	/**
	 * Linear search for an append (isInsert) or delete button whose fix cell equals oriCR,
	 * returning the button's own template position, or null if there is none. HashMap iteration
	 * order decides which one is returned when several match.
	 */
	private ColumnRow getOriInsDelButton(Map insMap, ColumnRow oriCR,
			boolean isInsert) {
		Iterator insIt = insMap.keySet().iterator();
		while (insIt.hasNext()) {
			ColumnRow key = (ColumnRow) insIt.next();
			Widget w = (Widget) insMap.get(key);
			if (isInsert) {
				if (w instanceof AppendRowButton
						&& ComparatorUtils.equals(
								((AppendRowButton) w).getFixCell(), oriCR))
					return key;
			} else {
				if (w instanceof DeleteRowButton
						&& ComparatorUtils.equals(
								((DeleteRowButton) w).getFixCell(), oriCR))
					return key;
			}
		}
		return null;
	}

	/**
	 * Lists result rows whose first BCE_WRITE cell, as met by the iterator, is marked deleted;
	 * later cells on the same row are not checked.
	 */
	private void collectDeletedRows(WriteECReport report, JSONArray deletedRows) {
		Iterator iterator = report.cellIterator();
		int lastRow = -1;
		while (iterator.hasNext()) {
			Object ce = iterator.next();
			if (ce instanceof BCE_WRITE) {
				BCE_WRITE wce = (BCE_WRITE) ce;
				int row = wce.getRow();
				if (row > lastRow) {
					if (wce.isDel()) {
						deletedRows.put(row);
					}
					lastRow = row;
				}
			}
		}

	}

	/**
	 * One array entry per verifier, in order: a ValueVerifier gives its formula text and message,
	 * and any other verifier gives an {"UNSUPPORT": true} entry, so array positions match verifier
	 * indexes.
	 */
	private JSONArray createVerify(WriteECReport report) throws Exception {
		JSONArray ja = new JSONArray();
		ReportWriteAttrProvider writeAttr = report.getReportWriteAttr();
		// With no write attributes the result is an empty array.
		if (writeAttr == null)
			return ja;

		int len = writeAttr.getVerifierCount();
		for (int i = 0; i < len; i++) {
			if (writeAttr.getVerifier(i) instanceof ValueVerifier) {
				ValueVerifier verifier = (ValueVerifier) writeAttr
						.getVerifier(i);
				JSONObject jo = new JSONObject();
				jo.put("formula", verifier.getFormula().getContent());
				jo.put("message", verifier.getMessage());
				ja.put(jo);
			} else {

				JSONObject jo = new JSONObject();
				jo.put("UNSUPPORT", true);
				ja.put(jo);
			}
		}

		return ja;
	}

	private JSONObject createParameters(ReportSessionIDInfor sessionIDInfor)
			throws Exception {

		JSONObject jo = new JSONObject();
		Map paras = sessionIDInfor.getParameterMap4Execute();

		// These five FR_ entries are removed before the remaining parameters are copied, so they
		// do not appear in the exported configuration.
		paras.remove("FR_USERNAME");
		paras.remove("FR_AUTHORITY");
		paras.remove("FR_FS_AUTH_KEY");
		paras.remove("FR_USERPOSITION");
		paras.remove("FR_CURRENT_PRIVILEGE_LOADER");

		Set set = paras.keySet();

		// Keys are turned into strings; each value goes into the JSON as it is.
		for (Object k : set) {
			jo.put(k + "", paras.get(k));
		}

		return jo;
	}

	/**
	 * 生成离线页面的内容js
	 * 
	 * @param sessionIDInfor
	 *            报表会话
	 * @param repository
	 *            资源仓储区
	 * @param out
	 *            zip输出流
	 * @return 内容js
	 * @throws Exception
	 *             如果出现错误, 则抛出异常
	 */
	private String createContentJs(ReportSessionIDInfor sessionIDInfor,
			Repository repository, ZipOutputStream out) throws Exception {
		// Base template variables for the common pane; the entries added below complete
		// tpl_script.js.
		Map map = ReportWebUtils.context4CommonPaneTpl(repository
				.getHttpServletRequest(), sessionIDInfor);

		Actor actor = sessionIDInfor.getActor();

		Calculator c = Calculator.createCalculator();
		// The calculator's Report attribute is the context book; createToolbarJs uses it when
		// turning toolbars into JSON.
		c.setAttribute(Report.class, sessionIDInfor.getContextBook());

		JSONObject jo = actor.panelConfig(repository);
		jo.put("type", "write");
		map.put("panel_config", jo.toString());

		// pi 组件的动作函数
		map.put("__pi__", String.valueOf(false));

		// 加载载入页面, 写相关的载入页面
		map.put("loading", this.createLoadJs(repository));

		// JSON型的ToolBar
		map.put("toolbar_conf", this.createToolbarJs(repository, actor, c));

		// JS内容
		String js = TemplateUtils.renderTemplate(
				"/com/fr/web/core/tpl/tpl_script.js", map)
				+ '\n';
		// The write scripts follow the rendered template; rp_tools.js is added only when the
		// request carries a positive __processtaskid__.
		js += BaseUtils.readResourceAsString("/com/fr/write/web/js/write.js") + '\n';
		js += BaseUtils.readResourceAsString("/com/fr/write/web/js/write_offline.js") + '\n';
		if (this.getProcessTaskId(repository) > 0) {

			js += BaseUtils.readResourceAsString(
					"/com/fr/web/core/process/reportprocess/web/rp_tools.js")
					+ '\n';
		}
		// Rewrites servlet resource URLs in the scripts to inc/images relative paths.
		js = this.replaceServletURL(js, false) + '\n';

		// Images are collected from the text before dealImportJs appends the imported files.
		putResource(out,js, false);
		js = dealImportJs(js);

		return js;
	}

	/**
	 * 返回写报表载入页面的内容
	 * 
	 * @param repository
	 *            资源仓储区
	 * @return 载入页面的内容
	 * @throws Exception
	 *             如果出现错误, 则抛出异常
	 */
	private String createLoadJs(Repository repository) throws Exception {
		Map map = new HashMap();

		map.put("rtype", "write");

		// Each report name becomes a tab entry through executeSheetName; names starting with "="
		// are evaluated first.
		int reportCount = ((ReportSession) RepositoryHelper
				.getSessionIDInfor(repository)).getReportCount();
		JSONArray ja = new JSONArray();

		for (int i = 0; i < reportCount; i++) {
			String title = ((ReportSession) RepositoryHelper
					.getSessionIDInfor(repository)).getReportName(i);
			executeSheetName(repository, title, ja, i);
		}
		map.put("sheets", ja);
		// Parameter panel configuration for the write page.
		map.put("param", RTypeService.config4ParameterPanel(repository, false));
		map.put("browserbg", BaseHTMLWriterUtils
				.jsonBackground(ReportUtils
						.getBrowserBackgroundFromWorkBook(((ReportSession) RepositoryHelper
								.getSessionIDInfor(repository)).getContextBook()),
								repository));

		return TemplateUtils.renderTemplate("/com/fr/web/core/tpl/loading.tpl",
				map);
	}

	/**
	 * For each configured JavaScript import, emits a script tag pointing at inc/<path> and copies
	 * the file from the web report folder into the zip; without imports it returns "".
	 */
	private String createImportJs(ReportSessionIDInfor sessionIDInfor,
			ZipOutputStream out) {
		ReportWebAttr attr = sessionIDInfor.getWorkBookDefine()
				.getReportWebAttr();
		if (attr == null || attr.getJSImportCount() == 0)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < attr.getJSImportCount(); i++) {
			String path = attr.getJSImport(i);
			sb.append("<script type=\"text/javascript\" src=\"" + incName
					+ "/" + path + "\"></script>");
			putImportResource(out, path);
		}
		return sb.toString();
	}

	/**
	 * Same as createImportJs, but for stylesheet imports and link tags.
	 */
	private String createImportCss(ReportSessionIDInfor sessionIDInfor,
			ZipOutputStream out) {
		ReportWebAttr attr = sessionIDInfor.getWorkBookDefine()
				.getReportWebAttr();
		if (attr == null || attr.getCSSImportCount() == 0)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < attr.getCSSImportCount(); i++) {
			String path = attr.getCSSImport(i);
			sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\""
					+ incName + "/" + path + "\">");
			putImportResource(out, path);
		}
		return sb.toString();
	}

	/**
	 * Reads the file as UTF-8 text and writes it with the platform default encoding; a failure is
	 * logged, which can leave an empty entry already opened in the zip.
	 */
	private void putImportResource(ZipOutputStream out, String path) {
		try {
			out.putNextEntry(new ZipEntry(this.getFatherPath() + path));
			String fp = FRContext.getCurrentEnv().getWebReportPath() + "/"
					+ path;
			out.write(TemplateUtils.readTemplate2String(fp, "UTF-8").getBytes());
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	/**
	 * 执行报表名字的公式
	 * 
	 * @param repository
	 *            仓储使用类
	 * @param title
	 *            公式
	 * @param ja
	 *            执行的结果JSON数组
	 * @param index
	 *            报表index
	 */
	private static void executeSheetName(Repository repository, String title,
			JSONArray ja, int index) {
		// A null title adds no tab, so the sheets array can be shorter than the report count;
		// errors are logged and also drop that tab.
		try {
			if (title == null) {
				return;
			}

			CalculatorProvider ca = repository.getCalculator();

			if (title.startsWith("=")) {
				Object result = ca.eval(title);

				Object value = CalculatorProviderContext.getValueConverter()
						.result2Value(result);

				title = Utils.objectToString(value);
			}

			// The id joins the title and index, e.g. title "Sheet1" at index 0 gives "Sheet10".
			ja.put(new JSONObject().put("id", title + index).put("lazyload",
					true).put("closable", true).put("title", title));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	/**
	 * 返回工具条js内容
	 * 
	 * @param repository
	 *            资源仓储区
	 * @param policy
	 *            演员
	 * @param c
	 *            计算器
	 * @return 返回工具条js内容
	 */
	private String createToolbarJs(Repository repository, Actor policy,
			Calculator c) {

		// Starts from the default offline toolbar and adds AppendColumnRow and DeleteColumnRow at
		// most once each, only if any of the actor's toolbars contains them, then always Undo,
		// Redo and Clear.
		JSONArray ja = new JSONArray();
		ToolBarManager toolBarManager = ToolBarManager
				.createDefaultWriteOfflineToolbar();
		ToolBar toolBar = toolBarManager.getToolBar();

		boolean appendRCAdded = false;
		boolean deleteRCAdded = false;
		ToolBarManager[] oriToolbars = policy.toolbarManagers(repository);
		for (int i = 0; i < oriToolbars.length; i++) {
			ToolBar tb = oriToolbars[i].getToolBar();
			int len = tb.getWidgetCount();
			for (int j = 0; j < len; j++) {
				// The else-if means one widget can add at most one of the two buttons.
				if (!appendRCAdded && tb.getWidget(j) instanceof AppendColumnRow) {
					toolBar.addWidget(new AppendColumnRow());
					appendRCAdded = true;
				} else if (!deleteRCAdded
						&& tb.getWidget(j) instanceof DeleteColumnRow) {
					toolBar.addWidget(new DeleteColumnRow());
					deleteRCAdded = true;
				}
			}
		}
		toolBar.addWidget(new Undo());
		toolBar.addWidget(new Redo());
		toolBar.addWidget(new Clear());

		long taskId = this.getProcessTaskId(repository);
		long allTaskID = this.getAllProcessTaskId(repository);
		// With a process task, the process helper works on the res list and every manager left in
		// it is serialized; otherwise only the default manager is.
		if (taskId > 0) {
			List<ToolBarManager> res = new ArrayList<ToolBarManager>();
			res.add(toolBarManager);

			ReportWebUtils.dealReportProcessToolbar(repository,
					new ToolBarManager[] { toolBarManager }, res, taskId,
					allTaskID);

			for (ToolBarManager tm : res) {
				ja.put(tm.toJSONConfig(repository, c));
			}
		} else {
			ja.put(toolBarManager.toJSONConfig(repository, c));
		}

		return ja.toString();
	}

	private String createJS(ReportRepositoryDeal repo) throws Exception {

		HttpServletRequest req = repo.getHttpServletRequest();

		Locale locale = WebUtils.getLocale(req);

		String finereport_js = "";

		// 生成js时暂时关闭心跳, 之后恢复原值
		Map variables = (Map) Calculator.getSavedVariables();
		String heardBeat = Utils.objectToString(variables
				.get("session_heart_beat"));
		Calculator.setThreadSavedParameter("session_heart_beat", "false");
		finereport_js = EmbResourceService.createDefaultJs(req, locale) + '\n';
		Calculator.setThreadSavedParameter("session_heart_beat", heardBeat);

		// addJavaScript also records these names in jsList, so later import calls for them are
		// skipped.
		String[] others = otherJsFiles();
		for (int i = 0; i < others.length; i++) {
			finereport_js = this.addJavaScript(finereport_js, others[i]);
		}

		// 去处理FR.$defaultImport()的js
		finereport_js = this.dealImportJs(finereport_js);

		return finereport_js + '\n';
	}

	/**
	 * Classpath paths of the jQuery helpers appended to finereport.js.
	 */
	private String[] otherJsFiles() {
		return new String[] { "com/fr/web/core/js/jquery.calculator.js",
				"com/fr/web/core/js/jquery.function.js" };
	}

	/**
	 * Joins the client stylesheets, write.css, the extra list (currently empty) and, with a
	 * process task, rp_tools.css; then rewrites resource URLs to images/, copies the images they
	 * name, and appends the toolbar CSS.
	 */
	private String createCSS(ZipOutputStream out, ReportRepositoryDeal repo)
			throws Exception {
		String filereport_css = "";
		String[] files = StableFactory.getCssFiles4WebClient();
		for (int i = 0; i < files.length; i++) {
			filereport_css += BaseUtils.readResourceAsString(files[i]) + '\n';
		}
		// 共性的写样式
		filereport_css += BaseUtils
				.readResourceAsString("/com/fr/write/web/css/write.css")
				+ '\n';

		String[] otherCssFiles = otherCssFiles();

		for (int i = 0; i < otherCssFiles.length; i++) {
			filereport_css += BaseUtils
					.readResourceAsString(otherCssFiles[i])
					+ '\n';
		}

		if (this.getProcessTaskId(repo) > 0) {
			filereport_css += BaseUtils
					.readResourceAsString("/com/fr/web/core/process/reportprocess/web/rp_tools.css")
					+ '\n';
		}
		// 让离线包转向
		filereport_css = filereport_css.replaceAll(
				"\\$\\{servletURL\\}\\?op=resource&resource=/", imageRootName
						+ "/");
		// After the rewrite, the CSS refers to images/com/fr/a.png relative to inc; with inInc
		// true, putResource matches com/fr/a.png and stores it at root/inc/images/com/fr/a.png,
		// which that relative path reaches.
		putResource(out,filereport_css, true);
		// The toolbar CSS is added after the scan, because dealWithToolbarCss writes its sprite
		// itself.
		filereport_css += this.dealWithToolbarCss(repo, out) + '\n';

		return filereport_css;
	}

	private String[] otherCssFiles() {
		return new String[] {};
	}

	/**
	 * Finds resource paths in the text, reads each from the classpath, and writes each to the zip
	 * at most once per report.
	 */
	private void putResource(ZipOutputStream out, String css, boolean inInc)
			throws Exception {

	
		// With inInc the pattern is com\/fr\/+ followed by path characters; otherwise inc+
		// followed by them, matching e.g. inc/images/com/fr/a.png. The class allows & # ; so
		// HTML-encoded paths are matched whole.
		String reg = (inInc ? "com\\/fr\\/" : incName) + "+[\\/\\w&#;.-]+";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(css);
		while (matcher.find()) {
			String path = matcher.group();

			// Paths containing HTML numeric entities are decoded before use.
			if (path.indexOf("&#") != -1) {
				path = CodeUtils.attributeHtmlDecode(path);
			}

			// 图片路径和js路径要执行的操作是不一样的
			if (!inInc && path.indexOf("/com/fr") == -1) {
				continue;
			}

			String realPath = path;
			// Removes "inc" plus "images" plus one separator, 10 characters, so
			// inc/images/com/fr/a.png becomes the classpath path /com/fr/a.png.
			if (path.startsWith(incName + "/")) {
				realPath = path.substring(incName.length()
						+ imageRootName.length() + 1);

			}

			// 读图片文件
			InputStream ip = BaseUtils.readResource(realPath);
			byte[] image = null;
			// A missing resource gives a null stream and that path is skipped.
			if (ip != null) {
				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				byte[] buff = new byte[BUFFER_LEN]; // buff用于存放循环读取的临时数据
				int rc = 0;
				while ((rc = ip.read(buff, 0, BUFFER_LEN)) > 0) {
					swapStream.write(buff, 0, rc);
				}
				image = swapStream.toByteArray();

				// With inInc the matched path is placed under root/inc/images/; otherwise it
				// already starts with inc/images and is placed under root/.
				String totalPath = rootName + "/"
						+ (inInc ? incName+"/" + imageRootName+"/" : "") + path;
				// 写进zip文件里
				if (image.length > 0 && !resourceList.contains(totalPath)) {
					out.putNextEntry(new ZipEntry(totalPath));
					out.write(image);
					resourceList.add(totalPath);
				}
			}

		}
		

	}

	/**
	 * Appends the file with its resource URLs rewritten to inc/images and records the name in
	 * jsList.
	 */
	private String addJavaScript(String js, String fileName) {
		js += this
				.replaceServletURL(
						BaseUtils.readResourceAsString(fileName),
						false) + '\n';
		jsList.add(fileName);
		return js;
	}

	/**
	 * 解析FR.$defaultImport()用的, 比如有
	 * FR.$defaultImport('/com/fr/base/core/js/fineui.js');
	 * FR.$defaultImport('/com/fr/web/core/js/fineouter.js');
	 * FR.$defaultImport('/com/fr/write/js/write.js');
	 * 
	 * 遇到此种情况则把此js文件按此名称加上, 并去掉导入语句
	 * 
	 * @param js
	 *            需要处理的js字符串
	 * 
	 * @return 处理完成的js
	 */
	private String dealImportJs(String js) {
		String reg = "FR\\.\\$defaultImport\\(+['\\\"\\,\\.\\/ \\w\\r\\n]+\\)";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(js);
		String added = "";
		while (matcher.find()) {
			String path = matcher.group();
			if (!path.contains(".js"))
				continue;
			// Takes the text from two characters past "(", skipping the parenthesis and the
			// opening quote, up to and including ".js";
			// FR.$defaultImport('/com/fr/write/js/write.js') gives /com/fr/write/js/write.js.
			String fileName = path.substring(path.indexOf("(") + 2, path
					.indexOf(".js") + 3);
			if (fileName.length() > 0 && !jsList.contains(fileName)) {
				// The appended files are not scanned themselves, so import calls inside them stay
				// in the output.
				added = addJavaScript(added, fileName);
				jsList.add(fileName);
			}
		}
		// The matcher still holds the text as it was before any files were appended. The
		// replaceAll returns that original text with the import calls removed, and the JS
		// appended during the loop follows it.
		return matcher.replaceAll("") + added;
	}

	/**
	 * Points the toolbar CSS at images/com/fr/web/images/toolbar-image.png instead of the servlet
	 * icon URL, and writes the combined icon image to that path under inc.
	 */
	private String dealWithToolbarCss(ReportRepositoryDeal repo,
			ZipOutputStream out) throws Exception {
		HttpServletRequest req = repo.getHttpServletRequest();
		String imagePath = imageRootName + "/com/fr/web/images/toolbar-image.png";

		String toolbarCss = IconManager.getIconManager().getCssFile(
				WebUtils.createServletURL(req), Browser.resolve(req));
		// The "?" is escaped because the URL is used as a replaceAll pattern.
		String imageUrl = DataUtils.createServletURL(repo
				.getHttpServletRequest())
				+ "\\?op=toolbar_icon&id=toolbar-image.png";

		toolbarCss = toolbarCss.replaceAll(imageUrl, imagePath);

		byte[] image = IconManager.getIconManager().getAllInOneImageBytes(
				WebUtils.createServletURL(req));

		// Stored at root/inc/images/..., so the relative path in finereport.css, which sits in
		// inc, reaches it.
		out.putNextEntry(new ZipEntry(this.getFatherPath() + imagePath));
		out.write(image);

		return toolbarCss;
	}

	private void putOtherResource(ZipOutputStream out) throws Exception {

		// Tree images named as images/com/fr/...; with inInc true they are stored under
		// inc/images.
		String inIncString = imageRootName
				+ "/com/fr/web/core/js/jquerytree/images/s.gif"
				+ '\n'
				+ imageRootName
				+ "/com/fr/web/core/js/jquerytree/images/icons/checkbox_0.gif"
				+ '\n'
				+ imageRootName
				+ "/com/fr/web/core/js/jquerytree/images/icons/checkbox_1.gif"
				+ '\n'
				+ imageRootName
				+ "/com/fr/web/core/js/jquerytree/images/icons/checkbox_2.gif"
				+ '\n';

		String outIncString = incName + "/" + imageRootName + "..." + '\n';
		putResource(out, inIncString, true);
		putResource(out, outIncString, false);

		// Localized readme text stored at the report's root folder.
		String readMe = Inter.getLocText("FR-Engine-Offline_ReadMe");
		byte[] bytes = readMe.getBytes();
		out
				.putNextEntry(new ZipEntry(rootName + "/" + "readme.txt"));
		out.write(bytes);

	}

	/**
	 * 返回需要冻结的行列(如果设定了需要冻结的行列的话). 没有设定需要冻结的行列时返回null
	 * 
	 * @param report
	 *            前端报表
	 * @return 需要冻结的行列
	 */
	private ColumnRow getFrozenColumnRow(Report report) {
		ReportSettingsProvider rs;

		// A report without settings, or without a write-frozen position, gives null and so normal
		// layout.
		if ((rs = report.getReportSettings()) != null) {
			ColumnRow cr = rs.getWriteFrozenColumnRow();
			if (cr != null) {
				// A WriteECReport maps the template position to its result position; other reports
				// use the template coordinates as they are.
				if (report instanceof WriteECReport) {
					return ((WriteECReport) report)
							.getResultColumnRow(ColumnRow.valueOf(cr.column,
									cr.row));
				} else {
					return ColumnRow.valueOf(cr.column, cr.row);
				}
			}
		}

		return null;
	}

	/**
	 * Gives root/inc/, built from the rootName set at the start of putReport.
	 */
	private String getFatherPath() {
		return rootName + "/" + incName + "/";

	}

	private String getImageFatherPath() {
		return this.getFatherPath() + imageRootName + "/";

	}

	/**
	 * Handles four spellings of the servlet resource URL, with or without spaces and with single
	 * or double quotes: FR.servletURL + '?op=resource&resource=/com/fr/a.png' becomes
	 * 'inc/images/com/fr/a.png', or 'images/com/fr/a.png' when inInc is true.
	 */
	private String replaceServletURL(String str, boolean inInc) {
		String rep = inInc ? imageRootName : (incName + "/" + imageRootName);
		return str.replaceAll(
				"FR.servletURL \\+ '\\?op=resource\\&resource=", "'" + rep)
				.replaceAll("FR.servletURL\\+'\\?op=resource\\&resource=",
						"'" + rep).replaceAll(
						"FR.servletURL \\+ \\\"\\?op=resource\\&resource=",
						"\"" + rep).replaceAll(
						"FR.servletURL\\+\\\"\\?op=resource\\&resource=",
						"\"" + rep);
	}

	/**
	 * 获取当前流程任务ID
	 * 
	 * @param repository
	 *            仓储使用类
	 * @return Long 流程id
	 */
	private long getProcessTaskId(Repository repository) {
		// Parsed from the __processtaskid__ request parameter; callers treat a value greater than
		// zero as an active process task.
		return ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(
				repository.getHttpServletRequest(), "__processtaskid__"));
	}

	/**
	 * 获取总流程任务ID
	 * 
	 * @param repository
	 *            仓储使用类
	 * @return Long 流程id
	 */
	private long getAllProcessTaskId(Repository repository) {
		// Parsed from __allprocesstaskid__; only used with the task id when building the process
		// toolbar.
		return ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(
				repository.getHttpServletRequest(), "__allprocesstaskid__"));
	}
}
