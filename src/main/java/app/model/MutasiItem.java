package app.model;

/**
 * One balance mutation: id, text, date, sign type ("+" or "-"), amount, balance before and after,
 * and the transaction category (e.g. pembelian, pembayaran, reversal, transfer_masuk).
 */
public class MutasiItem {
    private final String id;
    private final String text;
    private final String date;
    private final String type;
    private final double amount;
    private final double saldoAwal;
    private final double saldoAkhir;
    private final String kategoriTrx;

    public MutasiItem(String id, String text, String date, String type, double amount, double saldoAwal, double saldoAkhir, String kategoriTrx) {
        this.id = id;
        this.text = text;
        this.date = date;
        this.type = type;
        this.amount = amount;
        this.saldoAwal = saldoAwal;
        this.saldoAkhir = saldoAkhir;
        this.kategoriTrx = kategoriTrx;
    }

    public String getId() { return id; }
    public String getText() { return text; }
    public String getDate() { return date; }
    public String getCategory() { return kategoriTrx; }
    public double getAmount() { return amount; }
    public double getSaldoAwal() { return saldoAwal; }
    public double getSaldoAkhir() { return saldoAkhir; }
    public String getDescription() { return id; }
    public String getDetail() { return text; }
    public String getSign() { return type; }
    public double getStartBalance() { return saldoAwal; }
    public double getEndBalance() { return saldoAkhir; }

    /** A purchase of a product; its receipt shows a selling price. */
    public boolean isPurchase() { return "pembelian".equalsIgnoreCase(kategoriTrx); }

    public boolean isReversal() { return "reversal".equalsIgnoreCase(kategoriTrx); }
}
