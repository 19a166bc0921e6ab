/*
 * Holds the server-wide report configuration as one lazily built shared instance, loaded from
 * config.xml through the inherited XML file support, or from the bundled
 * ReportServerParameter.rxml resource when that read fails. The static instance is guarded by
 * class-level synchronization: getInstance builds it, envChanged clears it so the next call
 * rebuilds it for a new environment, and readInputStream replaces it. readXML is called once per
 * XML node and sends each child tag name to a setter or helper reader. writeXML emits a
 * ReportServerParameter root whose child tags are the ones readXML recognises, so a written file
 * can be read back.
 */
package com.fr.base;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralContext;
import com.fr.general.LogConfig;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class ConfigManager extends XMLFileManager implements ConfigProvider {
	/**
	 * Shared instance; null means the next getInstance call builds and loads a new one.
	 */
	private static ConfigManager configManager = null;

    /**
     * 400000 ms is 400 seconds, or 6 minutes 40 seconds; also the fallback when a SessionInfo tag
     * lacks checkTime.
     */
    private static final long DEFAULT_CHECK_TIME = 400000l; //默认无交互判定session死亡的时间(毫秒)

	/**
	 * Synchronized on the class, so concurrent first calls build only one instance. If both the
	 * file read and the resource fallback fail, the instance still returns with its field
	 * defaults, or with whatever was parsed before an exception.
	 */
	public synchronized static ConfigManager getInstance() {
		if (configManager == null) {
			configManager = new ConfigManager();
			/**
			 * 读取配置文件里的参数配置到配置管理器的实例中
			 */
			if (!configManager.readXMLFile()) {
				// 读取失败
				// 改为读取资源文件ReportServerParameter.rxml
				InputStream in = FRContext.getResourceStream("ReportServerParameter.rxml");
				// A missing resource is skipped silently, leaving the defaults in place.
				if (in != null) {
					try {
						XMLTools.readInputStreamXML(configManager, in);
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}
		return configManager;
	}

	/**
	 * Shares the class lock with getInstance, so a clear cannot interleave with a half-built
	 * instance.
	 */
	private synchronized static void envChanged() {
		configManager = null;
	}
	//建立一个监听器
	static {
		// Registered once, when the class is first loaded.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				ConfigManager.envChanged();
			}
		});
	}

	/**
	 * Parses into a fresh manager and publishes it only after parsing succeeds, so an exception
	 * keeps the previous instance. It is then written to the current environment's resources.
	 */
	public synchronized static void readInputStream(InputStream input) throws Exception {
		ConfigManager manager = new ConfigManager();
		XMLTools.readInputStreamXML(manager, input);
		configManager = manager;
		FRContext.getCurrentEnv().writeResource(configManager);
	}

	/**
	 * Null means unset; getServerCharset fills it in from the locale on first read.
	 */
	private String serverCharset = null;// 服务器编码

	private Level serverLogLevel = Level.WARNING;

	private FArray mailAddress4log = new FArray();// 发送日志的邮件地址
	/**
	 * Free-form attributes; writeXML persists only values that implement XMLWriter, and no branch
	 * of readXML fills this map.
	 */
	private Map globalAttrMap = new HashMap();
	private EmailManager emailManager = new EmailManager();// 发送邮件相关的配置管理对象
	// 全局变量
	private Parameter[] globeParameters = new Parameter[0];
	private EmbeddedTableData embeddedTableData = new EmbeddedTableData();// 自定义地域相关

	/**
	 * Styles keyed by name; writeStyles and the partial-name lookup both follow this map's key
	 * iteration order.
	 */
	private Map styleMap = new ListMap();

	private boolean popupFlashPrintSetting = true;// 弹出FLASH打印设置
	private boolean fitPaper = false;     // flash打印是否适应纸张
	public boolean isFitPaper() {
        return fitPaper;
    }

    public void setFitPaper(boolean fitPaper) {
        this.fitPaper = fitPaper;
    }

    private boolean writeShortCuts = true;//快捷方式
	private boolean popupPdfPrintSetting = true;// 弹出PDF打印设置
	private boolean popupAppletPrintSetting = false;// 弹出Java打印Applet设置

	/**
	 * Kept as "ReportServer" unless a ServletMapping tag carries a pattern attribute.
	 */
	private String ServletMapping = "ReportServer"; //内建映射接口
	private boolean supportGzip = false;
	private boolean isLicUseLock = false;
	private boolean isDownChromeFrameInLocal = false;
	private boolean isIncludeString = false;
	/**
	 * Not read or written by readXML or writeXML, so it lasts only in memory.
	 */
	private int serverLanguage = 0;
	private String resultSaverClassName = null;
	private String errorTemplate = null;// 未捕捉的错误发送到指定的模板，而不是弹出错误提示

	/**
	 * Null until a PlatformConnection tag is read; writeSomeOther skips it while null.
	 */
	private JDBCDatabaseConnection platformConnection;

	private String jbosswebappname = "WebReport";

    private long sessionDeadCheckTime = DEFAULT_CHECK_TIME;  //session死活判断的时间阀值

    private boolean sendHeartBeat = true;

    /**
     * Empty by default, but a Hyperlink tag without defaultLinkPath sets it to null.
     */
    private String hyperlinkAddress = "";//超链默认的地址

	private ConfigManager() {
	}

	/**
	 * @return 配置文件目录下的这个配置文件.
	 */
	public String fileName() {
		return "config.xml";
	}

	//服务器编码
	public String getServerCharset() {
		// 未设置时根据地域取默认编码
		if (serverCharset == null) {
			// The locale default is cached here, so a later locale change has no effect until
			// setServerCharset(null) is called.
			serverCharset = getDefaultBrowserCharset();
		}
		return serverCharset;
	}

	public void setServerCharset(String serverCharset) {
		this.serverCharset = serverCharset;
	}

	/**
	 * Compares the context locale with the fixed Locale constants through ComparatorUtils.equals;
	 * for example, SIMPLIFIED_CHINESE gives "GBK". Any other locale falls back to "UTF-8".
	 */
	private String getDefaultBrowserCharset() {
		if (ComparatorUtils.equals(Locale.SIMPLIFIED_CHINESE, FRContext.getLocale())) {
			return "GBK";
		} else if (ComparatorUtils.equals(Locale.TRADITIONAL_CHINESE, FRContext.getLocale())) {
			return "BIG5";
		} else if (ComparatorUtils.equals(Locale.JAPANESE, FRContext.getLocale())) {
			return "EUC_JP";
		} else if (ComparatorUtils.equals(Locale.KOREAN, FRContext.getLocale())) {
			return "EUC_KR";
		}
		return "UTF-8";
	}

	/**
	 * Description: 得到服务器日志输出的log等级 (默认为warns档)
	 * @return 服务器日志等级
	 */
	public Level getServerLogLevel() {
		return serverLogLevel;
	}

	/**
	 * Description: 设置服务器日志输出等级
	 * @param serverLogLevel 日志等级
	 */
	public void setServerLogLevel(Level serverLogLevel) {
		this.serverLogLevel = serverLogLevel;
	}
	public FArray getMailAddress4log() {
		return mailAddress4log;
	}
	public void setMailAddress4log(FArray mailAddress4log) {
		this.mailAddress4log = mailAddress4log;
	}

	/**
	 * Splits on commas without trimming, so "a@x, b@y" yields "a@x" and " b@y". A null argument
	 * throws NullPointerException.
	 */
	public void setMailAddress4log(String mailAddress4log) {

		String[] mails = mailAddress4log.split(",");
		this.mailAddress4log =  new FArray(mails);
	}
	public LogConfig getLogConfig() {

		// LogConfig lives in its own static registry rather than in this instance, so the getter
		// and setter act globally.
		return LogConfig.getLogConfig();
	}
	public void setLogConfig(LogConfig logConfig) {

		LogConfig.registerLogConfig(logConfig);
	}

	public boolean isWriteShortCuts() {
		return writeShortCuts;
	}

	public void setWriteShortCuts(boolean writeShortCuts) {
		this.writeShortCuts = writeShortCuts;
	}

	
	public boolean isPopupFlashPrintSetting() {
		return popupFlashPrintSetting;
	}

	public boolean isPopupAppletPrintSetting() {
		return popupAppletPrintSetting;
	}

	public boolean isPopupPdfPrintSetting() {
		return popupPdfPrintSetting;
	}

	public void setPopupAppletPrintSetting(boolean popupAppletPrintSetting) {
		this.popupAppletPrintSetting = popupAppletPrintSetting;
	}

	public void setPopupFlashPrintSetting(boolean popupFlashPrintSetting) {
		this.popupFlashPrintSetting = popupFlashPrintSetting;
	}

	public void setPopupPdfPrintSetting(boolean popupPdfPrintSetting) {
		this.popupPdfPrintSetting = popupPdfPrintSetting;
	}
	
	/**
	 * 设置是否开启Gzip传输工具
	 * @param supprotGzip 是否开启
	 */
	public void setSupportGzip(boolean supprotGzip) {
		this.supportGzip = supprotGzip;
	}
	
	/**
	 * 服务器是否支持Gzip传输 
	 * @return 支持Gzip传输则返回true
	 */
	public boolean isSupportGzip() {
		return this.supportGzip;
	}
	
	/**
	 * 设置是否使用锁
	 * @param isLicUseLock 是否使用
	 */
	public void setLicUseLock(boolean isLicUseLock) {
		this.isLicUseLock = isLicUseLock;
	}

	/**
	 * 判断有没有使用锁
	 * @return 使用则返回真
	 */
	public boolean isLicUseLock() {
		return this.isLicUseLock;
	}

	public void setServerLanguage(int language) {
		this.serverLanguage = language;
	}

	public int getServerLanguage() {
		return this.serverLanguage;
	}

	/**
	 * 是否存在风格.
	 * @return 一个风格对象是否存在
	 */
	public boolean hasStyle() {
		return !styleMap.isEmpty();
	}

	/**
	 * 风格的名字迭代器.
	 * @return 迭代器
	 */
	public Iterator getStyleNameIterator() {
		return styleMap.keySet().iterator();
	}

	/**
	 * 获取风格对象.
	 * @param name 风格的名字
	 * @return 风格
	 */
	public Style getStyle(String name) {
		// Tries an exact lookup first and falls back to partial matching only when the name
		// contains "..".
		Style style = (Style) styleMap.get(name);
		if (style == null && name != null && name.indexOf("..") != -1) {
			style = getStyle4HalfName(name);
		}
		return style;
	}

	/**
	 * Strips every dot from the name and returns the first stored style whose name contains the
	 * rest. For example, "Blue.." becomes "Blue" and matches "DarkBlueTitle". When nothing
	 * matches, it returns NameStyle.getInstance() instead of null.
	 */
	private Style getStyle4HalfName(String halfName) {
		Iterator iterator = getStyleNameIterator();
		while(iterator.hasNext()){
			String name = ((String)iterator.next());
			if (name.indexOf(halfName.replace(".", "")) != -1){
				return getStyle(name);
			}
		}
		return NameStyle.getInstance();
	}

	/**
	 * 将(跟风格对象)对应的名字，放入到styleMap中.
	 * @param name 风格对象的名字(字符串)
	 * @param style 风格
	 */
	public void putStyle(String name, Style style) {
		//添加一个style为null 的分支
		if (style == null) {
			styleMap.remove(name);
		}

		// 已存在同名风格,直接返回
		if (styleMap.get(name) != null) {
			// The first style stored under a name wins; a later putStyle with the same name leaves
			// the stored non-null style in place.
			return;
		}

		styleMap.put(name, style);
	}

	/**
	 * 清除所有的风格.
	 */
	public void clearAllStyle() {
		styleMap.clear();
	}

	/**
	 * 返回报表结果集的保存类.
	 * @return 保存类名
	 */
	public String getResultSaverClassName() {
		return resultSaverClassName;
	}

	public EmailManager getEmailManager() {
		return emailManager;
	}

	/**
	 * 更改EmailManger实例引用为emailManager.
	 * @param emailManager 邮件管理
	 */
	public void setEmailManager(EmailManager emailManager) {
		this.emailManager = emailManager;
	}

	public JDBCDatabaseConnection getPlatformConnection() {
		return this.platformConnection;
	}

	public void putGlobalAttribute(Object key, Object value) {
		this.globalAttrMap.put(key, value);
	}

	public Object getGlobalAttribute(Object key) {
		return this.globalAttrMap.get(key);
	}

	/**
	 * 获取JbossWebappName
	 * @return 获取JbossWebappName，如产品，WebReport
	 */
	public String getJbossWebappName() {
		return this.jbosswebappname;
	}

    /**
     * 设置Jboss中的app名字.如产品，WebReport。
     * @param JbossWebappName 应用名
     */
	private void setJbossWebappName(String JbossWebappName) {
    this.jbosswebappname = JbossWebappName;
	}

    /**
     * 获取session失效时间阀值
     * @return 时间
     */
    public long getSessionDeadCheckTime() {
        return this.sessionDeadCheckTime;
    }

    public void setSessionDeadCheckTime(long checkTime) {
        this.sessionDeadCheckTime = checkTime;
    }

    public boolean isSendHeartBeat() {
        return this.sendHeartBeat;
    }

    public void setSendHeartBeat(boolean sendHeartBeat) {
        this.sendHeartBeat = sendHeartBeat;
    }

    public String getHyperlinkAddress() {
        return hyperlinkAddress;
    }

    public void setHyperlinkAddress(String address) {
        this.hyperlinkAddress = address;
    }

    /**
	 * 读取XMLable
	 * @param reader 读取xml数据
	 */
	public void readXML(XMLableReader reader) {
		// Only child nodes are handled. Both "Parameters" and "Global_Parameters" map to global
		// parameters, and both "ServerLogLevel" and "SetServerLogLevel" map to the log level. Any
		// unmatched tag goes to readSomeOther.
		String name = reader.getTagName();

		if (reader.isChildNode()) {
			if (name.equals("XMLVersion")) {
				String tmpVal = null;
				if ((tmpVal = reader.getElementValue()) != null) {
					reader.setXmlVersionByString(tmpVal);
				}
			} else if ("Write".equals(name)) {
				String tmpVal = null;
				// Without the attribute the charset stays as it was, so a null charset is still
				// derived from the locale later.
				if ((tmpVal = reader.getAttrAsString("serverCharacterEncoding", null)) != null) {
					this.setServerCharset(tmpVal);
				}
			} else if ("GZip".equals(name)) {
				this.setSupportGzip(reader.getAttrAsBoolean("run", false));
			} else if ("Lic".equals(name)) {
				this.setLicUseLock(reader.getAttrAsBoolean("useLock", false));
			} else if ("ServletMapping".equals(name)) {
				String tmpVal = null;
				if ((tmpVal = reader.getAttrAsString("pattern", null)) != null) {
					this.setServletMapping(tmpVal);
				}
			}else if("ChromeChart".equals(name)) {
				this.setDownChromeFrameInLocal(reader.getAttrAsBoolean("downLocal", false));
			}else if ("Parameters".equals(name) || "Global_Parameters".equals(name)) {
				globeParameters = BaseXMLUtils.readParameters(reader);
			} else if(name.equals("ReportWebAttr")){
				this.readReportWebAttr(reader);
			} else if ("ServerLogLevel".equals(name) || "SetServerLogLevel".equals(name)) {
				this.readServerLog(reader);
			} else if (name.equals("EmailManager")) {
				// Replaces the current EmailManager with a freshly read one instead of merging
				// into it.
				emailManager = new EmailManager();
				reader.readXMLObject(emailManager);
			} else if (name.equals("Styles")) {
				this.readStyles(reader);
			} else if ("SessionInfo".equals(name)) {
                // Missing attributes give 400000 ms and heartbeat on.
                long sessionDeadCheckTime = reader.getAttrAsLong("checkTime", DEFAULT_CHECK_TIME);
                boolean sendHeartBeat = reader.getAttrAsBoolean("heartBeat", true);
                this.setSessionDeadCheckTime(sessionDeadCheckTime);
                this.setSendHeartBeat(sendHeartBeat);
            } else if ("FlashPrint".equals(name)) {
				this.setPopupFlashPrintSetting(reader.getAttrAsBoolean("popupFlashPrintSetting", true));
				this.setFitPaper(reader.getAttrAsBoolean("fitPaper", false));
			} else if ("PdfPrint".equals(name)) {
				this.setPopupPdfPrintSetting(reader.getAttrAsBoolean("popupPdfPrintSetting", true));
			} else if ("AppletPrint".equals(name)) {
				// A missing attribute yields true here, although the field itself starts as false.
				this.setPopupAppletPrintSetting(reader.getAttrAsBoolean("popupAppletPrintSetting", true));
			} else if ("writeShortCuts".equals(name)) {
				this.setWriteShortCuts(reader.getAttrAsBoolean("writeShortCuts", true));
			} else if ("JbossWebappName".equals(name)) {
				// A missing name attribute sets null, replacing the "WebReport" default.
				this.setJbossWebappName(reader.getAttrAsString("name", null));
            } else if ("Hyperlink".equals(name)) {
                String tmpVal = reader.getAttrAsString("defaultLinkPath", null);
                this.setHyperlinkAddress(tmpVal);
            } else {
				this.readSomeOther(reader);
			}
		}
	}

	/**
	 * On each call, loads the tokenizer class by reflection and installs it in the static
	 * GeneralXMLTools.Object_Tokenizer, which every user of that field shares. If loading fails,
	 * the error is logged and whatever tokenizer was installed before is used.
	 */
	private void readReportWebAttr(XMLableReader reader) {

		// A new ThreadLocal is created for each call and carries this manager only into the
		// tokenizer call below.
		ThreadLocal threadLocal = new ThreadLocal();
		threadLocal.set(this);

        try{
			Class c = Class.forName("com.fr.xml.ReportXMLUtils$ReportObjectTokenizer");
			GeneralXMLTools.Object_Tokenizer = (ObjectTokenizer)c.newInstance();
		}catch(Exception e){
			FRContext.getLogger().error(e.getMessage());
		}

		GeneralXMLTools.Object_Tokenizer.tokenizerObject(reader, false, reader.getTagName(), threadLocal);
	}

	/**
	 * Tags that match none of these names are ignored without any message.
	 */
	private void readSomeOther(XMLableReader reader) {
		String name = reader.getTagName();
		if (ComparatorUtils.equals("ErrorHandler", name)) {
			this.setErrorTemplate(reader.getAttrAsString("template", null));
		} else if (ComparatorUtils.equals("PlatformConnection", name)) {
			platformConnection = new JDBCDatabaseConnection();
			reader.readXMLObject(platformConnection);
		} else if (ComparatorUtils.equals("CustomLocale", name)) {
			embeddedTableData = new EmbeddedTableData();
			reader.readXMLObject(embeddedTableData);
		} else if (ComparatorUtils.equals(LogConfig.XML_TAG, name)) {
			// The parsed LogConfig is registered globally through setLogConfig.
			setLogConfig((LogConfig)(reader.readXMLObject(new LogConfig())));
		} else if (ComparatorUtils.equals("FARRAY", name)) {
			// [email1, email2, email3, ...]
			setMailAddress4log((FArray)reader.readXMLObject(new FArray()));
		} else if (ComparatorUtils.equals("BIAttr", name)){
			this.setServerAddress(reader.getAttrAsString("serverAddress", null));
		}
	}
	private void readServerLog(XMLableReader reader) {


		// Level.parse accepts a level name such as "WARNING" or an integer value such as "900".
		// Unparseable text keeps the current level.
		String tmpVal = "";
		if ((tmpVal = reader.getElementValue()) != null) {
			Level level;
			try {
				level = Level.parse(tmpVal);
			}catch(IllegalArgumentException iae) {
				// 无法识别的日志等级,保持原等级
				return;
			}

			this.setServerLogLevel(level);
		}
	}

	/**
	 * Clearing at the attribute stage of the Styles tag means the file's styles replace the
	 * existing ones. Each SAttr name is carried in the XMLObject and used as the key for its Style
	 * child; a missing name becomes "". Because putStyle keeps the first entry, the first
	 * duplicate name in the file wins.
	 */
	private void readStyles(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable(){
			public void readXML(XMLableReader reader) {
				if (reader.isAttr()) {
					ConfigManager.this.clearAllStyle();
				}

				if (reader.isChildNode()) {
					String name = reader.getTagName();
					if ("SAttr".equals(name)) {
						String tmpName = "";
						String tmpVal = null;
						if ((tmpVal = reader.getAttrAsString("name", null)) != null) {
							tmpName = tmpVal;
						}

						reader.readXMLObject(new XMLObject(tmpName){
							public void readXML(XMLableReader reader) {
								if (reader.isChildNode()) {
									if ("Style".equals(reader.getTagName())) {
										Style tmpStyle = BaseXMLUtils.readFullStyle(reader);
										putStyle((String)getObject(), tmpStyle);
									}
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 将配置写入xml.
	 * @param writer xml输出
	 */
	public void writeXML(XMLPrintWriter writer) {

		// readXML picks branches by tag name, so the order of the children below serves only the
		// file layout.
		writer.startTAG("ReportServerParameter");

		// 日志等级写入XML
		if (serverLogLevel != null) {
			writer.startTAG("ServerLogLevel")
			.textNode(String.valueOf(getServerLogLevel()));
			writer.end();
		}
		// 日志配置及发送日志的邮件地址写入XML
		if (getLogConfig() != null) {
			this.getLogConfig().writeXML(writer);
		}
		if (mailAddress4log != null) {
			mailAddress4log.writeXML(writer);
		}
		// getServerCharset is used instead of the field, so a locale-derived default is written
		// out and becomes explicit the next time the file is read.
		writer.startTAG("Write").attr(
				"serverCharacterEncoding",
				this.getServerCharset());
		writer.end();
		
		writer.startTAG("GZip").attr(
				"run",
				this.isSupportGzip());
		writer.end();
		
		writer.startTAG("Lic").attr(
				"useLock",
				this.isLicUseLock());
		writer.end();
		
		writer.startTAG("ServletMapping").attr(
				"pattern",
				this.getServletMapping());
		writer.end();
		
		writer.startTAG("ChromeChart").attr(
				"downLocal", 
				this.isDownChromeFrameInLocal);
		writer.end();
		
		writer.startTAG("JbossWebappName").attr(
				"name",
				this.getJbossWebappName());
		writer.end();

        writer.startTAG("Hyperlink").attr(
                "defaultLinkPath",
                this.getHyperlinkAddress());
        writer.end();

		// Read back by readSomeOther through the BIAttr branch.
		writer.startTAG("BIAttr").attr("serverAddress", this.getServerAddress());
		writer.end();
				// Only attributes that can write themselves are emitted; any other values stay in
				// memory only.
				Iterator attrIterator = globalAttrMap.values().iterator();
		while(attrIterator.hasNext()){
			Object attr = attrIterator.next();
			if(attr instanceof XMLWriter){
				((XMLWriter)attr).writeXML(writer);
			}
		}

		if (emailManager != null) {
			emailManager.writeXML(writer);
		}
		// 全局变量写入XML
		StableXMLUtils.writeParameters(writer, globeParameters);
		// 样式表写入XML
		this.writeStyles(writer);
        // session管理写入xml
        this.writeSessionManage(writer);
		// 打印设置
		this.writePrint(writer);
		// 自定义地域信息
		writer.startTAG("CustomLocale");
		// Wrapped in a CustomLocale tag, which readSomeOther matches to rebuild embeddedTableData.
		embeddedTableData.writeXML(writer);
		writer.end();
		// 写其它的配置
		this.writeSomeOther(writer);
		writer.end();
	}

	/**
	 * Entries whose style is null are skipped, so they vanish on the next load.
	 */
	private void writeStyles(XMLPrintWriter writer) {
		writer.startTAG("Styles");
		Iterator styleNameIterator = getStyleNameIterator();
		while (styleNameIterator.hasNext()) {
			String name = (String) styleNameIterator.next();
			Style style = getStyle(name);
			if (style != null) {
				writer.startTAG("SAttr").attr("name", name);
				BaseXMLUtils.writeStyle(writer, style);
				writer.end();
			}
		}
		writer.end();
	}

    private void writeSessionManage(XMLPrintWriter writer) {
        // Uses the same tag and attribute names that readXML's SessionInfo branch reads.
        writer.startTAG("SessionInfo")
                .attr("checkTime", getSessionDeadCheckTime())
                .attr("heartBeat", isSendHeartBeat())
                .end();
    }

	private void writePrint(XMLPrintWriter writer) {
		// 写flash打印
		writer.startTAG("FlashPrint")
		.attr("popupFlashPrintSetting", this.isPopupFlashPrintSetting())
		.attr("fitPaper", this.isFitPaper())
		.end();
		
		// 写pdf打印
		writer.startTAG("PdfPrint")
		.attr("popupPdfPrintSetting", this.isPopupPdfPrintSetting())
		.end();
		
		//写 applet打印
		writer.startTAG("AppletPrint")
		.attr("popupAppletPrintSetting", this.isPopupAppletPrintSetting())
		.end();

		//写 创建桌面快捷方式
		writer.startTAG("writeShortCuts")
		.attr("writeShortCuts", this.isWriteShortCuts())
		.end();

		//写错误模板ErrorTemplate
		if (StringUtils.isNotEmpty(errorTemplate)) {
			
			// Written only for a non-empty template; readSomeOther reads it back through the
			// ErrorHandler branch.
			writer.startTAG("ErrorHandler")
					.attr("template", errorTemplate)
					.end();
		}
	}

	// 写其它的name数据对
	private void writeSomeOther(XMLPrintWriter writer) {
		// Omitted while no connection is set, which leaves platformConnection null after the next
		// read.
		if (this.platformConnection != null) {
			writer.startTAG("PlatformConnection");
			this.platformConnection.writeXML(writer);
			writer.end();
		}
	}

	/**
	 * Description: 获得全局变量设置
	 */
	public Parameter[] getGlobal_Parameters() {
		return globeParameters;
	}

	/**
	 * @param globeParameters the globeParameters to set
	 */
	public void setGlobal_Parameters(Parameter[] globeParameters) {
		this.globeParameters = globeParameters;
	}

	/**
	 * @return the ServletMapping
	 */
	public String getServletMapping() {
		return ServletMapping;
	}

	/**
	 * @param servletMapping the ServletMapping to set
	 */
	public void setServletMapping(String servletMapping) {
		ServletMapping = servletMapping;
	}

	public void setErrorTemplate(String errorTemplate) {
		this.errorTemplate = errorTemplate;

	}

	public String getErrorTemplate() {
		return this.errorTemplate;

	}

	public void setDownChromeFrameInLocal(boolean isDownChromeFrameInLocal) {
		this.isDownChromeFrameInLocal = isDownChromeFrameInLocal;
	}
	
	public boolean isDownChromeFrameInLocal() {
		return this.isDownChromeFrameInLocal;
	}
	public void setIncludeString(boolean isIncludeString) {
		this.isIncludeString = isIncludeString;
	}
	public boolean isIncludeString() {
		return isIncludeString;
	}

	public String getFlashInstallPath(Repository repo) {
		// The repository must be non-null; the URL comes from its browser object.
		return repo.getBrowser().getFlashPlayerInstallerURL();
	}

	/**
	 * 获取服务器地址
	 * @return 服务器地址
	 */
	public String getServerAddress() {
		return serverAddress;
	}

	/**
	 * 设置服务器地址
	 * @param serverAddress 服务器地址
	 */
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * Null until set or read from a BIAttr tag.
	 */
	private String serverAddress;
}
