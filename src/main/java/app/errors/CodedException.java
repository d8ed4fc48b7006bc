/*
 * Checked exception that stores a string code, which callers read back through getCode.
 */
package app.errors;

public final class CodedException extends Exception {
    private final String code;

    public CodedException(String code, int attempt) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }
}
