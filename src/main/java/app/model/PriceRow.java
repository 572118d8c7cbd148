package app.model;

/**
 * One product row of the price list: code, description, price and status (0 off, 1 on, 2 trouble).
 */
public class PriceRow {
    private final String code;
    private final String description;
    private final double price;
    private final int status;

    public PriceRow(String code, String description, double price, int status) {
        this.code = code;
        this.description = description;
        this.price = price;
        this.status = status;
    }

    public String getCode() { return code; }
    public String getName() { return description; }
    public double getPrice() { return price; }
    public int getStatus() { return status; }
}
