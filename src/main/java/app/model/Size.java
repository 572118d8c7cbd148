package app.model;

import java.io.Serializable;

/**
 * A size variant of a product; harga is empty when the size has no price of its own.
 */
public class Size implements Serializable {
    private String nama;
    private String harga;

    public String getNama() { return nama; }
    public String getHarga() { return harga; }
}
