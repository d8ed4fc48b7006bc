package com.ixtaren.api.types;

/**
 * A server reply: the "meta" part (status code and error texts) and the "response" part, read by
 * ResponseV2TypeAdapterFactory as the type argument asks.
 */
public class ResponseV2<T extends FoursquareType> {
    private Meta meta;
    private T result;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public static class Meta {
        private int code;
        private String errorMessage;
        private String errorDetail;

        public int getCode() {
            return code;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getErrorDetail() {
            return errorDetail;
        }
    }
}
