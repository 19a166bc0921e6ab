package com.fr.chart.chartdata;

import com.fr.chart.base.ChartUtils;
import com.fr.stable.xml.XMLableReader;

/**
 * A series as older chart files keep it: a "SeriesEntry" element with "name" and "value"
 * attributes, each a text or a formula starting with "=".
 */
public class SeriesEntry extends SeriesDefinition {

    private static final long serialVersionUID = 1L;

    /**
     * Only attributes are read, and a missing one leaves its field as it was. A present one goes
     * through ChartUtils.string2FormulaStr before it is set.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmpVal;
            if ((tmpVal = reader.getAttrAsString("name", null)) != null) {
                setSeriesName(ChartUtils.string2FormulaStr(tmpVal));
            }
            if ((tmpVal = reader.getAttrAsString("value", null)) != null) {
                setValue(ChartUtils.string2FormulaStr(tmpVal));
            }
        }
    }
}
