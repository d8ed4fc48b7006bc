/*
 * Static string helpers for a template and expression layer: testing and converting boolean,
 * numeric and literal text, splitting text by three kinds of delimiter, and expanding "|~ ... ~|"
 * tags and "${...}" placeholders. resolveAll picks tag or placeholder expansion. Tag expansion
 * calls resolveTemplate repeatedly, and each pass evaluates the innermost tags with
 * ExpressionParser. Placeholders go through applyStringFunctions and resolveReference, which
 * routes a dotted reference by its first segment to DataStore, PageCache2, ConfigManager, session
 * or local JsonData. Expired cache entries met on the way are removed and the trimmed map is
 * written back to DataStore.
 */
package com.quaridor.ccmd.data.tools;

import android.content.Context;
import android.text.TextUtils;

import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.core.tools.Format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.crypto.AppLog;

import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import app.data.MessageRegistry;
import app.data.PageCache2;

import app.io.StreamWrapper;

import strings.StringDecoder;

public abstract class ContentStringUtils {

	private static final String TAG = "";

	static DateFormat dateFormat = new SimpleDateFormat("MM-d-yyyy", Locale.ENGLISH);

	/**
	 * Exact, case-sensitive match: a null array yields false, but a null element throws because
	 * equals is called on the element.
	 */
	static public boolean contains2(String[] vals, String test) {
		if (vals == null)
			return false;
		for (String val : vals) {
			if (val.equals(test))
				return true;
		}
		return false;
	}

	static public String formatDouble(Double d) {
    	// No grouping and up to seven fraction digits, with trailing zeros dropped and the rest
    	// rounded, e.g. 2.50 gives "2.5", 3.0 gives "3" and 1.123456789 gives "1.1234568".
    	DecimalFormat dec = new DecimalFormat("#######.#######");
    	return dec.format(d);
    }

	/**
	 * Zero-based index of the first exact match; -1 for no match or a null array.
	 */
	static public int indexOf2(String[] vals, String test) {
		if (vals == null)
			return -1;
		int i = 0;
		for (String val : vals) {
			if (val.equals(test))
				return i;
			i++;
		}
		return -1;
	}

	static public String booleanToString(boolean value) {
		return value ? "true" : "false";
	}

	static public String integerToString(Integer value) {
		return value.toString();
	}

	/**
	 * Null or empty text is rejected before parsing; text Float.parseFloat accepts, such as "1e3"
	 * or "NaN", counts as a float.
	 */
	static public boolean isFloat(String param) {
		if (TextUtils.isEmpty(param))
			return false;
		try {
			Float.parseFloat(param);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static boolean isFalseValue(String valueStr) {

		// Wrapping the value in commas lets only whole entries match: "no" becomes ",no," and is
		// found, while "n" becomes ",n," and is not.
		return ",false,no,off,-,".indexOf(("," + valueStr.toLowerCase() + ",")) > -1;
	}

	/**
	 * Any parse failure, including null input, is caught and gives false.
	 */
	static public boolean isLong(String param) {
		try {
			Long.parseLong(param);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean isNumeric(String value) {
		return toDouble(value, Double.MAX_VALUE) != Double.MAX_VALUE;
	}

	public static boolean isValueLiteral(String valueString) {
		// The text is trimmed and lowercased before the checks, and a quoted literal is recognised
		// only by its opening quote.
		valueString = valueString.trim().toLowerCase();
		if (valueString.startsWith("'") || valueString.startsWith("\"")) {
			return true;
		}
		if (isNumeric(valueString)) {
			return true;
		}
		if (isTrueValue(valueString) || isFalseValue(valueString)) { // things like 'true', 'yes', etc.
			return true;
		}
		return false;
	}

	/**
	 * Checks run in order: the true words, the false words, empty text (gives the default), then
	 * the sign of an integer.
	 */
	static public boolean toBoolean(String value, boolean notIndicatedPreviously) {

		if (isTrueValue(value))
			return true;
		if (isFalseValue(value))
			return false;
		if (value.equalsIgnoreCase(""))
			return notIndicatedPreviously;

		// "3" gives true and "-1" gives false, while "0" or text that is not an integer falls back
		// to the default through toInt's fallback of 0.
		int testvalue = toInt(value, 0);
		if (testvalue > 0)
			return true;
		if (testvalue < 0)
			return false;
		return notIndicatedPreviously;
	}

	/**
	 * Any parse failure, null included, returns the fallback.
	 */
	static public double toDouble(String value, double notIndicatedPreviously) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return notIndicatedPreviously;
		}
	}

	/**
	 * Any parse failure, null included, returns the fallback.
	 */
	static public int toInt(String value, int notIndicatedPreviously) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return notIndicatedPreviously;
		}
	}

