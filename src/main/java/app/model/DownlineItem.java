/*
 * Immutable downline row. Its getters expose English names (getName, getBalance, getUpPrice) for
 * the fields nama, saldo and upHarga.
 */
package app.model;

/**
 * One downline member: id, name, last transaction, balance, price mark-up and status.
 */
public class DownlineItem {
    private final String idMember;
    private final String nama;
    private final String lastTrx;
    private final double saldo;
    /**
     * The price mark-up is kept as a double beside the balance.
     */
    private final double upHarga;
    private final int status;

    public DownlineItem(String idMember, String nama, String lastTrx, double saldo, double upHarga, int status) {
        this.idMember = idMember;
        this.nama = nama;
        this.lastTrx = lastTrx;
        this.saldo = saldo;
        this.upHarga = upHarga;
        this.status = status;
    }

    public String getIdMember() { return idMember; }
    public String getName() { return nama; }
    public String getLastTrx() { return lastTrx; }
    public double getBalance() { return saldo; }
    public double getUpPrice() { return upHarga; }
    public int getStatus() { return status; }
}
