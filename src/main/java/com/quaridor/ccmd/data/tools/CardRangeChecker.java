/*
 * Decides whether a card number falls inside any numeric range listed in a JSON config.
 * isCardNumberAllowed first trims the number to the digit window named by cardParseStartDigit and
 * cardParseLength, parses the result as a long, then tests it against each entry of cardRanges.
 * The rangeBegin and rangeEnd bounds of each entry are both inclusive. Unparseable range bounds or
 * card digits are logged and count as no match.
 */
package com.quaridor.ccmd.data.tools;

import android.text.TextUtils;

import java.util.List;

import app.crypto.AppLog;

import app.data.JsonData;

public abstract class CardRangeChecker {
    private static final String TAG = "d";

    private static String extractCardDigits(String paymentCardNumber, JsonData cardRangeParser) {
        int parseStartDigit = getIntSetting(cardRangeParser, "cardParseStartDigit");
        int parseLength = getIntSetting(cardRangeParser, "cardParseLength");

        // A setting of -1 means missing, "null" or unparseable, and in that case the whole number
        // is compared untrimmed.
        if (parseStartDigit != -1 && parseLength != -1) {
            int parseEndDigit = parseStartDigit + parseLength;

            try {
                // Example: start 0 and length 6 on a 16-digit number keep the first six digits. A
                // window that goes past the last digit keeps the full number.
                if (parseEndDigit <= paymentCardNumber.length()) {
                    paymentCardNumber = paymentCardNumber.substring(parseStartDigit, parseEndDigit);
                }
            } catch (NumberFormatException e) {
                AppLog.errorWithTrace(TAG, "Failed to parse card constraints", e);
            }
        }

        return paymentCardNumber;
    }

    private static int getIntSetting(JsonData jsonData, String key) {
        String parseSettingString = jsonData.getStringOrEmpty(key);
        // Returns -1 as the "not set" marker, so a real value of -1 cannot be told apart from an
        // absent one.
        if (TextUtils.isEmpty(parseSettingString) || "null".equalsIgnoreCase(parseSettingString)) {
            return -1;
        }
        try {
            return Integer.parseInt(parseSettingString);
        } catch (NumberFormatException e) {
            AppLog.errorWithTrace(TAG, "Invalid card parse value", e);
            return -1;
        }
    }

    private static boolean isInCardRange(long cardNumber, JsonData cardRange) {
        try {
            long beginRange = Long.parseLong(cardRange.getStringOrEmpty("rangeBegin"));
            long endRange = Long.parseLong(cardRange.getStringOrEmpty("rangeEnd"));

            // Both bounds are inclusive: with rangeBegin 400000 and rangeEnd 499999, both 400000
            // and 499999 match.
            return (cardNumber >= beginRange && cardNumber <= endRange);

        } catch (NumberFormatException e) {
            AppLog.errorWithTrace(TAG, "Failed to parse card rangeBegin or rangeEnd", e);
            return false;
        }
    }

    private static boolean isInAnyCardRange(long cardNumber, JsonData cardRangeParser) {
        // Stops at the first matching range; an empty list gives false.
        List<JsonData> allRanges = cardRangeParser.getDataList("cardRanges");
        for (JsonData nextRange : allRanges) {
            if (isInCardRange(cardNumber, nextRange)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCardNumberAllowed(String paymentCardNumber, JsonData cardRangeParser) {
        try {
        String cardDigits = extractCardDigits(paymentCardNumber, cardRangeParser);
            // Digits that contain a non-digit character or are too large for a long fail here, and
            // the method falls through to false.
            long paymentCardNumberD = Long.parseLong(cardDigits);
            return isInAnyCardRange(paymentCardNumberD, cardRangeParser);
        }
        catch (NumberFormatException e)
        {
            AppLog.errorWithTrace(TAG, "Failed to parse number", e);
        }
        return false;
    }
}
