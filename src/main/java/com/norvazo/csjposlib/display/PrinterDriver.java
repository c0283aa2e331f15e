/*
 * Holds at most one DeviceSession for a printer connection, opened through PrinterConnector by the
 * connectLib overloads and closed by disconnectLib, with the same result codes and timeout rules
 * as DisplayDriver. Each new session is given two forwarders built around this driver, plus the
 * current dataMask. The caller's DataListener and StatusUpdateListener stay in fields that the
 * callback setters may replace at any time. The mask is kept even with no session, so it can be
 * set before connecting.
 */
package com.norvazo.csjposlib.display;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.norvazo.csjposlib.escpos.DeviceDataListener;
import com.norvazo.csjposlib.escpos.DeviceStatusListener;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.sdk.DataListener;
import com.norvazo.sdk.StatusUpdateListener;

// Shared connection handling and event callbacks; subclasses implement logDE and logSE.

public
        abstract
        class PrinterDriver {
    private String lastError;
    /**
     * Null while disconnected. It is set only on a zero connect result and cleared only when
     * session.disconnect returns 0.
     */
    private DeviceSession session;
    private int timeoutMode0 = 4000; // connection type 0
    private int timeoutMode12 = 8000; // connection types 1 and 2
    private int timeoutMode3 = 8000; // connection type 3
    private static int versionCode = 210;
    /**
     * Handed on by the two-argument connectLib; it is 9210 here, against 9200 in DisplayDriver.
     */
    private static int defaultTimeout = 9210;
    private static int minTimeout = 1000;
    private static String versionName = "2.10";
    /**
     * Made once in the constructor and attached to every new session, so reconnecting reuses the
     * same forwarders.
     */
    private DeviceDataListener internalDataListener;
    private DeviceStatusListener internalStatusListener;
    /**
     * volatile, so a listener set on one thread is seen by any other thread that reads the field.
     */
    volatile DataListener dataListener;
    volatile StatusUpdateListener statusUpdateListener;
    /**
     * Null until the two-argument setDataEventCallback supplies one. It is copied to each new
     * session, and to the open one when it changes.
     */
    private volatile byte[] dataMask;

    public PrinterDriver() {
        lastError = "";
        session = null;
        // The forwarders receive this driver rather than a listener, so replacing a listener later
        // needs no new forwarder.
        internalDataListener = new DataForwarder(this);
        internalStatusListener = new StatusForwarder(this);

        dataListener = null;
        statusUpdateListener = null;
        dataMask = null;
    } // PrinterDriver

    public abstract void logDE(byte[] data);

    public abstract void logSE(int statusType);

    //-----------------------------------------------------------------------------------------------------
    // Library connection APIs
    public int connectLib(int type, UsbDevice myUsbDevice) {
        int result;
        lastError = "";
        try {
            if (session != null) {
                return 1001;
            } else {
                new PrinterConnector((byte) 16);
                // USB connections are rejected as an invalid parameter
                result = 1101;
                return result;
            } // if
        } catch (Exception e) {
            // exception handling
            Log.e("CSJPOSLib", e.toString());
            lastError = e.toString();
            disconnectLib();
            return 1104;
        } // catch
    } // connectLib

    public int connectLib(int type, String address) {
        return connectLib(type, address, defaultTimeout);
    } // connectLib

    public int connectLib(int type, String address, int port) {
        // Example: type 0 gives 4000, types 1 to 3 give 8000 and other types also 8000; the
        // four-argument switch has no case 3, so type 3 ends in 1101.
        int connectTimeout = (type == 0) ? timeoutMode0 :
                ((type == 1 || type == 2) ? timeoutMode12 :
                        ((type == 3) ? timeoutMode3 : 8000));
        return connectLib(type, address, port, connectTimeout);
    } // connectLib

    /**
     * Mirrors DisplayDriver's four-argument connectLib. The difference is that a zero result
     * creates a DeviceSession instead of a display.
     */
    public int connectLib(int type, String address, int port, int timeout) {
        int result;
        lastError = "";
        try {
            if (session != null) {
                // already connected
                return 1001;
            } else {
                PrinterConnector printerConnector = new PrinterConnector((byte) 16);

                // Example: a timeout of 300 becomes 1000.
                if(timeout < minTimeout) {
                    timeout = minTimeout;
                }

                switch (type) {
                    case 0:
                        try {
                            result = printerConnector.connectNetwork(address, port, timeout);
                        } catch (PortOpenException e) {
                            // Sub-code 60001 gives 1004, 60003 gives 1005 and any other gives
                            // 1003; the same mapping repeats for both Bluetooth types.
                            if (e.getSubCode() == 60001) {
                                result = 1004;
                            } else if (e.getSubCode() == 60003) {
                                result = 1005;
                            } else {
                                result = 1003;
                            }

                            Log.e("CSJPOSLib", e.getMessage() + " (" + e.getErrorCode() + "," + e.getSubCode() + ")");
                            lastError = e.getMessage();
                        }
                        break;
                    case 1:
                        try {
                            result = printerConnector.connectBluetooth(address, false, timeout);
                        } catch (PortOpenException e) {
                            if (e.getSubCode() == 60001) {
                                result = 1004;
                            } else if (e.getSubCode() == 60003) {
                                result = 1005;
                            } else {
                                result = 1003;
                            }

                            Log.e("CSJPOSLib", e.getMessage() + " (" + e.getErrorCode() + "," + e.getSubCode() + ")");
                            lastError = e.getMessage();
                        }
                        break;
                    case 2:
                        try {
                            result = printerConnector.connectBluetooth(address, true, timeout);
                        } catch (PortOpenException e) {
                            if (e.getSubCode() == 60001) {
                                result = 1004;
                            } else if (e.getSubCode() == 60003) {
                                result = 1005;
                            } else {
                                result = 1003;
                            }

                            Log.e("CSJPOSLib", e.getMessage() + " (" + e.getErrorCode() + "," + e.getSubCode() + ")");
                            lastError = e.getMessage();
                        }
                        break;
                    default:
                        result = 1101;
                        break;
                } // switch

                // The session is wired to the forwarders and given the current mask, which may be
                // null, before connectLib returns 0.
                if (result == 0) {
                    session = new DeviceSession(printerConnector);
                    session.setDataListener(internalDataListener);
                    session.setEventListener(internalStatusListener);
                    session.setDataMask(dataMask);
                }

                return result;
            } // if
        } catch (Exception e) {
            // exception handling
            Log.e("CSJPOSLib", e.toString());
            // The exception text goes to lastError, and disconnectLib runs before 1104 is
            // returned.
            lastError = e.toString();
            disconnectLib();
            return 1104;
        } // catch
    } // connectLib

    /**
     * Returns 1002 with no session, else session.disconnect's result. Only 0 drops the session, so
     * after a nonzero result connectLib keeps returning 1001.
     */
    public int disconnectLib() {
        int result = 1002;
        try {
            if (session != null) {
                result = session.disconnect();
            } else {
                result = 1002;
            }

            if (result == 0) {
                session = null;
            }
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
        }

        return result;
    } // disconnectLib

    //-----------------------------------------------------------------------------------------------------
    // Event handling
    public int setDataEventCallback(DataListener callback) {
        // The mask is left unchanged, so one set earlier by the two-argument overload stays in
        // force.
        dataListener = callback;
        return 0;
    } // setDataEventCallback

    public int setDataEventCallback(DataListener callback, byte[] dataMask) {
        dataListener = callback;
        this.dataMask = dataMask;
        // An open session takes the new mask at once; otherwise it is applied at the next
        // successful connect.
        if (session != null) {
            session.setDataMask(this.dataMask);
        }
        return 0;
    } // setDataEventCallback

    public int setStatusUpdateEventCallback(StatusUpdateListener callback) {
        // No session call is needed, since the session holds the status forwarder rather than this
        // listener.
        statusUpdateListener = callback;
        return 0;
    } // setStatusUpdateEventCallback

    //-----------------------------------------------------------------------------------------------------
    // Library version APIs
    public int setContext(Context context) {
        // Only checks for null; the context is not stored.
        return context == null ? 1101 : 0;
    } // setContext

    /**
     * Reading clears the message, so a repeated call returns an empty string until a new failure
     * is recorded.
     */
    public String getLastError() {
        String temp = lastError;
        lastError = "";
        return temp;
    } // getLastError

    public int getVersionCode() {
        return versionCode;
    } // getVersionCode

    public String getVersionName() {
        return versionName;
    } // getVersionName
} // PrinterDriver
