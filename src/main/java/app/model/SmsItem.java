/*
 * Holds one entry of the SMS history without changing it. All five fields are set once in the
 * constructor and read back through getters exactly as given. Nothing is parsed, checked or
 * defaulted, so a null argument stays null.
 */
package app.model;

/**
 * One SMS history row as the sms_history reply gives it.
 */
public class SmsItem {
    private final String metode;
    private final String date;
    private final String message;
    private final String phone;
    private final String type;

    public SmsItem(String metode, String date, String message, String phone, String type) {
        this.metode = metode;
        this.date = date;
        this.message = message;
        this.phone = phone;
        this.type = type;
    }

    public String getMetode() { return metode; }
    public String getDate() { return date; }
    public String getMessage() { return message; }
    public String getPhone() { return phone; }
    public String getType() { return type; }
}
