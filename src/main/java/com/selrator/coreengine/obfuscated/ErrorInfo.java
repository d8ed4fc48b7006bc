/*
 * Holds an error's category, numeric code and message; Gson maps each field to the JSON key of the
 * same name.
 */
package com.selrator.coreengine.obfuscated;

public class ErrorInfo {
    @com.google.gson.annotations.SerializedName("category")
    private String      category;
    @com.google.gson.annotations.SerializedName("errorCode")
    private int errorCode;
    @com.google.gson.annotations.SerializedName("errorMessage")
    private String      errorMessage;

    /**
     * The fields are set only here or by Gson through reflection; there are no setters, and
     * category has no getter.
     */
    public ErrorInfo(String category, int errorCode, String errorMessage) {
        this.category = category;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Getter for errorCode
     *
     * @return int
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Getter for ErrorMessage
     *
     * @return String
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
