package com.fr.stable.script;

import com.fr.general.GeneralUtils;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * An operator of a formula and its operands. Binary, from the loosest: "||", "&&", the
 * comparisons "=", "&lt;&gt;", "&lt;", "&gt;", "&lt;=", "&gt;=", the text join "&amp;", "+" and
 * "-", "*" and "/"; unary: "-", "+" and "!".
 * <p>
 * Arithmetic takes numbers and texts that read as numbers, an empty value counting as 0; a whole
 * result is an Integer (a Long when too large), any other a Double. "+" joins the texts of its
 * operands when one is not a number. Comparisons compare numbers by value and other values of one
 * kind by their order, anything else by text.
 */
public class Operation implements Node {

    /**
     * The index of a row here is the operator's precedence, so rows run from loosest to tightest.
     * Unary operators are absent, so precedence gives -1 for them.
     */
    private static final String[][] LEVELS = {
            {"||"}, {"&&"}, {"=", "<>", "<", ">", "<=", ">="}, {"&"}, {"+", "-"}, {"*", "/"}};

    private String operator;
    private Node left;
    private Node right;

    /**
     * @param left the first operand, null for a unary operator
     */
    public Operation(String operator, Node left, Node right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    /**
     * How tightly the binary operator binds, from 0 for "||"; -1 for one that is not binary.
     */
    public static int precedence(String operator) {
        for (int i = 0; i < LEVELS.length; i++) {
            for (int j = 0; j < LEVELS[i].length; j++) {
                if (LEVELS[i][j].equals(operator)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        // A null left operand marks a unary operator. "!" takes the truth of any value, while "-"
        // and "+" need a number: -"3" gives Integer -3 and +"x" throws.
        if (left == null) {
            Object value = value(right, cal);
            if ("!".equals(operator)) {
                return Boolean.valueOf(!toBoolean(value));
            }
            BigDecimal number = toNumber(value);
            return "-".equals(operator) ? narrow(number.negate()) : narrow(number);
        }
        // Java's || and && skip the right operand once the left one decides the result.
        if ("||".equals(operator)) {
            return Boolean.valueOf(toBoolean(value(left, cal)) || toBoolean(value(right, cal)));
        }
        if ("&&".equals(operator)) {
            return Boolean.valueOf(toBoolean(value(left, cal)) && toBoolean(value(right, cal)));
        }
        Object a = value(left, cal);
        Object b = value(right, cal);
        // An empty value counts as the number 0 here, so null + 1 gives 1 while "a" + 1 gives
        // "a1".
        if ("&".equals(operator) || ("+".equals(operator) && (numberOf(a) == null || numberOf(b) == null))) {
            return GeneralUtils.objectToString(a) + GeneralUtils.objectToString(b);
        }
        int level = precedence(operator);
        // Level 2 is the row of comparisons in LEVELS.
        if (level == 2) {
            return Boolean.valueOf(compared(compare(a, b)));
        }
        BigDecimal x = toNumber(a);
        BigDecimal y = toNumber(b);
        if ("+".equals(operator)) {
            return narrow(x.add(y));
        } else if ("-".equals(operator)) {
            return narrow(x.subtract(y));
        } else if ("*".equals(operator)) {
            return narrow(x.multiply(y));
        }
        // A zero divisor throws rather than giving Infinity. DECIMAL64 keeps 16 digits, so 1 / 3
        // gives a Double and 6 / 3 gives Integer 2.
        if (y.signum() == 0) {
            throw new UtilEvalError("Division by zero");
        }
        return narrow(x.divide(y, MathContext.DECIMAL64));
    }

    private static Object value(Node node, CalculatorProvider cal) throws UtilEvalError {
        return CalculatorUtils.result2Value(node.eval(cal));
    }

    private boolean compared(int sign) {
        if ("=".equals(operator)) {
            return sign == 0;
        } else if ("<>".equals(operator)) {
            return sign != 0;
        } else if ("<".equals(operator)) {
            return sign < 0;
        } else if (">".equals(operator)) {
            return sign > 0;
        } else if ("<=".equals(operator)) {
            return sign <= 0;
        }
        return sign >= 0;
    }

    private static int compare(Object a, Object b) {
        BigDecimal x = numberOf(a);
        BigDecimal y = numberOf(b);
        // Empty values read as 0 for arithmetic, but here they fall through to the other two
        // comparisons.
        if (x != null && y != null && !isEmpty(a) && !isEmpty(b)) {
            return x.compareTo(y);
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return GeneralUtils.objectToString(a).compareTo(GeneralUtils.objectToString(b));
    }

    private static boolean isEmpty(Object value) {
        return value == null || value == Primitive.NULL;
    }

    /**
     * The number of the value; null when it is not one.
     */
    private static BigDecimal numberOf(Object value) {
        if (isEmpty(value)) {
            return BigDecimal.ZERO;
        }
        if (value instanceof Number || value instanceof String) {
            try {
                // Trimming lets " 12 " read as 12. A NaN or infinite Double fails to parse, so it
                // is not a number.
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private BigDecimal toNumber(Object value) throws UtilEvalError {
        BigDecimal number = numberOf(value);
        if (number == null) {
            throw new UtilEvalError("Not a number for \"" + operator + "\": " + value);
        }
        return number;
    }

    private static Number narrow(BigDecimal number) {
        // Stripping the zeros makes 2.50 * 2 an Integer 5 instead of a Double. A whole result
        // beyond the long range becomes a Double.
        BigDecimal whole = number.stripTrailingZeros();
        if (whole.scale() <= 0) {
            try {
                long l = whole.longValueExact();
                // 3000000000 does not survive the int cast, so it stays a Long.
                return l == (int) l ? (Number) Integer.valueOf((int) l) : Long.valueOf(l);
            } catch (ArithmeticException e) {
                // too large for a long
            }
        }
        return Double.valueOf(number.doubleValue());
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        // Text is true only for "true" in any case; any other text, and an empty value, is false.
        return Boolean.valueOf(GeneralUtils.objectToString(value).trim()).booleanValue();
    }

    /**
     * The operator between the texts of its operands, an operand in parentheses when it binds
     * more loosely.
     */
    public String exString(CalculatorProvider cal) {
        if (left == null) {
            // 6 is above every binary level, so a binary operand is always parenthesized, as in
            // -(a+b).
            return operator + operand(right, 6, cal);
        }
        int level = precedence(operator);
        // The right side needs level + 1, so a-(b-c) keeps its parentheses while (a-b)-c is
        // written a-b-c.
        return operand(left, level, cal) + operator + operand(right, level + 1, cal);
    }

    private static String operand(Node node, int level, CalculatorProvider cal) {
        String text = node.exString(cal);
        // A unary operand is never parenthesized.
        if (node instanceof Operation && ((Operation) node).left != null
                && precedence(((Operation) node).operator) < level) {
            return "(" + text + ")";
        }
        return text;
    }

    public void trav4Hunt(Class type, List list) {
        if (type.isInstance(this)) {
            list.add(this);
        }
        if (left != null) {
            left.trav4Hunt(type, list);
        }
        // Only the left operand may be null.
        right.trav4Hunt(type, list);
    }
}
