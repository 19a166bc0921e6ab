/*
 * Parses the request's User-Agent header into a browser family and version once, in resolve, and
 * answers rendering, download and device questions from those two values, the raw user agent and
 * the box-model flag. resolve tries four regexes in a fixed order and keeps the first match, so
 * the family is webkit, opera, msie, mozilla, or null when nothing matched. Most queries combine
 * isIE, isWebkit or isFireFox with either versionLessThan or an exact version-string comparison.
 * Instances get their user agent only through resolve, and setBrowser can later override the
 * family.
 */
package com.fr.web;

import com.fr.general.ComparatorUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.BrowserProvider;
import com.fr.web.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * UA解析
 */
public class Browser implements BrowserProvider {
	/**
	 * Lower-cased header text; it is the literal "null" when the request has no user-agent header.
	 */
	private String userAgent;
	private String browser;
	/**
	 * Second capture group of the winning pattern; it can be null, e.g. when the mozilla pattern
	 * matched without a " rv:" part.
	 */
	private String version;
	/**
	 * Stays true unless the __boxModel__ request parameter is exactly "false"; isQuirksModel is
	 * its negation.
	 */
	private boolean boxModel = true;

	/**
	 * Order matters: a WebKit user agent also contains "mozilla", so webkit must be tried first,
	 * and opera is checked before msie.
	 */
	private static Pattern[] uaPatterns = new Pattern[] {
			Pattern.compile("(webkit)[ \\/]([\\w.]+)"),
			Pattern.compile("(opera)(?:.*version)?[ \\/]([\\w.]+)"),
			Pattern.compile("(msie) ([\\w.]+)"),
			Pattern.compile("(mozilla)(?:.*? rv:([\\w.]+))?"),
	};

	public static Browser resolve(HttpServletRequest req) {
		// String.valueOf turns a missing header into "null", so later contains/indexOf calls get a
		// string; "null" matches none of the patterns, leaving browser and version null.
		String userAgent = String.valueOf(req.getHeader("user-agent"))
				.toLowerCase();
		Browser browser = new Browser();
		browser.userAgent = userAgent;
		for (int ui = 0; ui < uaPatterns.length; ui++) {
			Matcher uMatcher = uaPatterns[ui].matcher(userAgent);
			// find matches anywhere in the string, and the break keeps the earliest pattern in
			// array order.
			if (uMatcher.find()) {
				browser.browser = uMatcher.group(1);
				browser.version = uMatcher.group(2);
				break;
			}
		}
		if ("false".equals(WebUtils.getHTTPRequestParameter(req, "__boxModel__"))) {
			browser.boxModel = false;
		}
		return browser;
	}

	public String getUserAgent() {
		return this.userAgent;
	}

	public String getBrowser() {
		return this.browser;
	}

	public boolean supportBoxModel() {
		return this.boxModel;
	}
	
	public boolean isLowIEVersion(){
		return isIE() && versionLessThan("9.0");
	}

	public boolean isLowIEVersionQuicksModel(){
		return isIE() && versionLessThan("9.0") && isQuirksModel();
	}

	public String getVersion() {
		return this.version;
	}

	/**
	 * The "trident" test catches user agents without an "msie" token; their version is whatever
	 * the matched pattern captured, such as the rv value from the mozilla pattern.
	 */
	public boolean isIE() {
		return "msie".equals(browser) || this.userAgent.contains("trident");
	}

	private boolean isOpera() {
		return "opera".equals(browser);
	}

	private boolean isWebkit() {
		return "webkit".equals(browser);
	}

	public boolean isFireFox() {
		return "mozilla".equals(browser);
	}

