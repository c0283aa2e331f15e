/*
 * Names three identifier kinds: Bluetooth address, MAC address and USB serial number.
 */
package app.printer.model;

public enum AddressType {
    BluetoothAddress, MacAddress, UsbSerialNumber
}
