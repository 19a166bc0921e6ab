package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What a sheet executer does to the result it makes besides expanding cells: the formula
 * parameters of the hyperlinks are calculated, so that a hyperlink passes the values they have
 * here.
 */
public class SEAssist {

    /**
     * Static methods only; no instances are made.
     */
    private SEAssist() {
    }

    /**
     * Calculates the formula parameters of the hyperlinks of the result's float elements.
     */
    public static void preprocessorFloatElementHyperlink(ElementCase result, Calculator calculator) {
        Iterator it = result.floatIterator();
        while (it.hasNext()) {
            FloatElement floatElement = (FloatElement) it.next();
            preprocessorHyperlinkParameters(floatElement.getNameHyperlinkGroup(), calculator);
        }
    }

    /**
     * Calculates the formula parameters of the hyperlinks of the result box, seen from the box,
     * and what the widget of the box depends on.
     */
    public static void preprocessorJavaScriptParameterAndWidgetDependence(BoxCE cur_ce, Calculator calculator, Actor actor) {
        // The hyperlinks are calculated first, then the widget dependence.
        preprocessorHyperlinkParameters(cur_ce.getNameHyperlinkGroup(), calculator);
        preprocessorWidgetDependence(cur_ce, calculator);
    }

    /**
     * A widget whose formula dictionary reads cells gets, for each cell its formulas name, the
     * cell that the name stands for seen from the box: "C3" to "C4" for a box a row below the
     * template's. Only the boxes of a report that calculates again (a fill-in one) have it.
     */
    private static void preprocessorWidgetDependence(BoxCE cur_ce, Calculator calculator) {
        // Only a box that carries a widget can have a dictionary.
        Widget widget = cur_ce instanceof WidgetAttrElem ? ((WidgetAttrElem) cur_ce).getWidget() : null;
        Object report = calculator.getAttribute(Report.class);
        // Nothing is done unless the widget has a formula dictionary and the report is a
        // calculatable result sheet, whose SE can resolve the cells.
        if (!(widget instanceof DictionaryContainer) || !(report instanceof CalculatableResWorkSheet)
                || !(((DictionaryContainer) widget).getDictionary() instanceof FormulaDictionary)) {
            return;
        }
        FormulaDictionary dictionary = (FormulaDictionary) ((DictionaryContainer) widget).getDictionary();
        List crs = new ArrayList();
        if (dictionary.getProduceFormula() != null) {
            // A cell named by both formulas is listed twice; a later put under the same name
            // replaces the earlier one.
            crs.addAll(Arrays.asList(new Formula(dictionary.getProduceFormula()).getRelatedColumnRows()));
        }
        if (dictionary.getExcuteFormula() != null) {
            crs.addAll(Arrays.asList(new Formula(dictionary.getExcuteFormula()).getRelatedColumnRows()));
        }
        SE se = ((CalculatableResWorkSheet) report).getSE();
        Map map = new HashMap();
        for (int i = 0; i < crs.size(); i++) {
            ColumnRow cr = (ColumnRow) crs.get(i);
            BoxCE[] boxes = se.resolveBoxColumnRow(cr, cur_ce);
            // Only a name that resolves to exactly one box is mapped; a cell that expanded into
            // several boxes, or none, is left out.
            if (boxes.length == 1) {
                map.put(cr.toString(), ColumnRow.valueOf(boxes[0].getColumn(), boxes[0].getRow()).toString());
            }
        }
        // An empty map is never set, so the widget's dependence map is left untouched.
        if (!map.isEmpty()) {
            ((DictionaryContainer) widget).setDependenceMap(map);
        }
    }

    /**
     * Gives each formula parameter of the hyperlinks its result; a formula that needs the pages of
     * the report gets {@link PageCalObj#MARK}, to be calculated on each page. A formula that
     * fails is logged and keeps no result.
     */
    private static void preprocessorHyperlinkParameters(NameJavaScriptGroup group, Calculator calculator) {
        // A null group means there is nothing to calculate.
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.size(); i++) {
            NameJavaScript nameJavaScript = group.getNameHyperlink(i);
            JavaScript js = nameJavaScript == null ? null : nameJavaScript.getJavaScript();
            // A null hyperlink or script counts as having no parameters.
            ParameterProvider[] parameters = js == null ? new ParameterProvider[0] : js.getParameters();
            for (int j = 0; j < parameters.length; j++) {
                // Only formula values are calculated; other values are passed as they are.
                if (!(parameters[j].getValue() instanceof Formula)) {
                    continue;
                }
                Formula formula = (Formula) parameters[j].getValue();
                try {
                    // The result is stored on the formula object itself, where later uses read it.
                    formula.setResult(calculator.evalValue(formula.getPureContent()));
                } catch (PageCalRelationRuntimeException e) {
                    // The mark holds the place of the result until the pages are known.
                    formula.setResult(PageCalObj.MARK);
                } catch (UtilEvalError e) {
                    // Logged, not thrown: the other parameters and hyperlinks are still
                    // calculated, and this formula's result is left as it was.
                    FRContext.getLogger().error("error happens at calculating hyperlink parameter\nformula expression is "
                            + formula.getContent() + "\nerror message is " + e.getMessage(), e);
                }
            }
        }
    }
}
