/*
 * Gathers one HTTP request and its session info into the per-request Repository; the servlet URL,
 * resolved Browser, locale-aware calculator and resolution are all fixed in the constructor.
 * checkoutObject turns formlets, reportlets, widgets and images into URLs, or inline base64 for
 * images, using the Browser and device to choose the image form. i18n renders templates through
 * the calculator, whose locale comes from the session's fr_locale parameter or else from the
 * request.
 */
package com.fr.web;

import com.fr.base.Base64;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.ManagerFactory;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CheckOut;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RepositoryDeal implements Repository {
	private HttpServletRequest req;
	protected SessionIDInfor sessionIDInfor;
	private String servletURL;
	private Browser browser;
	private Calculator i18nCalculator;
    /**
     * Defaults to 96 through the two-argument constructor.
     */
    private int resolution = 96;

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
    	this(req, sessionIDInfor, 96);
    }

	/**
	 * req and sessionIDInfor must be assigned before initCalculator, which reads both to pick the
	 * locale.
	 */
	public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
		this.req = req;
		this.sessionIDInfor = sessionIDInfor;
		this.servletURL = WebUtils.createServletURL(req);
		this.browser = Browser.resolve(req);
		this.resolution = resolution;
		this.initCalculator();
	}
	
	private void initCalculator() {
		if(i18nCalculator == null){
			i18nCalculator = Calculator.createCalculator();
			Locale locale = null;
			String localeString = (String)sessionIDInfor.getParameterValue("fr_locale");
			// A non-blank fr_locale session value wins; otherwise the locale comes from the
			// request.
			if(StringUtils.isNotBlank(localeString)){
				locale = StableUtils.createLocale(localeString);
			} else {
				locale = WebUtils.getLocale(req);
			}
			i18nCalculator.set("__locale__", locale);
			
			//添加SessionIDInfor对象
			i18nCalculator.setAttribute(SessionIDInfor.class, sessionIDInfor);
		}
	}

	public BrowserProvider getBrowser() {
		return this.browser;
	}

	public Device getDevice() {
		return WebUtils.getDevice(req);
	}

	public String checkoutObject(Object source, String type) {
		return this.checkoutObject(source, type, true);
	}

	public String checkoutObject(Object source, String type, boolean needProjectName){
		// With needProjectName the prefix is the full servlet URL; otherwise it is "/" plus the
		// configured servlet mapping.
		String prefix = needProjectName? this.servletURL : "/" + ManagerFactory.getConfigProvider().getServletMapping();
		// A null image falls back to a placeholder gif served by the resource op, before the type
		// switch could see a null source.
		if (source == null && ComparatorUtils.equals("image", type)) {
			return prefix + "?op=resource&resource=/com/fr/web/images/s.gif";
		}
		// A JSONObject source gives a widget URL with the JSON text appended as is, regardless of
		// the type value.
		if (source instanceof JSONObject){
			JSONObject location = (JSONObject) source;
			return prefix
					+ "?op=widget"
					+ (type == null ? "" : "&ftype=" + type)
					+ "&location="
					+ location.toString()
					+ "&sessionID="
							+ sessionIDInfor.getSessionID();

		}


		CheckOut check = CheckOut.getByValue(type);
		switch (check) {
		case CHECKOUTFORMLET:
			// cjkEncode runs first and encodeURIComponent then escapes its output for the query
			// string.
			return prefix + "?formlet="
					+ CodeUtils.encodeURIComponent(CodeUtils.cjkEncode((String)source));
		case CHECKOUTREPORTLET:
			return prefix + "?reportlet="
					+ CodeUtils.encodeURIComponent(CodeUtils.cjkEncode((String)source));
		case CHECKOUTWIDGET:
			// The widget name is appended without encoding.
			return prefix + "?op=widget"
					+ "&widgetname=" + (String) source + "&sessionID="
					+ sessionIDInfor.getSessionID();
		case CHECKOUTIMAGE:
			return checkOutImage(source, prefix);
		default:
			return "";
		}
	}

	/**
	 * 输出图片
	 * @param source	图片源,不为null
	 * @param prefix	前缀路径
	 * @return		输出的地址,或是base64输出
	 */
	private String checkOutImage(Object source, String prefix) {
		if (!(source instanceof Image)) {
			return "";
		}
		Image image = (Image) source;
		// Mobile devices get the bare base64 text with no data: prefix.
		if (getDevice().isMobile()) {
			return Base64.encode(image, "png");
		}

		// Browsers that decode base64 images (non-IE, or IE 9.0 and above) get a data URI.
		if (browser.supportIMAGEBase64Decode()) {
			//把图片转化为base64，就可以避免浏览器多余的请求
			return "data:image/png;base64," + Base64.encode(image, "png");
		} else {
			// Other browsers get a URL that refers to the image by the id the session returns when
			// storing it.
			return prefix + "?op=fr_attach&cmd=ah_image&id=" + sessionIDInfor.addImage(image);
		}
	}

	public String getServletURL() {
		return servletURL;
	}

	public HttpServletRequest getHttpServletRequest() {
		return req;
	}

	/**
	 * 获取请求端传来的参数值
	 * @param parameterName	字段名
	 * @return 值
	 */
	public String getHTTPRequestParameter(String parameterName) {
		return WebUtils.getHTTPRequestParameter(req, parameterName);
	}

	/**
	 * 国际化主方法
	 */
	public String i18n(String tpl) {
		// Null in gives null out, without touching the calculator.
		if(tpl == null){
			return null;
		}

		return TemplateUtils.renderTpl(
				i18nCalculator, tpl
		);
	}

    public CalculatorProvider getCalculator() {
        return i18nCalculator;
    }

    public int getResolution() {
        return this.resolution;
    }

    @Override
    public Map getReportParameterMap() {
        return sessionIDInfor.getParameterMap4Execute();
    }

		public String getSessionID() {
			return sessionIDInfor.getSessionID();
		}
}