	static public boolean isTrueValue(String valueStr) {

		return ",true,yes,on,+,".indexOf(("," + valueStr.toLowerCase() + ",")) > -1;
	}

	static public String resolveStaticContent(String value) {
		// Each "|~ StaticContent.<name> ~|" tag is resolved through resolveTemplate without local
		// data, and every copy of the tag is replaced; if any tag resolves to blank text, the
		// whole value becomes empty.
		if (value.contains("|~ StaticContent")) {

			String expectedPattern = "\\|~ StaticContent\\.\\S*\\s?~\\|";
			Pattern patternX = Pattern.compile(expectedPattern);
			Matcher matcherX = patternX.matcher(value);

			while (matcherX.find()) {
				String findstr = matcherX.group();
				String originalStr = findstr;

				findstr = resolveTemplate(findstr, null);
				if(findstr.trim().isEmpty()){
					value = "";
					return value;
				}
				if (value.contains(originalStr)) {
					value = value.replace(originalStr, findstr);
				}
			}
		}
		return value;
	}

	static public String resolveValue(String value) {
		return resolveAll(value, null);
	}

	static public String resolveAll(String value, JsonData data) {
		// Any "|~" sends the value to tag expansion, so "${...}" placeholders are expanded only in
		// text without tags.
		if (value.contains("|~"))
			return resolveTemplateTags(value, data);
		else
			return resolvePlaceholders(value, data);
	}

	static private String resolvePlaceholders(String value, JsonData data) {
		if (!value.contains("${"))
			return value;
		value = value.trim();
		for (String str : value.split(""))
			value = value.replace(str, applyStringFunctions(str, data));
		return value;
	}

	/**
	 * Counts whole units by stepping: the earlier date is advanced by 1, 2, 3... units until it
	 * equals or passes the later one. The result is positive when startDate is before endDate and
	 * negative otherwise, e.g. 10:00 to 12:30 counted in hours reaches 12:00 after 2 steps and
	 * 13:00 after 3, so it returns 2.
	 */
	public static int dateDifference(String unit, Date startDate, Date endDate) {

		if (startDate.getTime() == endDate.getTime())
			return 0;

		Calendar cStart = Calendar.getInstance();

		Calendar cEnd = Calendar.getInstance();
		int sign;

		// order the dates so that startDate holds the later one
		if(startDate.getTime() < endDate.getTime()) {
			sign = 1;
			Date temp = startDate;
			startDate = endDate;
			endDate = temp;
		}
		else {
			sign = -1;
		}

		// cEnd keeps the later date as the fixed target.
		cEnd.setTime(startDate);

		int diff = 1;
		int maxIterations = Integer.MAX_VALUE;

		while (diff < maxIterations) {

			// Reset on every pass so that diff units are added to the original date instead of
			// piling onto the previous pass.
			cStart.setTime(endDate);
			// the unit is matched by its hash code first, then by name
			switch(unit.hashCode()) {
				case 3865:
					if (unit.equals(""))
						cStart.add(Calendar.YEAR, diff);
					break;
				case 3490:
					if (unit.equals(""))
						cStart.add(Calendar.MONTH, diff);
					break;
				case 119:
					if (unit.equals(""))
						cStart.add(Calendar.HOUR, diff * 24 * 7);
					break;
				case 100:
					if (unit.equals(""))
						cStart.add(Calendar.HOUR, diff * 24);
					break;
				case 3338:
					if (unit.equals(""))
						cStart.add(Calendar.HOUR, diff);
					break;
				case 3484:
					if (unit.equals(""))
						cStart.add(Calendar.MINUTE, diff);
					break;
				case 115:
					if (unit.equals(""))
						cStart.add(Calendar.SECOND, diff);
					break;
				case 3494:
					if (unit.equals(""))
						cStart.add(Calendar.MILLISECOND, diff);
					break;
			}

			// An exact hit counts diff, while overshooting means only diff - 1 whole units fit.
			if(cStart.getTimeInMillis() == cEnd.getTimeInMillis()) {
				return diff * sign;
			} else if (cStart.getTimeInMillis() > cEnd.getTimeInMillis()) {
				return (diff - 1) * sign;
			}
			diff++;
		}
		// Reached only if diff climbs to Integer.MAX_VALUE.
		return sign;
	}

