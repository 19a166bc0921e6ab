package com.fr.base.chart;

import com.fr.stable.bridge.StableFactory;

/**
 * Gives static access to the chart types and chart names.
 */
public abstract class BaseChartGetter {
	public static final String XML_TAG = "BaseChartGetter";
	/*
	 * Unified the access interface
	 */
	private static BaseChartGetter initAGetter() {
		// Looked up anew on every static call and never cached; null means no getter is
		// registered, which each accessor maps to an empty result.
		return (BaseChartGetter) StableFactory.createNewObject(XML_TAG);
	}

	/**
	 * Returns the chart types.
	 * 
	 * @param contents
	 *            kind of chart types to return
	 * @return Chart types, empty if no getter is registered.
	 */
	public static final BaseChart[] getStaticChartTypes(int contents) {
		BaseChartGetter getter = initAGetter();
		// A fresh empty array is returned each time, so callers may keep or change it.
		return getter == null ? new BaseChart[0] : getter.getChartTypes(contents);
	}

	/**
	 * contents is passed through unchanged from getStaticChartTypes.
	 */
	protected abstract BaseChart[] getChartTypes(int contents);

	/**
	 * @return number of chart names, 0 if no getter is registered
	 */
	public static final int getStaticChartNamesNumber() {
		BaseChartGetter getter = initAGetter();
		return getter == null ? 0 : getter.getChartNamesNumber();
	}

	protected abstract int getChartNamesNumber();

	/*
	 * Chart names offered for selection in the browser.
	 */
	public static final BaseChartNameInt[] getStaticAllChartNames4Browser() {
		BaseChartGetter getter = initAGetter();
		return getter == null ? new BaseChartNameInt[0] : getter.getAllChartNames4Browser();
	}

	protected abstract BaseChartNameInt[] getAllChartNames4Browser();

	/**
	 * @return base names of all charts, empty if no getter is registered
	 */
	public static final BaseChartNameInt[] getStaticAllChartBaseNames() {
		BaseChartGetter getter = initAGetter();
		return getter == null ? new BaseChartNameInt[0] : getter.getAllChartBaseNames();
	}

	protected abstract BaseChartNameInt[] getAllChartBaseNames();
}
