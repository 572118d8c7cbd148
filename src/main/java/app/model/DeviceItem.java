package app.model;

/**
 * A paired Bluetooth device: its shown name and its hardware address.
 */
public class DeviceItem {
    private final String deviceName;
    private final String address;

    public DeviceItem(String deviceName, String address) {
        this.deviceName = deviceName;
        this.address = address;
    }

    public String getDeviceName() { return deviceName; }
    public String getAddress() { return address; }
}
