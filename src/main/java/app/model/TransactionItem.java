/*
 * Holds one stored transaction without changing it: sixteen values are set once in the constructor
 * and read back through getters exactly as given. Besides the purchase itself, it carries the
 * customer fields, the receipt template and the category used when the row is shown or printed.
 */
package app.model;

/**
 * One stored transaction (a row of tbl_transaksi).
 */
public class TransactionItem {
    private final String trxId, trxDate, code, description, destination, status, snReff, message;
    /**
     * Both amounts stay as given. Balance is recorded next to price as it was stored, and nothing
     * here derives one from the other.
     */
    private final double price, balance;
    /**
     * These six strings follow price and balance in the constructor, in the same order as they are
     * declared here.
     */
    private final String type, customerName, customerPhone, customerDetail, receiptTemplate, category;

    /**
     * Takes sixteen positional arguments: fourteen strings and two doubles. Price and balance sit
     * ninth and tenth, between message and type. Because most neighbouring arguments are strings,
     * a swapped pair still compiles, so the order must match what the caller reads from storage.
     */
    public TransactionItem(String trxId, String trxDate, String code, String description, String destination, String status,
                           String snReff, String message, double price, double balance,
                           String type, String customerName, String customerPhone, String customerDetail, String receiptTemplate, String category) {
        this.trxId = trxId;
        this.trxDate = trxDate;
        this.code = code;
        this.description = description;
        this.destination = destination;
        this.status = status;
        this.snReff = snReff;
        this.message = message;
        this.price = price;
        this.balance = balance;
        this.type = type;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.customerDetail = customerDetail;
        this.receiptTemplate = receiptTemplate;
        this.category = category;
    }

    public String getTrxId() { return trxId; }
    public String getTrxDate() { return trxDate; }
    public String getCode() { return code; }
    public String getDescription() { return description; }
    public String getDestination() { return destination; }
    public String getStatus() { return status; }
    public String getSnReff() { return snReff; }
    public String getMessage() { return message; }
    public double getPrice() { return price; }
    public double getBalance() { return balance; }
    /** The feature that made it (fitur), e.g. pulsa-data or pln-prabayar. */
    public String getType() { return type; }
    public String getCustomerName() { return customerName; }
    public String getCustomerPhone() { return customerPhone; }
    public String getCustomerDetail() { return customerDetail; }
    public String getReceiptTemplate() { return receiptTemplate; }
    public String getCategory() { return category; }
}
