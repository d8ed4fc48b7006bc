/*
 * Wraps an API reply and turns its error fields into a title/message JsonData for display.
 * getErrorMessage is the entry point. It reads the custom and plain error codes and looks each up
 * in a caller-supplied container of per-code values. It then keeps the default "Error"/"System
 * Error" pair, fills it from AppDataLoader.helper's parsed value through appendTitleAndMessage, or
 * copies the server's own text through appendErrorMessage. isSuccess and isFailure classify the
 * reply from its error keys and responseCode.
 */
package app.data;

import android.text.TextUtils;

import app.crypto.AppLog;
import com.quaridor.ccmd.data.tools.AppDataLoader;

import java.util.List;

public class ApiResponse extends JsonData {
    public ApiResponse(String json) {
        super(json);
    }

    /**
     * Sets "message" on the given object and returns that same object. The order is
     * displayErrorMessage when non-empty, then error.message, then errorMessage of the first entry
     * in errors. If none is present, the existing message, such as the "System Error" default,
     * stays in place; an empty errors list adds nothing.
     */
    private JsonData appendErrorMessage(JsonData jsonData) {
        String tag = JsonData.TAG;
        JsonData source;
        if (Integer.parseInt("0") != 0) {
            source = null;
        } else {
            AppLog.debug(tag, "Get error message without suppressing");
            source = this;
        }
        if (!TextUtils.isEmpty(source.getStringOrEmpty("displayErrorMessage"))) {
            jsonData.putString("message", getStringOrEmpty("displayErrorMessage"));
        } else {
            JsonData data = getData("error");
            if (data == null || TextUtils.isEmpty(data.getStringOrEmpty("message"))) {
                List dataList = getDataList("errors");
                if (dataList.size() > 0) {
                    jsonData.putString("message", ((JsonData) dataList.get(0)).getStringOrEmpty("errorMessage"));
                }
            } else {
                jsonData.putString("message", data.getStringOrEmpty("message"));
            }
        }
        return jsonData;
    }

    /**
     * Parses pipelineValue into a title/message pair and writes both into jsonData, returning it.
     * The word "default", in any case, in either field means keep what the caller has. A default
     * title leaves the existing title, and a default message defers to appendErrorMessage so the
     * server's own text is used.
     */
    private JsonData appendTitleAndMessage(JsonData jsonData, String pipelineValue) {
        String tag = JsonData.TAG;
        String flag = "0";
        int zero = Integer.parseInt("0");
        String state = "24";
        String missing = null;
        int step;
        String titleFlag;
        AppDataLoader.helper loader;
        if (zero != 0) {
            step = 5;
            titleFlag = "0";
            loader = null;
        } else {
            AppLog.debug(tag, "Get Parsed message for pipeline value");
            loader = AppDataLoader.helper;
            titleFlag = "24";
            step = 13;
        }
        JsonData parseErrorMessage;
        if (step != 0) {
            parseErrorMessage = loader.parseErrorMessage(pipelineValue);
            titleFlag = "0";
        } else {
            parseErrorMessage = null;
        }
        boolean isDefaultTitle = (Integer.parseInt(titleFlag) != 0 ? null : parseErrorMessage.getStringOrEmpty("title")).equalsIgnoreCase("default");
        int messageStep = 6;
        if (!isDefaultTitle) {
            jsonData.putString("title", parseErrorMessage.getStringOrEmpty("title"));
            int titleStep;
            StringBuilder stringBuilder;
            String titleTag;
            if (Integer.parseInt("0") != 0) {
                titleStep = 15;
                stringBuilder = null;
                titleTag = null;
            } else {
                stringBuilder = new StringBuilder();
                titleTag = tag;
                titleStep = 6;
            }
            if (titleStep != 0) {
                stringBuilder.append("Title --");
            }
            AppLog.debug(titleTag, stringBuilder.append(parseErrorMessage.getStringOrEmpty("title")).toString());
        }
        if (parseErrorMessage.getStringOrEmpty("message").equalsIgnoreCase("default")) {
            AppLog.debug(tag, "Get message from the API");
            appendErrorMessage(jsonData);
        } else {
            jsonData.putString("message", parseErrorMessage.getStringOrEmpty("message"));
            StringBuilder stringBuilder;
            if (Integer.parseInt("0") != 0) {
                state = "0";
                tag = null;
                stringBuilder = null;
            } else {
                stringBuilder = new StringBuilder();
                messageStep = 3;
            }
            if (messageStep != 0) {
                stringBuilder.append("Message --");
            } else {
                flag = state;
            }
            AppLog.debug(tag, stringBuilder.append(Integer.parseInt(flag) == 0 ? parseErrorMessage.getStringOrEmpty("message") : missing).toString());
        }
        return jsonData;
    }

    /**
     * Takes CustomErrorCodeKey from the first entry of errors, giving "0" when the list is empty
     * or the entry lacks the key. It also gives "0" when neither errors nor error is present.
     */
    public String getCustomErrorCode() {
        if (hasKey("errors")) {
            List dataList = getDataList("errors");
            return dataList.size() > 0 ? ((JsonData) dataList.get(0)).getStringOrDefault(Integer.parseInt("0") != 0 ? null : "CustomErrorCodeKey", "0") : "0";
        } else if (hasKey("error")) {
            return new JsonData(getStringOrEmpty("CustomErrorCodeKey")).getStringOrEmpty("code");
        } else {
            return "0";
        }
    }

