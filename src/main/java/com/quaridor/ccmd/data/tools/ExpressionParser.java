/*
 * Evaluates a text expression of arithmetic, comparison, logical, string, date, format and
 * distance operators against an optional JsonData context and returns the result as a string. The
 * text is split into tokens once per distinct expression and held in the session ScreenCache, and
 * evaluate() works on a copy of those tokens. Each round, findNextOperator picks the operator with
 * the smallest index in constOperators, first collapsing a parenthesized group that holds no
 * chosen operator by evaluating it in a nested parser. reduceOnce then replaces that operator and
 * its operands with one result token, until one token is left. The static operator lists are
 * shared by all instances and are filled by initialize(), which tokenizing and precedence depend
 * on.
 */
package com.quaridor.ccmd.data.tools;

import android.text.TextUtils;

import com.quaridor.ccmd.core.tools.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.crypto.CryptoUtils;

import app.data.ScreenCache;
import app.data.JsonData;

public class ExpressionParser {
    /**
     * Every operator in precedence order: arithmetic, then left unary, then keyword operators,
     * where a lower index is reduced first. Until initialize() runs it is empty, so splitting only
     * separates parentheses and no token gets a precedence.
     */
    private static String[] constOperators = new String[0];

    /**
     * Listed first in constOperators, so these bind tightest; operatorPrecedence folds "/" into
     * "*" and "-" into "+".
     */
    private static String[] arithmeticOperators = {
            "*",
            "/",
            "+",
            "-"
    };

    /**
     * Placed last in constOperators, so these reduce after arithmetic and left unary operators, in
     * the order listed here. The spaces are part of the operator text that the switch in
     * reduceOnce matches.
     */
    private static String[] keywordOperators = {
            " substr ",               // $abc substr $xyz
            " stringcontains ",       // $abc stringcontains $xyz
            " daysbetween ",          // Date1 daysbetween Date2
            " monthsbetween ",        // Date1 monthsbetween Date2
            "&",                      // A & B
            "==",                     // A == B
            "!=",                     // A != B
            ">=",                     // A >= B
            "<=",                     // A <= B
            "=",                      // A = B (same as ==)
            ">",                      // A > B
            "<",                      // A < B
            "?",                      // A ? B
            " && ",                   // A && B
            " || ",                   // A || B
            " distance_between ",     // $point1 distance_between $point2
    };

    /**
     * Operators that take only the token on their left, such as " count" and the format operators;
     * reduceOnce keeps no right operand for these and never steps past them to a following
     * operator.
     */
    private static List leftUnaryOperators = new ArrayList<>();

    /**
     * Source of values for non-literal operands, looked up by substitute(); may be null.
     */
    private JsonData context;

    private String expression;

    /**
     * Tokens of expression as split by setup(), shared through the session cache with any other
     * parser of the same text, so evaluate() never edits this list.
     */
    private List originalTokens;
    /**
     * Working copy that each reduction shrinks in place until one token remains.
     */
    private List tokens;

    /**
     * All three are reset to -1 at the start of each findNextOperator scan, where -1 means not
     * found.
     */
    private int openIndex;          // index of the open parenthesis token
    private int closeIndex;         // index of the closed parenthesis token
    private int currentIndex;       // index of the current operator

    /**
     * Index 0 opens and index 1 closes a group; findNextOperator relies on that order.
     */
    private String[] parentheses = {
            "(",
            ")",
    };

    /**
     * Quote characters handed to the tokenizer in setup().
     */
    private String[] quotes = {
            "'",
            "\"",
    };

    private String[] signs = {
            "+",
            "-",
    };

    /**
     * Builds a parser with no context; evaluateWith can supply one for a single call.
     */
    public ExpressionParser(String expression_) {
        setup(expression_, null);
    }

    public ExpressionParser(String expression_, JsonData context_) {
        setup(expression_, context_);
    }

