/*
 * Holds one shop product as it is read from JSON, with the nested Variasi and Grosir types for its
 * colour and size choices and its wholesale price tiers. Prices, weight, stock and view count are
 * kept as strings just as they arrive, while rating is a float. The getters for lists and for the
 * variation give an empty object when the field is absent, so callers can loop without null
 * checks. The plain string getters can still return null. The nested types, Warna and Size all
 * implement Serializable.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shop product as the product endpoint sends it (read with Gson; field names are the JSON keys).
 */
public class ProductDetail implements Serializable {
    private String id;
    private String category_id;
    private String date;
    private String title;
    private String kondisi;
    private String harga;
    private String harga2;
    private String berat;
    private String stok_label;
    private String stok_jumlah;
    private String label_khusus;
    private String kode;
    private String link;
    private String view_count;
    private String content;
    private float rating;
    private Variasi variasi;
    private List<String> thumbnail;
    private List<String> categories;
    private List<Grosir> harga_grosir;

    /** The colour and size choices of a product. */
    public static class Variasi implements Serializable {
        private List<Warna> warna;
        private List<Size> size;

        /**
         * Each call with a null field builds a new empty list, so adding to that list does not
         * change this product.
         */
        public List<Warna> getWarna() { return warna == null ? new ArrayList<>() : warna; }
        public List<Size> getSize() { return size == null ? new ArrayList<>() : size; }
    }

    /** A wholesale tier: unit price for a quantity from min to max. */
    public static class Grosir implements Serializable {
        private int min;
        private int max;
        private double price;

        public int getMin() { return min; }
        public int getMax() { return max; }
        public double getPrice() { return price; }
    }

    public String getId() { return id; }
    /**
     * Gives an empty string rather than null, so callers can compare or concatenate it directly.
     */
    public String getCategoryId() { return category_id == null ? "" : category_id; }
    public String getTitle() { return title; }
    public String getKondisi() { return kondisi; }
    public String getHarga() { return harga; }
    public String getHarga2() { return harga2; }
    public String getBerat() { return berat; }
    public String getStokLabel() { return stok_label; }
    public String getStokJumlah() { return stok_jumlah; }
    public String getLabelKhusus() { return label_khusus; }
    public String getLink() { return link; }
    public String getContent() { return content; }
    public float getRating() { return rating; }
    /**
     * A fresh Variasi has null lists, so its own getters then give empty lists and the chain stays
     * null-free.
     */
    public Variasi getVariasi() { return variasi == null ? new Variasi() : variasi; }
    public List<String> getThumbnail() { return thumbnail == null ? new ArrayList<>() : thumbnail; }
    /**
     * With no tiers, the result is an empty list, so a loop over it simply does nothing.
     */
    public List<Grosir> getHargaGrosir() { return harga_grosir == null ? new ArrayList<>() : harga_grosir; }
}
