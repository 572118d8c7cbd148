/*
 * Immutable news entry whose fields are set once in the constructor.
 */
package app.model;

/**
 * One news/info entry: id, title, text and date.
 */
public class InfoItem {
    private final String id;
    private final String header;
    private final String content;
    private final String date;

    public InfoItem(String id, String header, String content, String date) {
        this.id = id;
        this.header = header;
        this.content = content;
        this.date = date;
    }

    public String getHeader() { return header; }
    public String getContent() { return content; }
    public String getDate() { return date; }
}
