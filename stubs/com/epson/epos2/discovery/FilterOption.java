// Stand-in for Epson's ePOS2 SDK (com.epson.epos2), a device SDK that no registry serves: the
// members the app calls, turning its commands into ESC/POS bytes sent over TCP ("TCP:host",
// "TCP:host:port"; port 9100 by default). Bluetooth and USB targets are not supported.
package com.epson.epos2.discovery;

/** What Discovery looks for; the stand-in only finds printers, so the filter is kept as given. */
public class FilterOption {
    private int deviceType;
    private int epsonFilter;
    private int usbDeviceName;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }

    public void setUsbDeviceName(int usbDeviceName) {
        this.usbDeviceName = usbDeviceName;
    }
}
