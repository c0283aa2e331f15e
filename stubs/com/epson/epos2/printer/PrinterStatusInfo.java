// Stand-in for Epson's ePOS2 SDK (com.epson.epos2), a device SDK that no registry serves: the
// members the app calls, turning its commands into ESC/POS bytes sent over TCP ("TCP:host",
// "TCP:host:port"; port 9100 by default). Bluetooth and USB targets are not supported.
package com.epson.epos2.printer;

/** Printer state reported with a sendData result. */
public class PrinterStatusInfo {
}