	/**
	 * Compares dot-separated numeric parts left to right, with missing parts counted as 0: "10.0"
	 * vs "9.0" gives false at 10>9, "8" vs "9.0" gives true, "9" vs "9.0" is equal and gives
	 * false. A null version counts as lower than anything, and a part that isn't a plain integer
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private boolean versionLessThan(String version4Compare) {
		if (this.version == null) {
			return true;
		}
		String[] vs = this.version.split("\\.");
		String[] vs4Compare = version4Compare.split("\\.");
		int longestLength = Math.max(vs4Compare.length, vs.length);
		for (int i = 0; i < longestLength; i++) {
			int v = vs.length > i ? Integer.parseInt(vs[i]) : 0;
			int v4c = vs4Compare.length > i ? Integer.parseInt(vs4Compare[i])
					: 0;
			if (v < v4c) {
				return true;
			}
			if (v > v4c) {
				return false;
			}
		}
		return false;
	}

	/*
	 * IE特别处理，文件名是UTF-8格式，在HTML上显示是ISO-8859-1格式。
	 */
	public String getEncodedFileName4Download(String oFileName)
			throws UnsupportedEncodingException {
		// && binds tighter than ||, so the null check guards only the chromeframe test.
		boolean isNeedCode = isIE() || isIE11() || userAgent != null && userAgent.indexOf("chromeframe") != -1;
		if (isNeedCode) {
			// URLEncoder produces %XX escapes of the UTF-8 bytes and turns spaces into "+".
			return URLEncoder.encode(oFileName, "UTF-8");
		} else {
			// Re-reads the UTF-8 bytes as ISO-8859-1 characters, one char per byte, so a writer
			// using ISO-8859-1 emits the original UTF-8 bytes.
			return new String(oFileName.getBytes("UTF-8"), "ISO8859-1");
		}
	}

	/**
	 * IE7一下对透明图片支持不好
	 */
	public boolean supportTransparentImage() {
		return !isIE() || !versionLessThan("7.0");
	}

	/**
	 * 是否需要加载Canvas
	 */
	public boolean shouldLoadCanvas() {
		return isIE() || isIE11();
	}

	public boolean shouldSetContentTypeOnZipDownload() {
		return !isIE();
	}

	public boolean supportGzip() {
		// Gzip is off for every IE match, and for WebKit only when the container is WebLogic.
		return !isIE() && (!isWebkit() || !J2EEContainer.isWebLogic());
	}

	/**
	 * 为area设置合适的href
	 * 
	 * @param areaTag
	 */
	public void setHrefOnArea(Tag areaTag) {
		// Firefox gets no href at all; IE 6.0 and above gets "###", and any other browser, IE
		// below 6 or IE with a null version gets javascript:void(0).
		if (!isFireFox()) {
			if (isIE() && !versionLessThan("6.0")) {
				areaTag.attr("href", "###");
			} else {
				areaTag.attr("href", "javascript:void(0)");
			}
		}

	}

	/**
	 * IE对标签居中时需要在标签外再包裹一个合适的外部标签
	 */
	public boolean shouldWrapCenter() {
		return isIE();
	}

