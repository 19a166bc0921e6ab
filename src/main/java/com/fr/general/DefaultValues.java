/*
 * Supplies default date and time formatters and a default font. Each thread lazily gets its own
 * SimpleDateFormat through a ThreadLocal, because SimpleDateFormat keeps mutable state between
 * calls. The font is chosen once from the locale in GeneralContext, and callers receive clones of
 * it.
 */
package com.fr.general;

import java.awt.Font;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 获得默认的属性
 */
public final class DefaultValues implements Serializable, Cloneable {

	/**
	 * Per-thread caches filled on first use by getDateTimeFormat and getTimeFormat; one formatter
	 * per thread and pattern.
	 */
	private ThreadLocal<SimpleDateFormat> dateTimeLocal = new ThreadLocal<SimpleDateFormat>();
	private ThreadLocal<SimpleDateFormat> timeLocal = new ThreadLocal<SimpleDateFormat>();
	
    private FRFont frFont = null;

    DefaultValues() {
    }

    /**
     * 时间格式
     * @return 时间格式
     */
    public DateFormat getTimeFormat() {
    	SimpleDateFormat timeFormat = timeLocal.get();
    	if(timeFormat == null){
    		timeFormat = new SimpleDateFormat("HH:mm:ss");
    		timeLocal.set(timeFormat);
    	}   
    	
        return timeFormat;
    }

    /**
     * 时间日期格式
     * @return 时间日期格式
     */
    public DateFormat getDateTimeFormat() {
    	SimpleDateFormat dateTimeFormat = dateTimeLocal.get();
    	if(dateTimeFormat == null) {
    		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		dateTimeLocal.set(dateTimeFormat);
    	}
        return dateTimeFormat;
    }

    /**
     * 默认字体
     *
     * @return 默认字体
     */
    public FRFont getFRFont() {
        // The locale is read only when no font is cached, so a later locale change has no effect
        // until setFRFont resets it. Locale.JAPANESE matches "ja" and Locale.JAPAN matches
        // "ja_JP"; any other locale, such as "en_US", falls to Times New Roman at 9 points.
        if (frFont == null) {
            Locale locale = GeneralContext.getLocale();
            if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
                frFont = FRFont.getInstance("SimSun", Font.PLAIN, 9.0F);
            } else if (Locale.TRADITIONAL_CHINESE.equals(locale) || Locale.KOREAN.equals(locale)) {
                frFont = FRFont.getInstance("Dialog", Font.PLAIN, 9.0F);
            }else if (Locale.JAPANESE.equals(locale) || Locale.JAPAN.equals(locale)) {
                frFont = FRFont.getInstance("MS UI Gothic", Font.PLAIN, 9.0F);
            } else {
                frFont = FRFont.getInstance("Times New Roman", Font.PLAIN, 9.0F);
            }
        }
        // A clone is returned so that callers who edit their font leave the cached default
        // untouched; if cloning fails, the shared instance is returned.
        try {
            return (FRFont) frFont.clone();
        } catch (CloneNotSupportedException e) {
            return frFont;
        }
    }

    /**
     * 设置默认字体
     *
     * @param frFont 字体
     */
    public void setFRFont(FRFont frFont) {
        // Passing null makes the next getFRFont call derive the font from the locale again.
        this.frFont = frFont;
    }


}
