package com.fr.general.sql.converter;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SetOperationList;

/**
 * Turns a select statement into one with the same columns that returns no records, by adding
 * the always false condition 1 = 0 to the WHERE of every plain select it is made of.
 */
public class NoRecordConverter {

    private NoRecordConverter() {
    }

    /**
     * The no record form of the sql; statements that are not selects of plain selects (such as
     * updates or VALUES lists) are returned unchanged.
     *
     * @param sql sql
     * @return no record sql
     * @throws JSQLParserException if the sql cannot be parsed
     */
    public static String convert(String sql) throws JSQLParserException {
        Statement statement = CCJSqlParserUtil.parse(sql);
        // If any part can't take the condition, the original text comes back rather than a partly
        // converted statement.
        if (statement instanceof Select && addFalseCondition((Select) statement)) {
            return statement.toString();
        }
        return sql;
    }

    private static boolean addFalseCondition(Select select) {
        if (select instanceof PlainSelect) {
            PlainSelect plainSelect = (PlainSelect) select;
            Expression noRecord = new EqualsTo(new LongValue(1), new LongValue(0));
            Expression where = plainSelect.getWhere();
            // The old condition is put in parentheses so that "a OR b" becomes "(a OR b) AND 1 =
            // 0" and not "a OR (b AND 1 = 0)".
            plainSelect.setWhere(where == null ? noRecord : new AndExpression(new Parenthesis(where), noRecord));
            return true;
        }
        if (select instanceof ParenthesedSelect) {
            return addFalseCondition(((ParenthesedSelect) select).getSelect());
        }
        if (select instanceof SetOperationList) {
            boolean converted = true;
            for (Select part : ((SetOperationList) select).getSelects()) {
                // The call comes first so that every part is converted even after one fails; the
                // result is true only when all parts were.
                converted = addFalseCondition(part) && converted;
            }
            return converted;
        }
        return false;
    }
}
