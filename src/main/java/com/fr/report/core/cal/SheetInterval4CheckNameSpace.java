package com.fr.report.core.cal;

import com.fr.base.ResultFormula;
import com.fr.general.FArray;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the verifiers of a fill-in sheet the values of the cells they name in other sheets
 * ("'Sheet2'!A1"), as those sheets hold them now.
 */
public class SheetInterval4CheckNameSpace extends AbstractNameSpace {

    /**
     * The class holds no state, so one shared instance serves every calculator.
     */
    private static final SheetInterval4CheckNameSpace INSTANCE = new SheetInterval4CheckNameSpace();

    private SheetInterval4CheckNameSpace() {
    }

    public static SheetInterval4CheckNameSpace getInstance() {
        return INSTANCE;
    }

    /**
     * One cell gives its value, several an array of their values; a formula cell gives its result.
     */
    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof SheetIntervalLiteral)) {
            return null;
        }
        Object report = calculator.getAttribute(Report.class);
        // Only a calculatable result sheet has an SE to resolve other sheets with; otherwise the
        // name is left to the other name spaces.
        if (!(report instanceof CalculatableResWorkSheet)) {
            return null;
        }
        SE se = ((CalculatableResWorkSheet) report).getSE();
        SheetIntervalLiteral sil = (SheetIntervalLiteral) var;
        Object res = se.resolveIntervalLiteral(se.getSsExecuter(), sil.getSheetAtom(), sil.getSheetName());
        if (!(res instanceof BoxCE[])) {
            // A result that is not boxes is passed on unchanged.
            return res;
        }
        BoxCE[] boxes = (BoxCE[]) res;
        List values = new ArrayList(boxes.length);
        for (int i = 0; i < boxes.length; i++) {
            Object value = boxes[i].getValue();
            // A formula cell gives its result, not the formula object.
            values.add(value instanceof ResultFormula ? ((ResultFormula) value).getResult() : value);
        }
        if (values.isEmpty()) {
            // No boxes gives Primitive.NULL rather than null, which would leave the name to the
            // other name spaces.
            return Primitive.NULL;
        }
        return values.size() == 1 ? values.get(0) : new FArray(values);
    }
}