    /**
     * Performs one reduction step on tokens. With an operator at currentIndex it takes the
     * neighbouring tokens as operands, resolves them, computes a result by operator and writes it
     * over the operator and the operands it consumed; with no operator it collapses all tokens
     * into one. Unmatched or failed operations yield the '?' placeholder, an empty string or an
     * exception message instead of throwing.
     */
    private void reduceOnce() {
        // Default result for operators with no usable result; the format branch may overwrite it.
        String resolved = "'?'";
        String result = "";
        boolean isUnaryOperation = false;
        int endIndex;
        int startIndex;

        if (currentIndex != -1) {
            // There is an operator in the tokens we evaluate this one from within its left to right neighbors
            String lhs = "";
            String rhs = "";

            if (currentIndex > 0) {
                lhs = (String) tokens.get(currentIndex - 1);
            }
            String operator = ((String) tokens.get(currentIndex)).toLowerCase();
            if (currentIndex < tokens.size() - 1) {
                rhs = (String) tokens.get(currentIndex + 1);
            }

            boolean isLhsOperator = isOperator(lhs);
            boolean isRhsOperator = isOperator(rhs);

            // Example: for tokens 3, *, -, 2 the step starts at "*", finds the operator "-" on its
            // right and moves to it; with "*" as its left neighbour "-" becomes a unary minus that
            // turns "- 2" into one negative number before "*" is reduced.
            if (isRhsOperator && !leftUnaryOperators.contains(operator)) {
                // The right neighbor is an operator, so move on to it
                currentIndex = currentIndex + 1;
                operator = ((String) tokens.get(currentIndex)).toLowerCase();
                if (currentIndex < tokens.size() - 1) {
                    rhs = (String) tokens.get(currentIndex + 1);
                }
                if (currentIndex > 0) {
                    lhs = (String) tokens.get(currentIndex - 1);
                }

                isRhsOperator = false;
                isLhsOperator = true;
            }

            // An operator with nothing or another operator on its left and a value on its right is
            // unary; "+" and "-" then use only the right operand, and the replacement starts at
            // the operator itself.
            if ((isLhsOperator || lhs.equals("")) && !isRhsOperator) {
                isUnaryOperation = true;
            }

            // Literals are normalized and anything else is looked up in context before any type
            // conversion.
            lhs = resolveOperand(lhs);
            rhs = resolveOperand(rhs);

            if (lhs.contains("|~")) {
                lhs = ContentStringUtils.resolveValue(lhs);
            }
            if (rhs.contains("|~")) {
                rhs = ContentStringUtils.resolveValue(rhs);
            }

            boolean isDate;

            // Each operand is read as a date, as a number (0.0 if not numeric) and as a boolean
            // (false if not); the switch below picks which reading to use.
            Date lhsAsDate = Format.parseDate(lhs, null);
            Date rhsAsDate = Format.parseDate(rhs, null);
            double lhsAsFloat = ContentStringUtils.toDouble(lhs, 0.0);
            double rhsAsFloat = ContentStringUtils.toDouble(rhs, 0.0);

            boolean lhsAsBool = ContentStringUtils.toBoolean(lhs, false);
            boolean rhsAsBool = ContentStringUtils.toBoolean(rhs, false);

            // Numeric comparison applies when both sides are numeric, or for a unary operation
            // when the right side is numeric; otherwise comparisons fall back to dates or string
            // order.
            boolean lhsAsNumericString = (ContentStringUtils.isNumeric(lhs) || isUnaryOperation) && ContentStringUtils.isNumeric(rhs);

            if (lhsAsDate != null && rhsAsDate != null) {
                isDate = true;
            } else {
                isDate = false;
            }

            // Format operators name a Format after "format_" or "is_format_", with a leading space
            // and with or without a trailing one. With a non-empty left operand, format_ yields
            // the formatted value in quotes, or the operand unchanged when no Format matches, and
            // is_format_ yields true unless the Format reports an error; the switch's default case
            // passes this on.
            if (operator.contains("format_")) {
                String format = "";

                for (Format theFormat : (List<Format>) Format.getAll()) {
                    if (operator.equals(" format_" + theFormat.getName().toLowerCase() + " ") ||
                            operator.equals(" format_" + theFormat.getName().toLowerCase()) ||
                            operator.equals(" is_format_" + theFormat.getName().toLowerCase() + " ") ||
                            operator.equals(" is_format_" + theFormat.getName().toLowerCase())) {
                        format = theFormat.getName();
                        break;
                    }
                }

                Format formatF;
                if (!TextUtils.isEmpty(lhs)) {
                    if (!TextUtils.isEmpty(format)) {
                        formatF = new Format(format);
                        resolved = "'" + formatF.format(lhs) + "'";
                    } else {
                        resolved = lhs;
                        formatF = null;
                    }
                } else {
                    formatF = null;
                }
                if (operator.contains("is_format_") && formatF != null) {
                    if (formatF.getError().length() > 0) {
                        resolved = "false";
                    } else {
                        resolved = "true";
                    }
                }
            }

            try {
                switch (operator) {
                    case " substr ":
                        // parseIndexRange turns the right operand into start and end indices
                        // within the left string; -99999 marks a missing index and leaves the '?'
                        // placeholder.
                        JsonData subRange = ContentStringUtils.parseIndexRange(lhs.length(), rhs);
                        startIndex = subRange.getIntOrDefault("start_index", -99999);
                        endIndex = subRange.getIntOrDefault("end_index", -99999);

                        if (startIndex != -99999 && endIndex != -99999) {
                            resolved = "'" + lhs.substring(startIndex, endIndex) + "'";
                        }
                        result = resolved;
                        break;
                    // Joins both operands into one quoted string, so a & b gives 'ab'.
                    case "&":
                        result = "'" + lhs + rhs + "'";
                        break;
                    case " stringcontains ":
                        result = ContentStringUtils.booleanToString(lhs.contains(rhs));
                        break;
                    // Same test as stringcontains: true when the left operand holds the right one
                    // as a substring.
                    case "?":
                        result = ContentStringUtils.booleanToString(lhs.contains(rhs));
                        break;
                    case "+":
                        if (isUnaryOperation) {
                            result = ContentStringUtils.formatDouble(rhsAsFloat);
                        } else {
                            result = ContentStringUtils.formatDouble(rhsAsFloat + lhsAsFloat);
                        }
                        break;
                    case "-":
                        if (isUnaryOperation) {
                            result = ContentStringUtils.formatDouble(-rhsAsFloat);
                        } else {
                            result = ContentStringUtils.formatDouble(lhsAsFloat - rhsAsFloat);
                        }
                        break;
                    case "*":
                        result = ContentStringUtils.formatDouble(rhsAsFloat * lhsAsFloat);
                        break;
                    // A zero divisor follows double arithmetic and gives infinity or NaN rather
                    // than an exception.
                    case "/":
                        result = ContentStringUtils.formatDouble(lhsAsFloat / rhsAsFloat);
                        break;
                    // Left unary: the operand is the token before the operator. Text holding a "{"
                    // is read as serialized JsonData and its key count returned; other text passes
                    // through unchanged.
                    case " count ":
                    case " count":
                        if (lhs != null) {
                            if (lhs.contains("{")) {
                                // we are dealing with a serialized list
                                result = "" + (new JsonData(lhs)).keyCount();
                            } else {
                                result = lhs;
                            }
                        } else {
                            result = resolved;
                        }
                        break;
                    // Length in characters of the resolved left operand.
                    case " stringlength ":
                    case " stringlength":
                        if (lhs != null) {
                            result = ContentStringUtils.integerToString(lhs.length());
                        } else {
                            result = resolved;
                        }
                        break;
                    // Left empty when either side is not a date, so the expression reduces to an
                    // empty string.
                    case " daysbetween ":
                        if (isDate) {
                            result = "" + ContentStringUtils.dateDifference("d", lhsAsDate, rhsAsDate);
                        }
                        break;
                    case " monthsbetween ":
                        if (isDate) {
                            result = "" + ContentStringUtils.dateDifference("mo", lhsAsDate, rhsAsDate);
                        }
                        break;
                    // Dates compare by time, else numbers by value, else strings in lexicographic
                    // order, where an empty side yields the '?' placeholder. The "<=" and ">="
                    // cases skip the date step and use numeric or string order only.
                    case "<":
                        if (isDate) {
                            result = ContentStringUtils.booleanToString(lhsAsDate.before(rhsAsDate));
                        } else {
                            if (lhsAsNumericString) {
                                result = ContentStringUtils.booleanToString(lhsAsFloat < rhsAsFloat);
                            } else {
                                if (lhs.equals("") || rhs.equals("")) {
                                    result = resolved;
                                } else {
                                    result = ContentStringUtils.booleanToString(lhs.compareTo(rhs) < 0);
                                }
                            }
                        }
                        break;
                    case "<=":
                        if (lhsAsNumericString) {
                            result = ContentStringUtils.booleanToString(lhsAsFloat <= rhsAsFloat);
                        } else {
                            if (lhs.equals("") || rhs.equals("")) {
                                result = resolved;
                            } else {
                                result = ContentStringUtils.booleanToString(lhs.compareTo(rhs) <= 0);
                            }
                        }
                        break;
                    case ">":
                        if (isDate) {
                            result = ContentStringUtils.booleanToString(lhsAsDate.after(rhsAsDate));
                        } else {
                            if (lhsAsNumericString) {
                                result = ContentStringUtils.booleanToString(lhsAsFloat > rhsAsFloat);
                            } else {
                                if (lhs.equals("") || rhs.equals("")) {
                                    result = resolved;
                                } else {
                                    result = ContentStringUtils.booleanToString(lhs.compareTo(rhs) > 0);
                                }
                            }
                        }
                        break;
                    case ">=":
                        if (lhsAsNumericString) {
                            result = ContentStringUtils.booleanToString(lhsAsFloat >= rhsAsFloat);
                        } else {
                            if (lhs.equals("") || rhs.equals("")) {
                                result = resolved;
                            } else {
                                result = ContentStringUtils.booleanToString(lhs.compareTo(rhs) >= 0);
                            }
                        }
                        break;
                    // Numeric strings compare by value; anything else needs exact string equality.
                    case "==":
                    case "=":
                        if (lhsAsNumericString) {
                            result = ContentStringUtils.booleanToString(lhsAsFloat == rhsAsFloat);
                        } else {
                            result = ContentStringUtils.booleanToString(lhs.equals(rhs));
                        }
                        break;
                    case "!=":
                        if (lhsAsNumericString) {
                            result = ContentStringUtils.booleanToString(lhsAsFloat != rhsAsFloat);
                        } else {
                            result = ContentStringUtils.booleanToString(!lhs.equals(rhs));
                        }
                        break;
                    // Operands that toBoolean cannot read count as false.
                    case " && ":
                        result = ContentStringUtils.booleanToString(lhsAsBool && rhsAsBool);
                        break;
                    case " || ":
                        result = ContentStringUtils.booleanToString(lhsAsBool || rhsAsBool);
                        break;
                    // Each operand must be JSON with latitude and longitude fields; a missing or
                    // non-numeric field makes parseDouble throw, and the catch below turns that
                    // into the result.
                    case " distance_between ":
                        JsonData pointA = new JsonData(lhs);
                        JsonData pointB = new JsonData(rhs);
                        double Lat1 = Double.parseDouble(pointA.getStringOrEmpty("latitude"));
                        double Lng1 = Double.parseDouble(pointA.getStringOrEmpty("longitude"));
                        double Lat2 = Double.parseDouble(pointB.getStringOrEmpty("latitude"));
                        double Lng2 = Double.parseDouble(pointB.getStringOrEmpty("longitude"));
                        result = "" + CryptoUtils.earthDistance(Lat1, Lng1, Lat2, Lng2);
                        break;
                    default:
                        result = resolved;
                        break;
                }
            } catch (Exception e) {
                // A failing operation becomes its exception message as the result token, so
                // evaluation continues instead of aborting.
                result = e.getMessage();
            }

            // A binary operation replaces its left operand through its right operand.
            startIndex = currentIndex - 1;
            endIndex = currentIndex + 1;
            if (isUnaryOperation) {
                startIndex = currentIndex;
            }

            // Left unary operators consume no right operand, so the range stops at the operator.
            if (leftUnaryOperators.contains(operator)) {
                endIndex--;
            }

            // Example: for tokens (, 2, +, 3, ) with "+" at index 2 the range is 1 to 3; since
            // open is 0 and close is 4, it widens to 0 to 4 and the whole group collapses to one
            // token.
            if (openIndex > -1) {
                // Then compensate for open parenthesis for popping the open and closed parenthesis
                if (startIndex - 1 == openIndex && endIndex + 1 == closeIndex) {
                    startIndex--;
                    endIndex++;
                }
            }
        } else {
            // There should only be a single token left at the end of evaluation
            if (tokens.size() == 1) {
                result = (String) tokens.get(0);
            } else {
                // No operator: join the resolved tokens into one quoted string
                for (Object oToken : tokens) {
                    String token = (String) oToken;
                    result = result + resolveOperand(token);
                }
                result = "'" + result + "'";
            }

            // The collapsed result replaces every token, which ends the evaluate() loop.
            startIndex = 0;
            endIndex = tokens.size() - 1;
        }

        replaceRange(startIndex, endIndex, result);
    }

