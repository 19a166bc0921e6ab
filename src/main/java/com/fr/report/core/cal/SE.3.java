package com.fr.report.core.cal;
import com.fr.base.Formula;
import com.fr.base.core.KV;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.script.CalculatorMap;
import com.fr.stable.ArrayUtils;
import com.fr.stable.UtilEvalError;
import java.util.Iterator;
import java.util.Map;

public class SE extends SheetExecuter {
    private BoxFactory boxFactory;
    private static final Object BE_CC_ROWS_MAP;

    protected BoxCE[] dealWithSubReport(BE be, SubReport subReport) {
        if (subReport == null) {
            return null;
        }

        CalculatorMap subReportParameterMap = CalculatorMap.createEmptyMap();
        // 首先,先把子报表定位的参数和值,存到一个临时的Map中.
        KV[] parameterKTVS = subReport.getParameterKVS();
        int len = ArrayUtils.getLength(parameterKTVS);
        for (int i = 0; i < len; i++) {
            KV tmpKTV = parameterKTVS[i];
            String key = tmpKTV.getKey();
            Object value = tmpKTV.getValue();
            if (value instanceof Formula) {
                String content = ((Formula) value).getContent();
                try {
                    // The first character of the formula content is dropped before evaluation;
                    // non-formula values go into the map unchanged.
                    value = calculator.evalValue(content.substring(1));
                } catch (UtilEvalError t) {
                    String message = "error happens at calculating formula" +
                            "\ncell is " + be.get_ce_from() +
                            "\nformula expression is " + content +
                            "\nerror message is " + t.getMessage();
                    // An evaluation failure aborts the sub-report, and the message carries the
                    // cell and the full expression.
                    throw new RuntimeException(message, t);
                }
            }
            subReportParameterMap.put(key, value);
        }

        if (subReport.isExtendOwnerParameters()) {  //如果子报表须继承父报表中的参数
            // 那就要取父报表中的参数,且这个参数不能和子报表中的重名.
            Iterator ownerIt = parameterMap.entrySet().iterator();
            while (ownerIt.hasNext()) {
                Map.Entry entry = (Map.Entry) ownerIt.next();
                // The sub-report's own parameters win over owner parameters with the same key.
                if (!subReportParameterMap.containsKey(entry.getKey())) {
                    subReportParameterMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        Object res = subReport.execute(subReportParameterMap);
        Map be_cc_rows_map = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);
        // Row indices are looked up by this BE in the map stored on the calculator; the result is
        // always one element.
        return new BoxCE[]{boxFactory.createBoxCEExtend((int[]) (int[]) be_cc_rows_map.get(be), res, be)};
    }
}