    /**
     * Same lookup as getCustomErrorCode but for errorCode; when only error is present, its string
     * value is parsed as JSON and its code field is returned.
     */
    public String getErrorCode() {
        if (hasKey("errors")) {
            List dataList = getDataList("errors");
            return dataList.size() > 0 ? ((JsonData) dataList.get(0)).getStringOrDefault(Integer.parseInt("0") != 0 ? null : "errorCode", "0") : "0";
        } else if (hasKey("error")) {
            return new JsonData(getStringOrEmpty("error")).getStringOrEmpty("code");
        } else {
            return "0";
        }
    }

    /**
     * jsonData maps error codes to values for the loader. The result is the default title/message
     * pair unless a code is found in it, and null when a found code maps to an empty value, so
     * callers must handle null.
     */
    public JsonData getErrorMessage(JsonData jsonData) {
        JsonData result = new JsonData();
        int zero = Integer.parseInt("0");
        String flag = "5";
        String state;
        int step;
        if (zero != 0) {
            state = "0";
            step = 10;
            result = null;
        } else {
            result.putString("title", "Error");
            step = 15;
            state = "5";
        }
        int logStep = 0;
        if (step != 0) {
            result.putString("message", "System Error");
            state = "0";
            step = 0;
        } else {
            step += 4;
        }
        String customErrorCode;
        if (Integer.parseInt(state) != 0) {
            step += 15;
            customErrorCode = null;
        } else {
            customErrorCode = getCustomErrorCode();
            step += 14;
            state = "5";
        }
        String errorCode;
        if (step != 0) {
            errorCode = getErrorCode();
            state = "0";
        } else {
            logStep = step + 10;
            errorCode = null;
        }
        String tag;
        StringBuilder stringBuilder;
        if (Integer.parseInt(state) != 0) {
            logStep += 6;
            tag = null;
            flag = state;
            stringBuilder = null;
        } else {
            tag = JsonData.TAG;
            stringBuilder = new StringBuilder();
            logStep += 5;
        }
        if (logStep != 0) {
            stringBuilder.append("Custom Error Code --> ");
            flag = "0";
        }
        String separator;
        if (Integer.parseInt(flag) != 0) {
            separator = null;
        } else {
            stringBuilder.append(customErrorCode);
            separator = " Error Code --> ";
        }
        AppLog.debug(tag, stringBuilder.append(separator).append(errorCode).toString());
        // A custom code other than "0" is tried first; if the container lacks it, the lookup falls
        // through to the plain error code below.
        if (customErrorCode != null && !customErrorCode.equalsIgnoreCase("0")) {
            String pipelineValue = JsonData.TAG;
            AppLog.debug(pipelineValue, "Get message for Custom Error code");
            if (this.json == null || jsonData == null || !jsonData.hasKeyIgnoreCase(customErrorCode)) {
                AppLog.debug(pipelineValue, "Custom Error Code not present in Suppress container");
            } else {
                if (Integer.parseInt("0") == 0) {
                    AppLog.debug(pipelineValue, "Custom Error Code available in Suppress container");
                    pipelineValue = jsonData.getStringIgnoreCase(customErrorCode, "");
                }
                // Example: custom code "E7" with container {"E7": "v"} returns the title and
                // message parsed from "v"; with {"E7": ""} it returns null.
                return !TextUtils.isEmpty(pipelineValue) ? appendTitleAndMessage(result, pipelineValue) : null;
            }
        }
        // No usable error code keeps the defaults.
        if (errorCode == null || errorCode.equalsIgnoreCase("0")) {
            return result;
        }
        if (this.json != null && jsonData != null && jsonData.hasKeyIgnoreCase(errorCode)) {
            String stringIgnoreCase = jsonData.getStringIgnoreCase(errorCode, "");
            if (TextUtils.isEmpty(stringIgnoreCase)) {
                return null;
            }
            return appendTitleAndMessage(result, stringIgnoreCase);
        } else if (this.json == null) {
            return result;
        } else {
            // Code "105" keeps the generic text instead of copying the server's message.
            if (errorCode.equalsIgnoreCase("105")) {
                return result;
            }
            return appendErrorMessage(result);
        }
    }

    /**
     * True when there is no json, either error key exists, or responseCode is FAILURE ignoring
     * case.
     */
    public boolean isFailure() {
        return this.json == null || hasKey("errors") || hasKey("error") || getStringOrEmpty("responseCode").equalsIgnoreCase("FAILURE");
    }

    /**
     * Requires json, no errors key and responseCode SUCCESS ignoring case. A reply with no error
     * keys and a responseCode that is neither value makes both this and isFailure return false.
     */
    public boolean isSuccess() {
        return (this.json == null || hasKey("errors") || !getStringOrEmpty("responseCode").equalsIgnoreCase("SUCCESS")) ? false : true;
    }
}
