package app.model;

import java.io.Serializable;

/**
 * A payment method from the shop config {name, type, ...}; details is the whole entry as JSON
 * (a bank transfer carries its accounts under "account").
 */
public class PaymentMethod implements Serializable {
    private final String name;
    private final String type;
    private final String details;
    private int icon;

    public PaymentMethod(String name, String type, String details) {
        this.name = name;
        this.type = type;
        this.details = details;
    }

    public String getName() { return name; }
    public String getDetails() { return details; }
    /** The code sent at checkout and shown back in the order detail: the method's type. */
    public String getCode() { return type; }
    public boolean isSaldo() { return "saldo".equalsIgnoreCase(type); }
    public boolean isBankTransfer() { return "bank_transfer".equalsIgnoreCase(type); }
    public void setIcon(int icon) { this.icon = icon; }
    public int getIconResId() { return icon; }
}
