package com.fr.base.chartdata;

/**
 * The definition of a map chart with layers taken from report cells: one single map definition
 * per layer.
 */
public interface BaseMapMoreReportDefinition extends BaseReportDefinition {

    /**
     * The definition of the layer of the index.
     */
    BaseMapSingleReportDefinition getValueWithLayerIndex4Eng(int index);
}
