/*
 * Gson fills the private fields by name, so each field name must match the reply's key. The
 * getters turn a missing list into an empty one, so callers can loop without null checks.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the ongkir-price reply's data.courier[] (read with Gson):
 * {code, name, costs[{service, description, cost[{value, etd}]}]}.
 */
public class CourierResponse {
    private String code;
    private String name;
    private List<Service> costs;

    public static class Service {
        private String service;
        private String description;
        private List<Cost> cost;

        public String getService() { return service; }
        /**
         * A Service with no cost list gives a fresh empty list on each call, so adding to it
         * doesn't change the Service.
         */
        public List<Cost> getCost() { return cost == null ? new ArrayList<>() : cost; }
    }

    public static class Cost {
        /**
         * Stays 0 when the reply has no value key, since Gson leaves a primitive at its default.
         */
        private double value;
        private String etd;

        public double getValue() { return value; }
        public String getEtd() { return etd == null ? "" : etd; }
    }

    public String getCode() { return code; }
    public String getName() { return name; }
    public List<Service> getCosts() { return costs == null ? new ArrayList<>() : costs; }
}
