package app.model;

/**
 * A product that can be bought (pulsa, data, voucher, PLN token). After a purchase it also
 * carries the last transaction, so the confirm dialog can offer a status check for it.
 */
public class ProductItem {
    private String provider;
    private String category;
    private String code;
    private String description;
    private double price;
    private String trxId;
    private String trxDatetime;
    private String trxDestination;

    public ProductItem(String provider, String category, String code, String description, double price) {
        this.provider = provider;
        this.category = category;
        this.code = code;
        this.description = description;
        this.price = price;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public String getTrxId() {
        return trxId;
    }

    public String getTrxDatetime() {
        return trxDatetime;
    }

    public String getTrxDestination() {
        return trxDestination;
    }

    public boolean hasTransaction() {
        return trxId != null;
    }

    public void setTransaction(String trxId, String trxDatetime, String trxDestination) {
        this.trxId = trxId;
        this.trxDatetime = trxDatetime;
        this.trxDestination = trxDestination;
    }
}
