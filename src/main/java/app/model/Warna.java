package app.model;

import java.io.Serializable;

/**
 * A colour variant of a product; harga is empty when the colour has no price of its own.
 */
public class Warna implements Serializable {
    private String warna;
    private String harga;

    public String getWarna() { return warna; }
    public String getHarga() { return harga; }
}
