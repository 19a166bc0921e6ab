/*
 * Defines a chart data filter that is stored as XML, reports what it depends on, and can rewrite
 * its formulas when cells are modified.
 */
package com.fr.base.chartdata;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.DependenceProvider;
import com.fr.stable.xml.XMLable;

/**
 * 图表数据过滤定义
 */
public interface FilterDefinition extends XMLable, DependenceProvider {
    String XML_TAG = "FilterDefinition";

    /**
     * 计算filterDefinition公式内容修改
     *
     * @param moded 修改内容
     */
    void modDefinitionFormulaString(MOD_COLUMN_ROW moded);
}