    /**
     * Literal tokens are normalized by ContentStringUtils; anything else is treated as a reference
     * and resolved through context.
     */
    private String resolveOperand(String operand) {
        if (ContentStringUtils.isValueLiteral(operand)) {
            return ContentStringUtils.normalizeValue(operand);
        } else {
            return substituteVariables(operand);
        }
    }

    /**
     * Joins the tokens strictly between the two parenthesis indices into text, evaluates it with a
     * fresh parser and replaces the parentheses and their contents with the single result. The
     * nested parser reads and fills the session token cache for that text like any other.
     */
    private void evaluateRange(int startIndex, int endIndex) {
        String expression = "";
        for (int i = startIndex + 1; i < endIndex; i++) {
            expression = expression + tokens.get(i);
        }

        ExpressionParser subExp = new ExpressionParser(expression);
        String resolved = subExp.evaluate();
        replaceRange(startIndex, endIndex, resolved);
    }

    // Loads the operator lists from the session cache, building them when missing
    public static void initialize() {
        // Left unary operators must load first, because loadConstOperators copies them into the
        // precedence list.
        loadLeftUnaryOperators();
        loadConstOperators();
    }

    /**
     * Stores the expression and context and obtains its tokens by splitting on the parentheses and
     * every operator in constOperators, with quotes as the quote characters. The token list is
     * cached in the session under the expression text, so later parsers of the same text skip
     * splitting.
     */
    private void setup(String expression_, JsonData context_) {
        expression = expression_;
        context = context_;

        String[] allValidTokens = new String[constOperators.length + parentheses.length];
        System.arraycopy(parentheses, 0, allValidTokens, 0, parentheses.length);
        System.arraycopy(constOperators, 0, allValidTokens, parentheses.length, constOperators.length);

        // A cached list is reused as is, so the tokens depend on the operator lists present when
        // the text was first split.
        originalTokens = (List) ScreenCache.Companion.getInstance().getCached("session", expression_);

        if (originalTokens == null || originalTokens.size() == 0) {
            // Operators split in any letter case, as evaluation lowercases them.
            originalTokens = ContentStringUtils.splitTokens(expression_, null, allValidTokens, quotes, false);
            ScreenCache.Companion.getInstance().put("session", expression_, originalTokens);
        }

    }

