/*
 * Result, port, error and status numbers for the general device API. Ports 0 to 3 match the other
 * constant interfaces, but the statuses are 0 to 2 instead of 2001 and 2002, and 1103 has no
 * constant.
 */
package com.norvazo.sdk;

public interface GeneralDeviceConst {
    int CGD_SUCCESS = 0;

    int CGD_PORT_WiFi = 0;
    int CGD_PORT_Bluetooth = 1;
    int CGD_PORT_Bluetooth_Insecure = 2;
    int CGD_PORT_USB = 3;

    int CGD_E_CONNECTED = 1001;
    int CGD_E_DISCONNECT = 1002;
    int CGD_E_NOTCONNECT = 1003;
    int CGD_E_CONNECT_NOTFOUND = 1004;

    int CGD_E_ILLEGAL = 1101;
    int CGD_E_OFFLINE = 1102;
    int CGD_E_FAILURE = 1104;
    int CGD_E_TIMEOUT = 1105;

    int CGD_STATUS_OFFLINE = 0;
    int CGD_STATUS_NODEVICE = 1;
    int CGD_STATUS_ONLINE = 2;

}
