/*
 * Immutable chat row whose fields are set only by the constructor.
 */
package app.model;

/**
 * One chat message (a row of tbl_chat).
 */
public class ChatItem {
    private final int id;
    private final String message;
    private final String sender;
    private final String dateTime;
    private final int status;

    public ChatItem(int id, String message, String sender, String dateTime, int status) {
        this.id = id;
        this.message = message;
        this.sender = sender;
        this.dateTime = dateTime;
        this.status = status;
    }

    public int getId() { return id; }
    public String getMessage() { return message; }
    public String getSender() { return sender; }
    /**
     * Returns the date-time text exactly as it was given; nothing here parses it.
     */
    public String getDateTime() { return dateTime; }
}