    /**
     * Takes the cached precedence list, or builds it from arithmetic, left unary and keyword
     * operators in that order and caches it. That order is the precedence, since
     * operatorPrecedence returns an index into this array.
     */
    private static void loadConstOperators() {
        constOperators = (String[]) ScreenCache.Companion.getInstance().getCached("session", "constOperators");
        if ((constOperators == null) || (constOperators.length == 0)) {

            if (constOperators == null) {
                constOperators = new String[0];
            }

            String[] leftUnaryOperatorsA = (String[]) leftUnaryOperators.toArray(new String[leftUnaryOperators.size()]);
            ArrayList arrayList = new ArrayList<String>();
            Collections.addAll(arrayList, arithmeticOperators);
            Collections.addAll(arrayList, leftUnaryOperatorsA);
            Collections.addAll(arrayList, keywordOperators);

            constOperators = (String[]) arrayList.toArray(new String[arrayList.size()]);
            // Save the modified list
            ScreenCache.Companion.getInstance().put("session", "constOperators", constOperators);
        }
    }


    /**
     * Takes the cached left unary list, or builds it from the stringlength and count operators
     * and, for each Format, lowercased format_ and is_format_ names with a leading space and with
     * or without a trailing one, then caches it.
     */
    private static void loadLeftUnaryOperators() {
        leftUnaryOperators = (List) ScreenCache.Companion.getInstance().getCached("session", "LeftUnaryOperators");
        if ((leftUnaryOperators == null) || (leftUnaryOperators.size() == 0)) {

            if (leftUnaryOperators == null) {
                leftUnaryOperators = new ArrayList<>();
            }
            leftUnaryOperators.clear();
            leftUnaryOperators.add(" stringlength ");
            leftUnaryOperators.add(" stringlength");
            leftUnaryOperators.add(" count ");
            leftUnaryOperators.add(" count");

            Iterator itFormats = Format.getAll().iterator();
            while (itFormats.hasNext()) {
                Format formatName = (Format) itFormats.next();
                leftUnaryOperators.add(" " + ("FORMAT_" + formatName.getName()).toLowerCase() + " ");
                leftUnaryOperators.add(" " + ("FORMAT_" + formatName.getName()).toLowerCase());
                leftUnaryOperators.add(" " + ("IS_FORMAT_" + formatName.getName()).toLowerCase() + " ");
                leftUnaryOperators.add(" " + ("IS_FORMAT_" + formatName.getName()).toLowerCase());
            }
            // Save the modified list
            ScreenCache.Companion.getInstance().put("session", "LeftUnaryOperators", leftUnaryOperators);
        }
    }

