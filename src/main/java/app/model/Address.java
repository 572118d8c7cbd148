/*
 * Holds one shipping address whose fields are set only by the constructor; with no setters, an
 * instance never changes after it is built.
 */
package app.model;

import java.io.Serializable;

/**
 * A shipping address from tbl_alamat (or, with id -1, one entered for a single order).
 */
public class Address implements Serializable {
    private long id;
    private String recipientName, provinceId, provinceName, cityId, cityName, districtId, districtName;
    /**
     * Latitude and longitude are kept as strings, stored as given; nothing here parses them into
     * numbers.
     */
    private String address, postalCode, phone, latitude, longitude;
    private boolean primary;

    /**
     * The parameter order differs from the field order: primary comes after phone and before the
     * coordinates, and each region level passes its id before its name.
     */
    public Address(long id, String recipientName, String provinceId, String provinceName, String cityId, String cityName,
                   String districtId, String districtName, String address, String postalCode, String phone,
                   boolean primary, String latitude, String longitude) {
        this.id = id;
        this.recipientName = recipientName;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.districtId = districtId;
        this.districtName = districtName;
        this.address = address;
        this.postalCode = postalCode;
        this.phone = phone;
        this.primary = primary;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getId() { return id; }
    public String getRecipientName() { return recipientName; }
    public String getPhone() { return phone; }
    public String getProvinceId() { return provinceId; }
    public String getCityId() { return cityId; }
    public String getDistrictId() { return districtId; }
    public String getProvinceName() { return provinceName; }
    public String getCityName() { return cityName; }
    public String getDistrictName() { return districtName; }
    public String getAddress() { return address; }
    public String getPostalCode() { return postalCode; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public boolean isPrimary() { return primary; }

    // Other names the callers use for the same fields.
    public String getSubdistrictId() { return districtId; }
    public String getProvince() { return provinceName; }
    public String getCity() { return cityName; }
    public String getDistrict() { return districtName; }
    /**
     * Subdistrict and district names both read the one district field, so only a single level
     * below city is stored.
     */
    public String getSubdistrictName() { return districtName; }
    public String getFullAddress() { return address; }
    /**
     * Street and full address both return the same address field; nothing here joins the region
     * names or the postal code into it.
     */
    public String getStreet() { return address; }
}
