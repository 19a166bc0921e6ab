/*
 * Keeps one shared set of custom report settings that is loaded from and saved to
 * customconfig.xml: privilege timeouts, Excel cell adjustments, widget flags, the report path
 * prefix, dialect rereading, hidden-part dropping, stream buffer size and gzip use. getInstance
 * builds the single instance on its first call and has it read the file with readXMLFile. An
 * environment-change listener, registered when the class loads, sets the instance back to null, so
 * the next getInstance reads the file again. readXML maps each known child tag to a setter with a
 * default for missing attributes, and writeXML emits the same tags inside a CustomConfig element.
 */
package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 个性化参数设置
 */
public class CustomConfigManager extends XMLFileManager {

	/**
	 * These are the fallbacks readXML uses when the privilegeTimeout tag lacks either timeout
	 * attribute. They equal the field initializers below, so a missing attribute and a missing tag
	 * give the same value.
	 */
	private static final long DEFAULT_DIGITAL_PRIVILEGE = 90000l;
	private static final long DEFAULT_USERNAME_PRIVILEGE = 1200000l;
	private static final String PRIVILEGE_TIMEOUT_XML = "privilegeTimeout";
	private static final String DIGITAL_PRIVILEGE_XML = "digitalPrivilegeTimeout";
	private static final String USERNAME_PRIVILEGE_XML = "usernamePrivilegeTimeout";
	private static final String EXPORT_FULL_IMAGE = "exportFullImage";
	private static final String EXCEL_ADJUST = "excelAdjust";
	public static final String REPORT_PREFIX = "reportPrefix";
	public static final String DROP_HIDDEN = "dropHidden";
	public static final String STREAM_BUFFER = "streamBuffer";
	
	/**
	 * Initial values stand until readXML meets the matching tag. checkWidget starts false, yet a
	 * CheckWidget tag without a check attribute sets it to true.
	 */
	private long digitalPrivilegeTimeout = 90000l;
	private long usernamePrivilegeTimeout = 1200000l;
	private boolean exportFullImg4Excel = false;
	private float excelAdjustHeight = 20.1f;
	private double excelAdjustWidth = 34.742;
	private boolean importDoubleDir = false;
	private boolean checkWidget = false;
	private boolean printWidget = false;
	private String reportPrefix = "";
	private boolean readDialectAgain = false;
	private boolean dropHidden = false;
	private boolean useGzip = false;
	private int streamBufferSize = 32768;
	
	/**
	 * Null before the first getInstance and again after each environment change; both methods that
	 * touch it are synchronized on the class.
	 */
	private static CustomConfigManager configManager = null;

	/**
	 * 装载CustomConfigManager
	 *
	 * @return 返回CustomConfigManager
	 */
	public synchronized static CustomConfigManager getInstance() {
		// The read happens inside the synchronized method, so concurrent first callers get one
		// instance that has already loaded the file.
		if (configManager == null) {
			configManager = new CustomConfigManager();
			configManager.readXMLFile();
		}
		return configManager;
	}