    /**
     * True when the trimmed token, as is or padded with one space on each side, matches an
     * operator or a parenthesis, so "substr" and " substr " are both recognised.
     */
    private boolean isOperator(String token) {
        String trimToken = token.trim();

        boolean tokenIsOperator = ((ContentStringUtils.contains2(constOperators, trimToken)) || (ContentStringUtils.contains2(parentheses, trimToken)));

        boolean tokenIsPaddedOperator = ContentStringUtils.contains2(constOperators, " " + trimToken + " ") || ContentStringUtils.contains2(parentheses, " " + trimToken + " ");

        return tokenIsOperator || tokenIsPaddedOperator;
    }

    /**
     * Removes tokens from endIndex down to startIndex + 1, highest index first so lower positions
     * stay valid, then writes the replacement at startIndex. When startIndex is not below endIndex
     * only that one token is overwritten.
     */
    private void replaceRange(final int startIndex, int endIndex, String replacement) {
        if (startIndex >= endIndex) {
            tokens.set(startIndex, replacement);
            return;
        }
        for (/*NOP*/; endIndex > startIndex; endIndex--) {
            // A range past the end of the list resets it to the single token "?".
            if (endIndex > tokens.size()) {
                tokens.clear();
                tokens.add("?");
                return; // We are done here
            }
            // An endIndex equal to the size points just past the last token and is skipped without
            // a removal.
            if (endIndex <= tokens.size() - 1) {
                tokens.remove(endIndex);
            }
        }
        tokens.set(startIndex, replacement);
    }