	/**
	 * Scans for "${" openers and pushes the index after each one on a stack; each '}' pops the
	 * latest opener, so nested placeholders resolve innermost first. Positions come from value,
	 * while replacements go into result. A suffix right after the brace selects a function, e.g.
	 * "${Local.name}.TOUPPER" with name "ann" becomes "ANN"; .STRINGLENGTH inserts the length,
	 * .COUNT drops only the suffix, and .FORMAT_<name> applies a Format.
	 */
	private static String applyStringFunctions(String value, JsonData data) {
		String processedString = "";
		String result = value;

		Stack<Integer> stack = new Stack<Integer>();

		int position = 0;
		int position2 = -1;
		while (position < value.length()) {
			// An opener needs at least one character after "${", and the pushed index points at
			// the first character of the expression.
			if (position < value.length() - 2 && value.charAt(position) == '$' && value.charAt(position + 1) == '{') {
				position += 2;
				stack.push(position);
			} else if(value.charAt(position) == '}'){
				position2 = position;
				position++;
			}
			else
				position++;
			if (stack.size() > 0 && position2 != -1) {
				String exp_1 = value.substring(stack.pop(), position2);
				// the text after the closing brace selects the string function
				String suffix = "";
				if (position2 + 1 < value.length()) {
					suffix = value.substring(position2 + 1);
				}
				String gpi = "";
				// Only dotted expressions are resolved; others stay in the result as written.
				if (exp_1.contains(".")) {
					processedString = resolveReference(exp_1, data);
					gpi = "${" + exp_1 + "}";
					if (suffix.startsWith(".TOLOWER"))
						result = result.replace(gpi + ".TOLOWER", processedString.toLowerCase());
					else if(suffix.startsWith(".TOUPPER"))
						result = result.replace(gpi +".TOUPPER", processedString.toUpperCase());
					else if(suffix.startsWith(".STRINGLENGTH"))
						result = result.replace(gpi+ ".STRINGLENGTH", "" + processedString.length());
					else if(suffix.startsWith(".COUNT"))
						result = result.replace(gpi +".COUNT", processedString);
					else if (suffix.startsWith(".FORMAT_")) {
						String type = "";
						// The first format whose name appears after ".FORMAT_" wins, so the order
						// of Format.getFormats matters when one name is a prefix of another.
						for (Format format : (List<Format>) Format.getFormats()) {
							if (suffix.contains(".FORMAT_" + format.getName())) {
								type = format.getName();
								break;
							}
						}
						if (!TextUtils.isEmpty(type)) {
							Format format = new Format(type);
							result = result.replace(gpi + ".FORMAT_" + type, format.apply(processedString));
						} else {
							// With an unknown format name, only "${expr}" is replaced and the
							// ".FORMAT_..." text stays behind.
							result = result.replace(gpi, processedString);
						}
					} else {
						result = result.replace(gpi, processedString);
					}
				}
				position2 = -1;
			}
		}
		return result;
	}

	/**
	 * First tries the whole key as an entry whose "key" field equals the full reference. Otherwise
	 * it walks the key prefix by prefix (a, a.b, a.b.c) and compares each entry's "key" with name
	 * plus prefix; when the stored value contains "{", the rest of the key is read from that
	 * nested object. Expired entries are removed and written back with putKeepingScope, and an
	 * expired prefix ends the lookup with an empty result.
	 */
	private static String lookupCachedValue(String reference, JsonData JsonData_data, String name, String key) {

		JsonData JsonData_entry = JsonData_data.getData(key);
		if (JsonData_entry != null) {
			if (DataStore.getInstance().isExpired(JsonData_entry)) {
				JsonData_data.remove(key);
				DataStore.getInstance().putKeepingScope(name, JsonData_data);
			} else {
				String actual = JsonData_entry.getStringOrEmpty("key");
				if (actual != null && actual.equals(reference))
					return JsonData_entry.getStringOrEmpty("value");
			}
		}

		String[] nodes = key.split("\\.");
		String currentKey = "";
		String fullKey;
		for (String theNode : nodes) {
			currentKey = (!currentKey.equals("")) ? (currentKey + "." + theNode) : theNode;
			fullKey = name + "." + currentKey;

			JsonData_entry = JsonData_data.getData(currentKey);
			if (JsonData_entry != null) {
				if (DataStore.getInstance().isExpired(JsonData_entry)) {
					JsonData_data.remove(currentKey);
					DataStore.getInstance().putKeepingScope(name, JsonData_data);
					return "";
				} else {
					String actual = JsonData_entry.getStringOrEmpty("key");
					if (actual != null && actual.equals(fullKey)) {
						String actualValue = JsonData_entry.getStringOrEmpty("value");
						if (actualValue.contains("{")) {
							JsonData_entry = JsonData_entry.getData("value");
							// Drops the matched node from the key, e.g. "user.name" at node "user"
							// becomes "name", which is then read from the nested object.
							key = key.replace(theNode + ".", "");
							actualValue = JsonData_entry.getString(key);
							if (actualValue != null && !actualValue.equals(""))
								return actualValue;
						} else {
							return actualValue;
						}
					}
				}
			}
		}
		return "";
	}