	public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
		return isIE();
	}

	public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
		return isWebkit();
	}

	public boolean justDealWithTheHiddenRowsOfTail(boolean isTrandition) {
		// Groups as lessThan("8.0") || ((version is "8.0" or "9.0") && quirks), so IE below 8 is
		// true in either box mode; the argument plays no part in the result.
		return isIE()
				&& (this.versionLessThan("8.0") 
						|| (ComparatorUtils.equals(version, "8.0") || ComparatorUtils
								.equals(version, "9.0")) && isQuirksModel());
	}

	private boolean lessInIEOr8NotTrandition(boolean isTrandition) {
		return this.versionLessThan("8.0")
				|| (ComparatorUtils.equals(version, "8.0") && !isTrandition);
	}

	/**
	 * 图片边缘一圈的模糊处理在 IE下不好，使用别的浏览器则较好
	 */
	public boolean isNoBlurInImage() {
		// False only when the family is "mozilla" and the user agent has no "trident"; every other
		// case, including a null family, gives true.
		return isIE() || (!isFireFox()) || isWebkit();
	}

	/**
	 * 考虑td的特殊边框
	 */
	public boolean shouldConsiderHeavyTD() {
		// False only for IE at version 6.0 or above in quirks mode.
		return !isIE() || versionLessThan("6.0") || !isQuirksModel();
	}

	/**
	 * 需要base64编码enc到IMAGE的src，html字符串里
	 */
	public boolean supportIMAGEBase64Decode() {
		return !isIE() || !versionLessThan("9.0");
	}

	/**
	 * firefox 2.0.1以下和webkit 533.1以下不支持canvas
	 */
	public boolean supportCanvas() {
		return !this.lessFireFox4Canvas() && !this.lessWebkit4Canvas();
	}
	
	/**
	 * True only when the mozilla pattern matched and captured rv exactly "11.0", as with a Trident
	 * user agent carrying rv:11.0.
	 */
	private boolean isIE11(){
		return isFireFox() && ComparatorUtils.equals(this.version, "11.0");
	}

	private boolean lessFireFox4Canvas() {
		return isFireFox() && this.versionLessThan("2.0.1");
	}

	private boolean lessWebkit4Canvas() {
		return isWebkit() && this.versionLessThan("533.1");
	}

	/**
	 * Super bug on Safari, which make the report( while she has wordWrap style)
	 * become a very ugly one.
	 * 
	 * @description SAFARI遇到宽度满时会把宽度放大一定偏移量防止折行，这样会导致超出底格子后出现很丑陋的折叠线，
	 *              故当满宽时可以只用宽度管住，不用行高limit住
	 */
	public boolean needAdjustLineHeight() {
		return this.isWebkit();
	}

	/**
	 * IE不容许resizeable的popup窗口，可以用writeResizeable方法特别处理
	 */
	public boolean shouldWriteResizableFeature() {
		return isIE();
	}

	/**
	 * 当zoom是fit行高时，是否采用Vector Mark Up Language来绘制文字，不然行高会有问题
	 */
	public boolean shouldConsiderVML() {
		return isIE() && versionLessThan("7.0");
	}

	public boolean shouldRelativePosition4ZoomCSS() {
		return isIE();
	}

	/**
	 * 取得恰当的flashPlayer的安装路径
	 */
	public String getFlashPlayerInstallerURL() {
		return isIE() ? "\\flashplayers\\flash_player_windows_ie.exe"
				: "\\flashplayers\\flash_player_windows_other.exe";

	}

	/**
	 * 判断使用盒模型与否
	 */
	public boolean isQuirksModel() {
		return !this.boxModel;
	}

	/**
	 * 在特定浏览器下不同Line的时候需要线宽修正
	 */
	public boolean shouldConsiderLineBorder() {
		return isIE() && versionLessThan("6.0") && this.boxModel;// js-table-support
	}

	/**
	 * 检测HTML类型
	 */
	public boolean shouldCheckHTMLType() {
		return isIE() && versionLessThan("9.0");
	}

	public boolean shouldAddHiddenTr() {
		return isIE()
				&& (ComparatorUtils.equals(version, "9.0") || ComparatorUtils
						.equals(version, "10.0"));
	}

	public boolean isMobile() {
		return isIPhoneBrowser() || isIPadBrowser() || isAndroidBrowser();
	}

	@Override
	public boolean isIOSBrowser() {
		return isIPhoneBrowser() || isIPadBrowser();
	}

	@Override
	public boolean isIPhoneBrowser() {
		// The > 0 test ignores a token found at position 0; the same holds for the iPad and
		// Android checks.
		return this.userAgent.indexOf("iphone") > 0;
	}

	@Override
	public boolean isIPadBrowser() {
		return this.userAgent.indexOf("ipad") > 0;
	}

	@Override
	public boolean isAndroidBrowser() {
		return this.userAgent.indexOf("android") > 0;
	}

	public boolean isUseTDWidthInTable() {
		return isIE() && ComparatorUtils.equals(version, "10.0");
	}

	public boolean countHiddenItemForSpan() {
		// The comparisons are exact strings, so a captured "8" or "8.01" does not count as "8.0".
		return isIE() && (ComparatorUtils.equals(version, "8.0") || ComparatorUtils.equals(version, "9.0")) && isQuirksModel();
	}

    public void setBrowser(String browser) {
        this.browser = browser;
    }

	//当内容为空，且有上边框时，如果TD中没有空div,同时padding:0,则td自身高度会被设为上边框宽度，所以padding-right会变少
	@Override
	public boolean skipEmptyPart() {
		return isIE() && ComparatorUtils.equals(version, "6.0");
	}

	/* 
	 * ie7 在border style为none且width 不为0的情况下会让表格出现font-family和font-size脏属性
         * 故特殊添加一个显示不了的tr过去
	 */
	@Override
	public boolean addHiddenTRAhead() {
		return isIE() && !isQuirksModel() && (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0"));
	}
    
    
    /**
     * IE6/IE7  标准模式下表格不考虑tr的上边框，即按上边框为0去渲染表格的高度
     */
	@Override
	public boolean fixRowByBorder() {
		return isIE() && !isQuirksModel() && (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0"));
	}

	/**
	 * frozen的偏移(offsetLeft/offsetTop)是否需要修正border width
	 * @return true or false
	 */
	@Override
	public boolean fixFrozenOffsetByBorder() {
		// True for the mozilla family, and for IE at 7.0 or above; IE with a null version is
		// excluded because versionLessThan returns true for it.
		return isFireFox() || (isIE() && !versionLessThan("7.0"));
	}
}
