// Stand-in for Epson's ePOS2 SDK (com.epson.epos2), a device SDK that no registry serves: the
// members the app calls, turning its commands into ESC/POS bytes sent over TCP ("TCP:host",
// "TCP:host:port"; port 9100 by default). Bluetooth and USB targets are not supported.
package com.epson.epos2.discovery;

/** A printer found by Discovery: its target ("TCP:host:port") and its device name. */
public class DeviceInfo {
    private final String target;
    private final String deviceName;

    DeviceInfo(String target, String deviceName) {
        this.target = target;
        this.deviceName = deviceName;
    }

    public String getTarget() {
        return target;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