	/**
	 * Evaluates the text between each delimiter and the next "~|" with ExpressionParser against
	 * localData, and replaces every copy of the whole "|~expr~|" in the result. The expression
	 * always starts two characters after the delimiter's start, right after "|~", so with "|~
	 * StaticContent." the prefix stays in the expression and the tag can be rebuilt as "|~" +
	 * expression + "~|". A value missing the delimiter or "~|" is returned unchanged.
	 */
	public static String resolveDelimited(String delimiter,String value, JsonData localData){
		String dynamicStartTag = "|~";
		String DynamicEndTag = "~|";
		HashMap<String,String> dynamicValuePlaceholders = null;

		dynamicValuePlaceholders = new HashMap<String, String>();
		if (!value.contains(delimiter) || !value.contains(DynamicEndTag))
			return value;

		// positions are taken from the original value, replacements go to the result
		String result = value;
		int position = 0, position2 = -1;

		Stack<Integer> stack = new Stack<Integer>();
		while (position < value.length())
		{
			if (position < value.length() - delimiter.length() && value.substring(position).startsWith(delimiter)) {
				stack.push(position + 2);
				position += delimiter.length();
			} else if (position < value.length() - 1 && value.charAt(position) == '~' && value.charAt(position + 1) == '|') {
				position2 = position;
				position++;
			} else {
				position++;
			}
			if (stack.size() > 0 && position2 != -1) {
				int startPosition = stack.pop();
				// A closer found before the popped expression start is ignored, and the opener
				// goes back on the stack for a later closer.
				if (startPosition > position2) {
					stack.push(startPosition);
					position2 = -1;
					continue;
				}
				String expression = value.substring(startPosition, position2);
				// Results of inner tags already resolved are substituted into this expression,
				// because positions still come from the unresolved value.
				for (Map.Entry<String, String> enter1 : dynamicValuePlaceholders.entrySet())
					expression = expression.replace(enter1.getKey(), enter1.getValue());

				ExpressionParser exP = new ExpressionParser(expression);
				String exrP_result = exP.evaluateWith(localData);
				String dynamicValueID;
				boolean isTemplate = delimiter.equalsIgnoreCase("|~ StaticParameters.") || delimiter.equalsIgnoreCase("|~ StaticContent.");
				// For the two template delimiters, a JSON array result ("[...]") from a tag
				// wrapped in double quotes replaces the quotes too, so the array lands unquoted.
				if (isTemplate && exrP_result.startsWith("[") && exrP_result.endsWith("]") && startPosition > 3 &&
						Character.toString(value.charAt(startPosition - 3)).equals("\"")) {
					dynamicValueID = "\"" + dynamicStartTag + expression + DynamicEndTag + "\"";
				} else {
					dynamicValueID = dynamicStartTag + expression + DynamicEndTag;
				}
				dynamicValuePlaceholders.put(dynamicValueID, exrP_result);
				result = result.replace(dynamicValueID, exrP_result);
				position2 = -1;
			}
		}
		return result;
	}

	public static String resolveTemplate(String value , JsonData localData){
		String dynamicStartTag = "|~";
		return resolveDelimited(dynamicStartTag, value, localData);
	}