    private String substituteVariables(final String token) {
        return substitute(token, "");
    }

    /**
     * Returns "true" for an empty expression. Otherwise it copies the cached tokens, alternates
     * operator search and one reduction until a single token remains, and resolves that token as
     * an operand; at least one round runs even for a one-token expression.
     */
    public String evaluate() {
        if (expression.equals("")) {
            return "true";
        } else {
            tokens = new ArrayList(originalTokens);
            String result;

            do {
                findNextOperator();
                reduceOnce();
            } while (tokens.size() != 1);

            result = resolveOperand((String) tokens.get(0));
            return result;
        }
    }

    /**
     * Evaluates against context_ for this call only, then puts the earlier context back.
     */
    public String evaluateWith(JsonData context_) {
        JsonData savedContext = context;
        context = context_;

        String result = evaluate();

        context = savedContext;

        return result;
    }

    /**
     * Any result that toBoolean cannot read counts as false.
     */
    public boolean evaluateBoolean() {
        return ContentStringUtils.toBoolean(evaluate(), false);
    }

    /**
     * Resolves token as a reference in the current context through
     * ContentStringUtils.resolveReference.
     */
    public String substitute(final String token, final String trigger) {
        return ContentStringUtils.resolveReference(token, context);
    }

    /**
     * Returns the token's index in constOperators, or -1 for a non-operator, and a lower index is
     * reduced earlier. Example: in 8, -, 2, +, 1 both operators map to "+", so the first found,
     * "-", is reduced first to give 6, then 6 + 1 gives 7.
     */
    public int operatorPrecedence(String token) {
        // "/" shares the precedence of "*", and "-" that of "+", so equal operators go left to right.
        if (token.equals("/")) {
            token = "*";
        } else if (token.equals("-")) {
            token = "+";
        }
        return ContentStringUtils.indexOf2(constOperators, token);
    }

