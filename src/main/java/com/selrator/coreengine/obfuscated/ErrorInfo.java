package com.selrator.coreengine.obfuscated;

/**
 * Serialized with the keys category, errorCode and errorMessage. Fields are set once at
 * construction, and category has no getter.
 */
public class ErrorInfo {
    @JsonAnnotations.SerializedName("category")
    private String      category;
    @JsonAnnotations.SerializedName("errorCode")
    private int errorCode;
    @JsonAnnotations.SerializedName("errorMessage")
    private String      errorMessage;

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