	/**
	 * Passes repeat while a "|~" comes before a "~|", so tags produced by one pass are resolved by
	 * the next.
	 */
	private static String resolveTemplateTags(String val, JsonData data) {
		if (!val.contains("|~"))
			return val;
		val = val.trim();

		while (val.contains("|~") && val.contains("~|") && val.indexOf("|~")<val.indexOf("~|") )
		{
			String resolved = resolveTemplate(val, data);
			// a pass that changes nothing (overlapping markers such as "|~|") would repeat forever
			if (resolved.equals(val))
				break;
			val = resolved;
		}
		return val;
	}

	/**
	 * Splits state into trimmed tokens: delims1 split and are dropped, delims2 split and are kept
	 * as tokens of their own, and text from one delims3 match to the next is not split, with the
	 * delims3 marks kept in the token. E.g. "a, b=c" with delims1 {","} and delims2 {"="} gives
	 * [a, b, =, c], and "'a,b',c" with delims3 {"'"} gives ['a,b', c]. Null delimiter arrays act
	 * as empty, and null or empty state gives an empty list.
	 */
	static public List splitTokens(String state, String[] delims1, String[] delims2, String[] delims3, boolean caseSensitive) {

		List tokenArray = new ArrayList();

		if (state == null)
			return tokenArray;
		if (state.equals(""))
			return tokenArray;

		if (delims1 == null)
			delims1 = new String[0];
		if (delims2 == null)
			delims2 = new String[0];
		if (delims3 == null)
			delims3 = new String[0];

		int endPos1 = 0, endPos2 = 0, endPos3 = 0;
		String token1String = "";
		String token2String = "";
		String token3String = "";
		String token;
		int prevPos = 0;
		int pos = 0;

		MatchHolder matchHolder = new MatchHolder();

		while (prevPos < state.length())
		{
			token = null;
			token1String = "";
			token2String = "";
			token3String = "";

			endPos1 = findFirstOf(state, delims1, pos, caseSensitive, matchHolder);

			if (endPos1 == -1)
			{
				endPos1 = state.length();
			}
			else
			{
				token1String = matchHolder.match;
			}

			endPos2 = findFirstOf(state, delims2, pos,caseSensitive, matchHolder);
			if (endPos2 == -1)
			{
				endPos2 = state.length();
			}
			else
			{
				token2String = matchHolder.match;
			}

			endPos3 = findFirstOf(state, delims3, pos, caseSensitive, matchHolder);
			if (endPos3 == -1)
			{
				endPos3 = state.length();
			}
			else
			{
				token3String = matchHolder.match;
			}

			// With no delimiter of any kind left, the rest of the text becomes the last token.
			if ((endPos3 == state.length()) && (endPos1 == state.length()) && (endPos2 == state.length())) {
				String str = state.substring(prevPos, state.length()).trim();
				tokenArray.add(str);
				pos = endPos3;
				break;
			}

			// The following delims3 match is found and the scan jumps past it, but prevPos stays
			// put so the skipped span remains part of the next token.
			if ((endPos3 <= endPos1 && endPos3 <= endPos2)) {
				// the third kind of delimiter is skipped and stays part of the current token
				if (endPos3 < state.length() - token3String.length()) {
					pos = endPos3 + token3String.length();
					endPos3 = findFirstOf(state, delims3, pos, caseSensitive, matchHolder);

					if (endPos3 == -1) {
						endPos3 = state.length();
					} else {
						token3String = matchHolder.match;
					}
				}

				pos = endPos3 + token3String.length();
			} else {
				if (endPos1 < endPos2) {
					token = state.substring(prevPos, endPos1);
					tokenArray.add(token.trim());
					pos = endPos1 + token1String.length();
				} else {
					token = state.substring(prevPos, endPos2).trim();

					// Empty text between consecutive delims2 matches is not added, but each match
					// still is.
					if (!token.equals(""))
						tokenArray.add(token);

					tokenArray.add(token2String);
					pos = endPos2 + token2String.length();
				}
				prevPos = pos;
			}
		}
		return tokenArray;
	}

	/**
	 * Returns the smallest index at or after startPos where any subString occurs, or -1, and
	 * records that subString in matchHolder. On a tie the earlier array entry wins, because only a
	 * strictly smaller index replaces it. matchHolder is left untouched when nothing matches, so
	 * callers check for -1 first.
	 */
	static public int findFirstOf(String inString, String[] subStrings, int startPos, boolean caseSensitive, MatchHolder matchHolder) {

		int pos = -1;
		int tempPos;

		for (String subString : subStrings)
		{
			tempPos = caseSensitive ? inString.indexOf(subString, startPos) :
				inString.toLowerCase().indexOf(subString.toLowerCase(), startPos);

			if ((tempPos > -1) && ((tempPos < pos) || (pos == -1)))
			{
				pos = tempPos;
				matchHolder.match = subString;
			}
		}
		return pos;
	}