    /**
     * Scans tokens for the operator with the lowest precedence index, taking the leftmost among
     * equals. An opening parenthesis discards any operator picked before it, and the scan stops at
     * the first closing parenthesis after an opening one. When that leaves a parenthesized group
     * but no operator, evaluateRange collapses the group and the scan repeats; otherwise the
     * indices are left for reduceOnce.
     */
    public void findNextOperator() {
        while (true) {
            currentIndex = openIndex = closeIndex = -1;

            int lastPrecedence = 999;
            for (int i = 0; i < tokens.size(); i++) {
                String token = (String) tokens.get(i);

                int precedence = operatorPrecedence(token);
                if (precedence > -1 && precedence < lastPrecedence) {
                    // We want the operator with the lowest precedence value
                    lastPrecedence = precedence;
                    currentIndex = i;
                    continue;
                }

                // An opening parenthesis starts a new group, so operators on its left wait until
                // the group is reduced.
                if (token.equals(parentheses[0])) {
                    openIndex = i;
                    currentIndex = -1;
                }
                if (token.equals(parentheses[1])) {
                    if (openIndex > -1) {
                        closeIndex = i;
                        // Stop at the first closing parenthesis after an opening one
                        break;
                    }
                }
            } // End of for loop on tokens

            if ((currentIndex == -1) && (openIndex > -1) && (closeIndex > -1)) {
                evaluateRange(openIndex, closeIndex);
            } else {
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "(" + expression + ")";
    }
}
