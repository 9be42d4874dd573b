/*
 * Outcome of an operation with a numeric code: 1 for success, 0 for error.
 */
package unnamed;

public enum ResultStatus {
    SUCCEED(1),
    ERROR(0);

    private final int code;

    ResultStatus(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

}