	/**
	 * Removes every single and double quote, not just surrounding ones: "it's" becomes "its".
	 */
	static public String stripQuotes(String value) {
		return value.replace("'", "").replace("\"", "");
	}

	/**
	 * The version name is read from the application at run time, while the other two fields are
	 * fixed in code.
	 */
	public static JsonData buildAppInfo(Context context) {

		JsonData appInfo = new JsonData();
		appInfo.putString("appVersion", CcmdApplication.getVersionName(context));
		appInfo.putString("coreVersion", "1.30.0");
		appInfo.putInt("buildNumber", 208216);
		return appInfo;
	}

	/**
	 * True and false words come back trimmed and lowercased; other text keeps its case and spacing
	 * and only loses its quotes.
	 */
	public static String normalizeValue(String valueStr) {

		String lowerValue = valueStr.trim().toLowerCase();
		if (isTrueValue(lowerValue) || isFalseValue(lowerValue)) // things like 'true', 'yes', etc.
		{
			return lowerValue;
		} else {
			return ContentStringUtils.stripQuotes(valueStr);
		}
	}

	/**
	 * Parses "a:b" against upperBound into start_index and end_index; the result stays empty for
	 * an unknown form, a range outside 0..upperBound, or start after end. With upperBound 10,
	 * ":-3" gives 7..10, "2:3" gives 2..5, and "5:-2" gives end 5+1=6 and start 6-2=4. Unmatched
	 * forms leave both at -99999, which then fails the start >= 0 check.
	 */
	public static JsonData parseIndexRange(int upperBound, String indexkey) {
		int startIndex = -99999, endIndex = -99999;
		int lowerBound = 1;
		JsonData result = new JsonData();
		String[] indicies = indexkey.split(":");

		if (indicies.length == 2) {
			if (indicies[0].equalsIgnoreCase("") && isNumeric(indicies[1])) {
				startIndex = upperBound + (toInt(indicies[1], -99999));
				endIndex = upperBound;
			} else if (isNumeric(indicies[0]) && indicies[1].equalsIgnoreCase("")) {
				startIndex = toInt(indicies[0], -99999);
				endIndex = upperBound;
			} else if (isNumeric(indicies[0]) && isNumeric(indicies[1])) {
				// Start + Count format
				int tempEndIndex = toInt(indicies[1], -99999);
				// A non-negative second number is a count added to the start.
				if (tempEndIndex >= 0) {
					startIndex = toInt(indicies[0], -99999);
					endIndex = startIndex + tempEndIndex;
				} else {
					// Second Number is size of range and must be lower than
					// first
					endIndex = toInt(indicies[0], -99999) + lowerBound;
					startIndex = endIndex + tempEndIndex;
				}
			}
		}

		// Check validity
		if (startIndex <= endIndex) {
			// Both bounds are checked against 0..upperBound here.
			if (startIndex >= 0 && endIndex <= upperBound) {
				result.putInt("start_index", startIndex);
				result.putInt("end_index", endIndex);
			}
		}

		return result;
	}

