/*
 * Flat, immutable pairing of one courier's code, name and logo with one of its services, that
 * service's cost and its delivery estimate.
 */
package app.model;

import java.io.Serializable;

/**
 * One service of one courier with its cost, as offered at checkout.
 */
public class CourierOption implements Serializable {
    private final String code;
    private final String courierName;
    private final String service;
    private final double cost;
    /**
     * etd is free text; nothing here parses it, so it is shown as received.
     */
    private final String etd;
    private final String logoUrl;

    public CourierOption(String code, String courierName, String service, double cost, String etd, String logoUrl) {
        this.code = code;
        this.courierName = courierName;
        this.service = service;
        this.cost = cost;
        this.etd = etd;
        this.logoUrl = logoUrl;
    }

    public String getCode() { return code; }
    public String getCourierName() { return courierName; }
    public String getService() { return service; }
    public double getCost() { return cost; }
    public String getEtd() { return etd; }
    public String getLogoUrl() { return logoUrl; }
}
