package com.fr.data.core;

import com.fr.base.BaseScriptUtils;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A comparison of a value with a fixed right-hand value by an operator, e.g. "&gt;= 10" or
 * "starts with A". The right-hand value may be a formula or a parameter that the condition
 * resolves first; an array right-hand value matches when any of its items does.
 */
public class Compare implements XMLable {

    public static final int EQUALS = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_OR_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_OR_EQUAL = 5;
    public static final int BEGIN_WITH = 6;
    public static final int NOT_BEGIN_WITH = 7;
    public static final int END_WITH = 8;
    public static final int NOT_END_WITH = 9;
    public static final int CONTAINS = 10;
    public static final int NOT_CONTAINS = 11;

    /**
     * Indexed by operator code, so the order must follow the constants 0 to 11; toString relies on
     * it.
     */
    private static final String[] OP_TEXTS = {"=", "<>", ">", ">=", "<", "<=",
            "starts with", "not starts with", "ends with", "not ends with", "contains", "not contains"};

    private int op;
    private Object value;

    public Compare() {
        this(EQUALS, null);
    }

    public Compare(int op, Object value) {
        this.op = op;
        this.value = value;
    }

    public int getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Whether the left value stands in the operator's relation to this compare's value. Numbers
     * compare by value ("1" equals 1.0 when one side is a number), dates by time, everything else
     * by its text, a null counting as an empty text; an ordering operator never matches a null.
     * The negated operators match when the positive one does not, so with an array value
     * NOT_EQUAL matches when no item equals the left value.
     */
    public boolean eval(Object left) {
        // E.g. NOT_CONTAINS (11) is tested as CONTAINS (10) and the result is flipped. An unknown
        // code is not negated and matches nothing.
        boolean negated = op == NOT_EQUAL || op == NOT_BEGIN_WITH || op == NOT_END_WITH || op == NOT_CONTAINS;
        // Each negated operator follows its positive one.
        int positive = negated ? op - 1 : op;
        boolean matched = false;
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            // Stops at the first item that matches. An empty array matches nothing, so a negated
            // operator then matches every left value.
            for (int i = 0; i < array.length() && !matched; i++) {
                matched = evalPositive(positive, left, array.elementAt(i));
            }
        } else {
            matched = evalPositive(positive, left, value);
        }
        return negated != matched;
    }

    private static boolean evalPositive(int op, Object left, Object right) {
        switch (op) {
            case EQUALS:
                return compareValues(left, right) == 0;
            case GREATER:
                return left != null && compareValues(left, right) > 0;
            case GREATER_OR_EQUAL:
                return left != null && compareValues(left, right) >= 0;
            case LESS:
                return left != null && compareValues(left, right) < 0;
            case LESS_OR_EQUAL:
                return left != null && compareValues(left, right) <= 0;
            case BEGIN_WITH:
                // A right-hand value with empty text is a prefix, suffix and part of every text,
                // so these three always match it.
                return GeneralUtils.objectToString(left).startsWith(GeneralUtils.objectToString(right));
            case END_WITH:
                return GeneralUtils.objectToString(left).endsWith(GeneralUtils.objectToString(right));
            case CONTAINS:
                return GeneralUtils.objectToString(left).contains(GeneralUtils.objectToString(right));
            default:
                return false;
        }
    }

    private static int compareValues(Object left, Object right) {
        // When either side is a number and both sides parse, 1 and "1.00" compare equal because
        // BigDecimal.compareTo ignores scale. If one side does not parse, e.g. 5 against "abc",
        // the texts are compared instead.
        if (left instanceof Number || right instanceof Number) {
            BigDecimal l = toNumber(left);
            BigDecimal r = toNumber(right);
            if (l != null && r != null) {
                return l.compareTo(r);
            }
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        // Plain character order, so "10" sorts before "9"; numeric texts order as numbers only
        // when one side is a Number.
        return GeneralUtils.objectToString(left).compareTo(GeneralUtils.objectToString(right));
    }

    private static BigDecimal toNumber(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            // Trimmed so that " 12 " still counts as 12. NaN and infinite doubles don't parse and
            // fall back to text comparison.
            return new BigDecimal(obj.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Moves the cell references of a formula value to follow a column or row change.
     */
    public void modColumnRow(ModColumnRowProvider mod) {
        if (value instanceof FormulaProvider) {
            // The leading "=" is stripped before the rewrite and put back after, e.g. "=A1+1" is
            // rewritten from "A1+1".
            value = new Formula("=" + mod.mod_fm_statement(pureContent((FormulaProvider) value)));
        }
    }

    /**
     * Replaces a formula value by the value it gives; a formula that fails stays.
     */
    public void fm2Value(Calculator c) {
        if (value instanceof FormulaProvider) {
            try {
                // Once this succeeds the value is no longer a formula, so dependence and
                // modColumnRow leave it alone from then on.
                value = c.eval((FormulaProvider) value);
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * The names that a formula or parameter value needs.
     */
    public String[] dependence(CalculatorProvider ca) {
        if (value instanceof FormulaProvider) {
            return BaseScriptUtils.getDependenceByFormula(pureContent((FormulaProvider) value));
        }
        if (value instanceof Parameter) {
            return new String[]{((Parameter) value).getName()};
        }
        return new String[0];
    }

    private static String pureContent(FormulaProvider formula) {
        String content = GeneralUtils.objectToString(formula.getContent());
        return content.startsWith("=") ? content.substring(1) : content;
    }

    /**
     * Reads the operator from "op" and the value from the "O" child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing op attribute reads as EQUALS.
            op = reader.getAttrAsInt("op", EQUALS);
        } else if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            value = Parameter.readValue(reader);
        }
    }

    /**
     * Writes &lt;Compare op="..."&gt; with the value as an "O" child.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Compare").attr("op", op);
        Parameter.writeValue(writer, value);
        writer.end();
    }

    /**
     * {"op": operator, "value": text}, or "formula" instead of "value" for a formula value.
     */
    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("op", op);
        // A null value writes neither key, and parseJSON then keeps whatever value the object
        // already had.
        if (value instanceof FormulaProvider) {
            jo.put("formula", ((FormulaProvider) value).getContent());
        } else if (value != null) {
            jo.put("value", value);
        }
        return jo;
    }

    /**
     * Reads what createJSON writes. A missing op reads as EQUALS, and "formula" wins when both
     * keys are present.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        op = jo.optInt("op", EQUALS);
        if (jo.has("formula")) {
            value = new Formula(jo.getString("formula"));
        } else if (jo.has("value")) {
            value = jo.get("value");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the value object, e.g. the same FArray or formula.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof Compare
                && ((Compare) obj).op == op
                && ComparatorUtils.equals(((Compare) obj).value, value);
    }

    public int hashCode() {
        // Only the operator, which equal compares always share.
        return op;
    }

    /**
     * The operator and value, e.g. "&gt;= 10".
     */
    public String toString() {
        // A code outside 0 to 11 prints as the number itself, e.g. "12 x".
        String opText = op >= 0 && op < OP_TEXTS.length ? OP_TEXTS[op] : String.valueOf(op);
        return opText + " " + GeneralUtils.objectToString(value);
    }
}