	/**
	 * Uses form encoding, so "a b&c" becomes "a+b%26c"; a failure is logged and returns empty
	 * text.
	 */
	static public String urlEncode(String rewardCode) {
		String encodedRewardCode = "";

		try {
			encodedRewardCode = URLEncoder.encode(rewardCode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			AppLog.error(TAG, "Failed to encode rewardCode: " + rewardCode);
			return "";
		}
		return encodedRewardCode;
	}

	/**
	 * Returns the asset's text with its lines joined without separators, or null when the name is
	 * not among the root asset names or reading fails. The stream comes from a method looked up by
	 * reflection and invoked on the context's AssetManager with the name, then passes through
	 * StreamWrapper.wrap before UTF-8 decoding.
	 */
	static public String readAssetFile(String name, Context context) {
		String result = null;

		try {
			List<String> assets = Arrays.asList(context.getAssets().list(""));

			if (assets.contains(name)) {
				BufferedReader reader = null;
				StringBuilder buf = new StringBuilder();
				try {
					int seed = StringDecoder.seed();
					// Reflection failures are not caught as IOException, so they reach the
					// sneakyThrow branch below.
					Class<?> assetClass = Class.forName(StringDecoder.decode(seed * 2 % seed != 0 ? StringDecoder.decode("", 64) : "", 1395));
					int methodSeed = StringDecoder.seed();
					InputStream json = (InputStream) assetClass.getMethod(StringDecoder.decode(methodSeed * 4 % methodSeed == 0 ? "" : StringDecoder.decode("", 97), 81), String.class).invoke(context.getAssets(), name);
					json = StreamWrapper.wrap(json);
					reader = new BufferedReader(
							new InputStreamReader(json, "UTF-8"));

					String str;

					while ((str = reader.readLine()) != null) {
						buf.append(str);
					}

					result = buf.toString();
				} catch (IOException e) {
					result = null;
				} catch (ReflectiveOperationException e) {
					// reflective failures are passed on unchecked
					throw sneakyThrow(e);
				} finally {
					 // Runs on success and on failure; an error while closing is ignored so it
					 // cannot replace the result.
					 if(reader != null){
						 try {
							 reader.close();
						 } catch (IOException e) {
						 }
					 }
				}
			}
		} catch (IOException e) {
		}

		return result;
	}

	/**
	 * Splits the reference at its first dot into alias and key and reads from the source the alias
	 * names; unknown aliases fall back to DataStore data stored under the alias. The value starts
	 * empty and stays so when a branch finds no source or entry.
	 */
	public static String resolveReference(String reference, JsonData localData) {
		String key = "";
		String valueString = "";
		String alias = "";

		// a leading dot refers to the local data
		if (reference.charAt(0) == '.') {
			// With a "data" key, ".name" becomes "Local.data.name", otherwise "Local.name";
			// localData must be non-null and the reference non-empty here.
			if (localData.hasKey("data"))
				reference = "Local.data" + reference;
			else
				reference = "Local" + reference;
		}

		if (reference.contains(".")) {
			alias = reference.substring(0, reference.indexOf("."));
			key = reference.substring(reference.indexOf(".") + 1);
		}

		switch (alias) {
			case "System":
				// System, Content, StaticContent and CurrentAppConfig look up the full reference
				// with its alias, while the others use only the key.
				valueString = DataStore.getInstance().getSystemDataWithNow().getString(reference);
				break;
			case "PermissionsData":
				valueString = DataStore.getInstance().getPermissionFlag(key);
				break;
			case "Content":
			case "StaticContent":
				valueString = PageCache2.getInstance().getContentValue(reference);
				break;
			case "StaticParameters":
				if (localData != null)
					valueString = localData.getJsonString(reference.replace("StaticParameters", "staticParameters"));
				break;
			case "Local":
				if (localData != null)
					valueString = localData.getString(key);
				break;
			case "CurrentAppConfig":
				valueString = ConfigManager.getStoredConfigData().getString(reference);
				break;
			case "InstallData":
				DataStore ds = DataStore.getInstance();
				String internal_id = "Internal_InstallData";
				JsonData d = ds.getData(internal_id);
				if (d == null) {
					break;
				}
				JsonData entry = d.getData(key);
				if (entry == null) {
					break;
				}
				// An expired install entry is removed and the map is saved with "persist", leaving
				// the value empty.
				if (DataStore.getInstance().isExpired(entry)) {
					d.remove(key);
					DataStore.getInstance().put(internal_id, d, "persist");
				} else
					valueString = entry.getStringOrEmpty("value");
				break;
			case "SessionData":
				valueString = DataStore.getInstance().getSessionValue(key);
				break;
			default:
				JsonData cachedData = DataStore.getInstance().getData(alias);
				if (cachedData == null) {
					break;
				}
				// The choice rests on whether the serialized data contains an "expiry" key
				// anywhere.
				if (cachedData.toString().contains("\"expiry\"")) {
					// Process as an expiring data cache entry value
					valueString = lookupCachedValue(reference, cachedData, alias, key);
				} else {
					// Process as a lookup structure (scope)
					key = MessageRegistry.getInstance().resolveSelectedKeys(reference);
					valueString = DataStore.getInstance().getString(key);
				}
				break;
		}

		return valueString;
	}

	/**
	 * The generic cast is erased, so a checked exception is thrown unchanged without a throws
	 * clause; the return type lets callers write "throw sneakyThrow(e)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
