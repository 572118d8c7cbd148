/*
 * Holds one order row of the purchase history without changing it. The nine values are set once in
 * the constructor, and each getter returns its own field unchanged, with no parsing or null
 * defaults.
 */
package app.model;

/**
 * One order of the shop's purchase history (trx_list row).
 */
public class Transaction {
    private final String invoiceNumber;
    private final String status;
    private final String date;
    private final String time;
    private final String imageUrl;
    private final String title;
    private final String subtitle;
    /**
     * Kept as the double it was given. Any thousands formatting happens where it is shown.
     */
    private final double totalPrice;
    /**
     * Kept as the raw string it was given; this class does not parse or check it.
     */
    private final String statusColor;

    /**
     * The arguments are positional and mostly strings, so swapping date with time, or title with
     * subtitle, still compiles. Callers must keep this exact order.
     */
    public Transaction(String invoiceNumber, String status, String date, String time, String imageUrl, String title,
                       String subtitle, double totalPrice, String statusColor) {
        this.invoiceNumber = invoiceNumber;
        this.status = status;
        this.date = date;
        this.time = time;
        this.imageUrl = imageUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.totalPrice = totalPrice;
        this.statusColor = statusColor;
    }

    public String getInvoiceNumber() { return invoiceNumber; }
    public String getStatus() { return status; }
    public String getDate() { return date; }
    public String getTime() { return time; }
    public String getImageUrl() { return imageUrl; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public double getTotalPrice() { return totalPrice; }
    public String getStatusColor() { return statusColor; }
}
