/*
 * Resolves the paper size, margin and orientation for one report. Each value comes from that
 * report's entry in a per-report list when present; otherwise it falls back field by field to the
 * global setting. The constructor runs init once, and the getters only return the resolved values.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.bridge.StableFactory;

import java.util.List;

/**
 * 通过纸张设置列表获取某一页的纸张设置信息
 */
public class PaperSettingWrapper {
	private PaperSize paperSize = null;//纸张大小
	private Margin margin = null;//边距
	/**
	 * -1 marks the orientation as not yet set, as null does for the other two fields.
	 */
	private int orientation = -1;//纸张纵横向

	public PaperSettingWrapper(List<PaperSettingProvider> paperSettingList, int reportIndex, ReportSettingsProvider reportSettings) {
		init(paperSettingList, reportIndex, reportSettings);
	}

	/**
	 * 初始化相关变量
	 * 如果有某一页的纸张设置则以此为准, 否则以全局的纸张设置
	 *
	 * @param paperSettingList 纸张设置列表
	 * @param reportIndex      需匹配的页码
	 * @param reportSettings   全局纸张设置
	 */
	public void init(List<PaperSettingProvider> paperSettingList, int reportIndex, ReportSettingsProvider reportSettings) {
		// If reportIndex is at or past the end of the list, or the entry is null, all three fields
		// stay unset. For example, a list of two with reportIndex 2 takes everything from the
		// global setting.
		if (paperSettingList != null && paperSettingList.size() > reportIndex) {
			PaperSettingProvider paperSetting = paperSettingList.get(reportIndex);
			if (paperSetting != null) {
				this.paperSize = paperSetting.getPaperSize();
				this.margin = paperSetting.getMargin();
				this.orientation = paperSetting.getOrientation();
			}
		}

		PaperSettingProvider psetting = reportSettings.getPaperSetting();
		// When there is no global paper setting, a new default one from StableFactory supplies the
		// fallbacks.
		psetting = psetting == null ? (PaperSettingProvider) StableFactory.createNewObject("PaperSetting") : psetting;
		if (paperSize == null) {
			paperSize = psetting.getPaperSize();
		}

		if (margin == null) {
			margin = psetting.getMargin();
		}

		// A field already set is never overwritten, so calling init again only fills fields that
		// are still unset.
		if (orientation == -1) {
			orientation = psetting.getOrientation();
		}
	}

	public PaperSize getPaperSize() {
		return paperSize;
	}

	public Margin getMargin() {
		return margin;
	}

	public int getOrientation() {
		return orientation;
	}

}
