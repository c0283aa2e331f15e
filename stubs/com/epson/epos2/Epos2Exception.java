// Stand-in for Epson's ePOS2 SDK (com.epson.epos2), a device SDK that no registry serves: the
// members the app calls, turning its commands into ESC/POS bytes sent over TCP ("TCP:host",
// "TCP:host:port"; port 9100 by default). Bluetooth and USB targets are not supported.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_CONNECT = 2;
    public static final int ERR_TIMEOUT = 3;
    public static final int ERR_MEMORY = 4;
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_PROCESSING = 6;
    public static final int ERR_NOT_FOUND = 7;
    public static final int ERR_IN_USE = 8;
    public static final int ERR_TYPE_INVALID = 9;
    public static final int ERR_DISCONNECT = 10;
    public static final int ERR_ALREADY_OPENED = 11;
    public static final int ERR_ALREADY_USED = 12;
    public static final int ERR_BOX_COUNT_OVER = 13;
    public static final int ERR_BOX_CLIENT_OVER = 14;
    public static final int ERR_UNSUPPORTED = 15;
    public static final int ERR_FAILURE = 16;

    private final int errorStatus;

    public Epos2Exception(int errorStatus, String message) {
        super(message);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
