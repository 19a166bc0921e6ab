/*
 * Turns a formula's text into a tree of nodes in two passes: tokenize splits the whole text into
 * tokens ending with one END token, then a recursive descent from binary(0) through unary and
 * primary builds Operation, Literal, Variable, FunctionCall and ColumnRowRange nodes. The token
 * list and index are the parser's only state, shared by peek, next and expect, and parse makes a
 * new parser for each text. Faults found here are reported as a RecognitionException that gives
 * the 1-based column in the stripped text.
 */
package com.fr.stable.script;

import antlr.ANTLRException;
import antlr.RecognitionException;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parses formula texts, with or without their leading "=". A formula is made of numbers, texts in
 * double quotes (a backslash keeps the character after it), TRUE and FALSE, names, parameters
 * ("$name" or "${name}"), cell references ("A1", "A1:B3"), function calls ("NOW()"), the
 * operators of {@link Operation} and parentheses.
 */
public class FormulaParser {

    /**
     * One to three letters, then a row from 1 up, so "A1" and "abc12" match but "A0" and "ABCD1"
     * do not; only names that match are read as cells.
     */
    private static final Pattern CELL = Pattern.compile("[A-Za-z]{1,3}[1-9][0-9]*");
    /**
     * Two-character operators come first because symbolAt takes the first that matches, so "<=" is
     * one token rather than "<" and "=".
     */
    private static final String[] OPERATORS = {
            "||", "&&", "<>", "<=", ">=", "=", "<", ">", "&", "+", "-", "*", "/", "!", "(", ")", ",", ":"};

    private static final int NUMBER = 0;
    private static final int TEXT = 1;
    private static final int NAME = 2;
    private static final int PARAMETER = 3;
    private static final int SYMBOL = 4;
    private static final int END = 5;

    private final String formula;
    private final List tokens = new ArrayList();
    /**
     * Index of the next token in tokens; next never moves it past the END token.
     */
    private int index;

    private FormulaParser(String formula) {
        this.formula = formula;
    }

    /**
     * @throws ANTLRException if the text is not a formula
     */
    public static Expression parse(String text) throws ANTLRException {
        // Null reads as the empty formula, which fails in primary with "Unexpected end of
        // formula".
        String formula = text == null ? "" : text.trim();
        // Only one leading "=" is removed, so "==1" fails on the second.
        if (formula.startsWith("=")) {
            formula = formula.substring(1);
        }
        FormulaParser parser = new FormulaParser(formula);
        parser.tokenize();
        Node root = parser.binary(0);
        // Without this check, trailing tokens such as the ")" of "1)" would be dropped without an
        // error.
        parser.expect(END, null);
        return new Expression(root);
    }

    /**
     * Level 0 binds loosest and each level takes its operands from the next one up; the loop makes
     * the operators of one level left-associative, so "1-2-3" becomes (1-2)-3.
     */
    private Node binary(int level) throws ANTLRException {
        if (level == 6) {
            return unary();
        }
        Node node = binary(level + 1);
        while (peek().type == SYMBOL && Operation.precedence(peek().text) == level) {
            String operator = next().text;
            node = new Operation(operator, node, binary(level + 1));
        }
        return node;
    }

    private Node unary() throws ANTLRException {
        Token token = peek();
        // Prefix operators nest, so "-!x" is -(!x); the unary node has no left operand.
        if (token.type == SYMBOL && ("-".equals(token.text) || "+".equals(token.text) || "!".equals(token.text))) {
            next();
            return new Operation(token.text, null, unary());
        }
        return primary();
    }

    private Node primary() throws ANTLRException {
        Token token = next();
        if (token.type == NUMBER || token.type == TEXT) {
            return new Literal(token.value, token.text);
        } else if (token.type == PARAMETER) {
            return new Variable((String) token.value, token.text);
        } else if (token.type == SYMBOL && "(".equals(token.text)) {
            // Parentheses restart at level 0, so the inner formula binds tighter than anything
            // outside it.
            Node node = binary(0);
            expect(SYMBOL, ")");
            return node;
        } else if (token.type != NAME) {
            throw error(token, "Unexpected " + (token.type == END ? "end of formula" : "\"" + token.text + "\""));
        }
        // Whitespace is dropped by tokenize, so "SUM (A1)" is a call too; a name followed by "("
        // is a call even when it looks like a cell or TRUE.
        if (isSymbol("(")) {
            next();
            List arguments = new ArrayList();
            // Empty parentheses give a call with no arguments; a trailing comma, as in "F(1,)",
            // fails in primary on the ")".
            if (!isSymbol(")")) {
                arguments.add(binary(0));
                while (isSymbol(",")) {
                    next();
                    arguments.add(binary(0));
                }
            }
            expect(SYMBOL, ")");
            return new FunctionCall(token.text, (Node[]) arguments.toArray(new Node[arguments.size()]));
        }
        if (CELL.matcher(token.text).matches()) {
            ColumnRowLiteral from = new ColumnRowLiteral(ColumnRow.valueOf(token.text));
            if (!isSymbol(":")) {
                return new ColumnRowRange(from, null);
            }
            next();
            // The other end must be a NAME that matches CELL as well, so "A1:$x" or "A1:1" fails
            // here.
            Token end = next();
            if (end.type != NAME || !CELL.matcher(end.text).matches()) {
                throw error(end, "A cell is expected after \":\"");
            }
            return new ColumnRowRange(from, new ColumnRowLiteral(ColumnRow.valueOf(end.text)));
        }
        // Case is ignored here, and Boolean.valueOf also ignores case, so "true" gives
        // Boolean.TRUE.
        if ("TRUE".equalsIgnoreCase(token.text) || "FALSE".equalsIgnoreCase(token.text)) {
            return new Literal(Boolean.valueOf(token.text), token.text);
        }
        // Any other name, such as "B" or "A0", becomes a variable looked up by its name.
        return new Variable(token.text, token.text);
    }

