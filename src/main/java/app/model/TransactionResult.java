package app.model;

/**
 * What a background check found: a count (0 when nothing new) and the text for a notification.
 */
public class TransactionResult {
    private final int statusCode;
    private final String message;

    public TransactionResult(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
}
