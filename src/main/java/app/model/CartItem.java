package app.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the cart (tbl_cart): product, quantity, chosen variants [{nama,isi,harga}] and note.
 */
public class CartItem {
    private long id;
    private ProductDetail product;
    private int quantity;
    private JSONArray variasi;
    private String note;
    private double price;

    public CartItem(ProductDetail product, int quantity, JSONArray variasi, String note) {
        this.product = product;
        this.quantity = quantity;
        this.variasi = variasi == null ? new JSONArray() : variasi;
        this.note = note;
    }

    /**
     * Works out the unit price: a chosen variant with its own price wins, else the wholesale tier
     * that holds the quantity, else the product price.
     */
    public void prepare() {
        for (int i = 0; i < variasi.length(); i++) {
            JSONObject v = variasi.optJSONObject(i);
            if (v != null && !TextUtils.isEmpty(v.optString("harga"))) {
                price = Double.parseDouble(v.optString("harga"));
                return;
            }
        }
        for (ProductDetail.Grosir tier : product.getHargaGrosir()) {
            if (quantity >= tier.getMin() && quantity <= tier.getMax()) {
                price = tier.getPrice();
                return;
            }
        }
        price = Double.parseDouble(product.getHarga());
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public ProductDetail getProduct() { return product; }
    public int getQuantity() { return quantity; }
    public JSONArray getVariasi() { return variasi; }
    public String getNote() { return note; }
    public double getPrice() { return price; }
}