    private boolean isSymbol(String text) {
        return peek().type == SYMBOL && text.equals(peek().text);
    }

    private void expect(int type, String text) throws ANTLRException {
        Token token = next();
        if (token.type != type || (text != null && !text.equals(token.text))) {
            throw error(token, (text == null ? "End of formula" : "\"" + text + "\"") + " expected");
        }
    }

    /**
     * Never runs past the list, because tokenize always ends it with END and next stops there.
     */
    private Token peek() {
        return (Token) tokens.get(index);
    }

    private Token next() {
        Token token = peek();
        // END is never consumed, so calls past the end keep returning it.
        if (token.type != END) {
            index++;
        }
        return token;
    }

    /**
     * The column is the token's 0-based start plus 1, counted in the formula after trimming and
     * dropping "="; the line is always 1.
     */
    private RecognitionException error(Token token, String message) {
        return new RecognitionException(message + " at " + (token.start + 1) + " in formula: " + formula,
                null, 1, token.start + 1);
    }

    private void tokenize() throws ANTLRException {
        int i = 0;
        int length = formula.length();
        while (i < length) {
            char c = formula.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < length && Character.isDigit(formula.charAt(i + 1)))) {
                while (i < length && (Character.isDigit(formula.charAt(i)) || formula.charAt(i) == '.')) {
                    i++;
                }
                String text = formula.substring(start, i);
                tokens.add(new Token(NUMBER, text, number(text, start), start));
            } else if (c == '"') {
                StringBuffer value = new StringBuffer();
                for (i++; i < length && formula.charAt(i) != '"'; i++) {
                    // A backslash keeps the character after it, so the text "a\"b" gives the value
                    // a"b.
                    if (formula.charAt(i) == '\\' && i + 1 < length) {
                        i++;
                    }
                    value.append(formula.charAt(i));
                }
                if (i >= length) {
                    throw error(new Token(END, "", null, start), "Unclosed text");
                }
                i++;
                tokens.add(new Token(TEXT, formula.substring(start, i), value.toString(), start));
            } else if (c == '$' && i + 1 < length && formula.charAt(i + 1) == '{') {
                // The parameter runs to the first "}", and its name is the trimmed text between,
                // so "${ a }" names a.
                i = formula.indexOf('}', start);
                if (i < 0) {
                    throw error(new Token(END, "", null, start), "Unclosed \"${\"");
                }
                i++;
                tokens.add(new Token(PARAMETER, formula.substring(start, i), formula.substring(start + 2, i - 1).trim(), start));
            } else if (Character.isJavaIdentifierStart(c)) {
                while (i < length && Character.isJavaIdentifierPart(formula.charAt(i))) {
                    i++;
                }
                String text = formula.substring(start, i);
                // "$name" is a parameter named name; a lone "$" or a name starting with "$$" stays
                // a NAME.
                if (text.length() > 1 && text.charAt(0) == '$' && text.charAt(1) != '$') {
                    tokens.add(new Token(PARAMETER, text, text.substring(1), start));
                } else {
                    tokens.add(new Token(NAME, text, null, start));
                }
            } else {
                String symbol = symbolAt(i);
                if (symbol == null) {
                    throw error(new Token(SYMBOL, String.valueOf(c), null, start), "Unexpected \"" + c + "\"");
                }
                i += symbol.length();
                tokens.add(new Token(SYMBOL, symbol, null, start));
            }
        }
        tokens.add(new Token(END, "", null, length));
    }

    private String symbolAt(int i) {
        for (int k = 0; k < OPERATORS.length; k++) {
            if (formula.startsWith(OPERATORS[k], i)) {
                return OPERATORS[k];
            }
        }
        return null;
    }

    private Object number(String text, int start) throws ANTLRException {
        try {
            if (text.indexOf('.') < 0) {
                long value = Long.parseLong(text);
                // Whole numbers that fit an int become Integer and larger ones Long, e.g.
                // "3000000000"; past the long range the NumberFormatException becomes "Bad
                // number".
                return value == (int) value ? (Object) Integer.valueOf((int) value) : Long.valueOf(value);
            }
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw error(new Token(NUMBER, text, null, start), "Bad number \"" + text + "\"");
        }
    }

    /**
     * text is the token as written; value is the parsed number, the unescaped text or the
     * parameter name, otherwise null; start is its offset in the formula.
     */
    private static class Token {
        private final int type;
        private final String text;
        private final Object value;
        private final int start;

        private Token(int type, String text, Object value, int start) {
            this.type = type;
            this.text = text;
            this.value = value;
            this.start = start;
        }
    }
}