	static {
		// Registered once, when the class is initialized, so every later environment change resets
		// the cached instance.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {

			public void envChanged() {
				CustomConfigManager.envChanged();
			}
		});
	}

	/**
	 * Only the reference is dropped; the file is read on the next getInstance, not here, and
	 * callers still holding the old object keep the values it loaded.
	 */
	private synchronized static void envChanged() {
		configManager = null;
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private CustomConfigManager() {

	}

	public long getUsernamePrivilegeTimeout() {
		return usernamePrivilegeTimeout;
	}

	public void setUsernamePrivilegeTimeout(long usernamePrivilegeTimeout) {
		this.usernamePrivilegeTimeout = usernamePrivilegeTimeout;
	}

	public long getDigitalPrivilegeTimeout() {
		return digitalPrivilegeTimeout;
	}

	public void setDigitalPrivilegeTimeout(long digitalPrivilegeTimeout) {
		this.digitalPrivilegeTimeout = digitalPrivilegeTimeout;
	}

	/**
	 * 是否将excel中跨页的单元格显示全.
	 * @return 是否将excel中跨页的单元格显示全.
	 */
	public boolean isExportFullImg4Excel() {
		return exportFullImg4Excel;
	}

	/**
	 * 设置是否将excel中跨页的单元格显示全.
	 * @param exportFullImg4Excel 是否将excel中跨页的单元格显示全.
	 */
	public void setExportFullImg4Excel(boolean exportFullImg4Excel) {
		this.exportFullImg4Excel = exportFullImg4Excel;
	}

	/**
	 * 获取报表写出到excel时单元格高度的调整值.
	 * @return 高度调整值.
	 */
	public float getExcelAdjustHeight() {
		return excelAdjustHeight;
	}

	/**
	 * 设置报表高度调整值.
	 * @param excelAdjustHeight 高度调整值.
	 */
	public void setExcelAdjustHeight(float excelAdjustHeight) {
		this.excelAdjustHeight = excelAdjustHeight;
	}

	/**
	 * 获取报表写出到excel时单元格宽度调整值.
	 * @return adjust width
	 */
	public double getExcelAdjustWidth() {
		return excelAdjustWidth;
	}

	/**
	 * 设置报表宽度调整值.
	 * @param excelAdjustWidth adjust width
	 */
	public void setExcelAdjustWidth(double excelAdjustWidth) {
		this.excelAdjustWidth = excelAdjustWidth;
	}

	/**
	 * 是否丢弃隐藏部分.
	 * @return boolean
	 */
	public boolean isDropHidden() {
		return dropHidden;
	}

	/**
	 * 设置是否丢弃隐藏部分.
	 * @param dropHidden 是否丢弃隐藏部分.
	 */
	public void setDropHidden(boolean dropHidden) {
		this.dropHidden = dropHidden;
	}

	/**
	 * 读写流时的缓存区大小
	 * @return 缓冲区大小
	 */
	public int getStreamBufferSize() {
		return streamBufferSize;
	}

	/**
	 * 设置读写流时的缓冲区的大小
	 * @param streamBufferSize 缓冲区的大小
	 */
	public void setStreamBufferSize(int streamBufferSize) {
		this.streamBufferSize = streamBufferSize;
	}

	/**
	 * 是否导入双目录
	 * @return 是则返回true,否则返回false
	 */
	public boolean isImportDoubleDir() {
		return importDoubleDir;
	}

	/**
	 * 设置是否导入双目录
	 * @param importDoubleDir 是否导入双目录
	 */
	public void setImportDoubleDir(boolean importDoubleDir) {
		this.importDoubleDir = importDoubleDir;
	}

	/**
	 * 是否检查插件
	 * @return 是否检查插件
	 */
	public boolean isCheckWidget() {
		return checkWidget;
	}

	/**
	 * 设置是否检查插件
	 * @param checkWidget 是否检查插件
	 */
	public void setCheckWidget(boolean checkWidget) {
		this.checkWidget = checkWidget;
	}

	/**
	 * 是否容许打印插件
	 * @return boolean 是否容许打印插件
	 */
	public boolean isPrintWidget() {
		return printWidget;
	}

	/**
	 * 设置是否容许打印插件
	 * @param printWidget 是否容许打印插件
	 */
	public void setPrintWidget(boolean printWidget) {
		this.printWidget = printWidget;
	}

	/**
	 * 获取报表路径的前缀
	 * @return 报表路径的前缀
	 */
	public String getReportPrefix() {
		return reportPrefix;
	}

	/**
	 * 设置报表路径的前缀
	 * @param reportPrefix 报表路径的前缀
	 */
	public void setReportPrefix(String reportPrefix) {
		this.reportPrefix = reportPrefix;
	}

	/**
	 * 是否重新读取数据库dialect
	 * @return 是否重新读取
	 */
	public boolean isReadDialectAgain() {
		return readDialectAgain;
	}

	/**
	 * 设置是否重新读取数据库dialect
	 * @param readDialectAgain 是否重新读取
	 */
	public void setReadDialectAgain(boolean readDialectAgain) {
		this.readDialectAgain = readDialectAgain;
	}
	
	/**
	 * 用于获取是否使用gzip进行压缩
	 * @return 是否进行压缩
	 */
	public boolean isUseGzip() {
		return useGzip;
	}

	/**
	 * 用于设置是否使用gzip进行压缩
	 */
	public void setUseGzip(boolean useGzip) {
		this.useGzip = useGzip;
	}
	
	/**
	 * 返回文件名.
	 * @return 文件名.
	 */
	public String fileName() {
		return "customconfig.xml";
	}

	/**
	 * 从XMLReader中读取配置.
	 *
	 * @param reader xml读取流
	 */
	public void readXML(XMLableReader reader) {
		// Handles one child tag per call; the root element and unknown tag names are ignored,
		// leaving fields at their current values.
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (ComparatorUtils.equals(PRIVILEGE_TIMEOUT_XML, name)) {
				// Each attribute is defaulted separately, so a tag carrying only one timeout still
				// resets the other to its default.
				this.setDigitalPrivilegeTimeout(reader.getAttrAsLong(DIGITAL_PRIVILEGE_XML, DEFAULT_DIGITAL_PRIVILEGE));
				this.setUsernamePrivilegeTimeout(reader.getAttrAsLong(USERNAME_PRIVILEGE_XML, DEFAULT_USERNAME_PRIVILEGE));
			} else if (ComparatorUtils.equals(EXPORT_FULL_IMAGE, name)) {
				this.setExportFullImg4Excel(reader.getAttrAsBoolean("excel", false));
			} else if (ComparatorUtils.equals(EXCEL_ADJUST, name)) {
				this.setExcelAdjustHeight(reader.getAttrAsFloat("height", 20.1f));
				this.setExcelAdjustWidth(reader.getAttrAsDouble("width", 34.742));
			} else if (name.equals("PrintWidget")) {
				this.setPrintWidget(reader.getAttrAsBoolean("print", false));
			} else if (name.equals("CheckWidget")) {
				this.setCheckWidget(reader.getAttrAsBoolean("check", true));
			} else if (name.equals("ImportDoubleDir")) {
				this.setImportDoubleDir(reader.getAttrAsBoolean("doubledir", false));
			} else if (ComparatorUtils.equals(REPORT_PREFIX, name)) {
				String pre = reader.getAttrAsString("prefix", "");
				// The regex matches a single backslash, so Windows separators become forward
				// slashes.
				pre = pre.replaceAll("\\\\", "/");
				// Normalizes to a leading slash and no trailing slash: "reports\sub\" becomes
				// "reports/sub/", then "/reports/sub/", then "/reports/sub". An empty prefix stays
				// empty and a lone "/" becomes empty. Only one trailing slash is removed.
				if (!StringUtils.isEmpty(pre) && !pre.startsWith("/")) {
					pre = "/" + pre;
				}
				if (pre.endsWith("/")) {
					pre = pre.substring(0, pre.length() - 1);
				}
				this.setReportPrefix(pre);
			} else if ("Dialect".equals(name)) {
				this.setReadDialectAgain(reader.getAttrAsBoolean("readDialectAgain", false));
			} else if (DROP_HIDDEN.equals(name)) {
				this.setDropHidden(reader.getAttrAsBoolean("page", false));
			} else if (STREAM_BUFFER.equals(name)) {
				// A missing size falls back to 32768, the field's initial value; the value is
				// stored without range checks.
				this.setStreamBufferSize(reader.getAttrAsInt("size", 32768));
			} else if (name.equals("useGzip")) {
				this.setUseGzip(reader.getAttrAsBoolean("use", false));
			}
		}
	}

	/**
	 * 输出配置文件.
	 *
	 * @param writer xml输出流.
	 */
	public void writeXML(XMLPrintWriter writer) {

		// Writes the tags readXML recognizes with the same attribute names, so a written file
		// reads back into the same values.
		writer.startTAG("CustomConfig");
		writer.startTAG(PRIVILEGE_TIMEOUT_XML).attr(DIGITAL_PRIVILEGE_XML, getDigitalPrivilegeTimeout())
				.attr(USERNAME_PRIVILEGE_XML, getUsernamePrivilegeTimeout()).end();
		writer.startTAG(EXPORT_FULL_IMAGE).attr("excel", isExportFullImg4Excel()).end();
		writer.startTAG(EXCEL_ADJUST).attr("height", getExcelAdjustHeight()).attr("width", getExcelAdjustWidth()).end();
		writer.startTAG("PrintWidget").attr("print", isPrintWidget()).end();
		writer.startTAG("CheckWidget").attr("check", isCheckWidget()).end();
		
		// ImportDoubleDir is written only when true; on reading, an absent tag leaves the field at
		// its initial false.
		if(isImportDoubleDir()){
			writer.startTAG("ImportDoubleDir").attr("doubledir", true).end();
		}
		
		writer.startTAG(REPORT_PREFIX).attr("prefix", getReportPrefix()).end();
		writer.startTAG("Dialect").attr("readDialectAgain", isReadDialectAgain()).end();
		writer.startTAG(DROP_HIDDEN).attr("page", isDropHidden()).end();
		writer.startTAG(STREAM_BUFFER).attr("size", getStreamBufferSize()).end();
		writer.startTAG("useGzip").attr("use", isUseGzip()).end();
		// Closes the CustomConfig element opened first.
		writer.end();
		
	}
}
