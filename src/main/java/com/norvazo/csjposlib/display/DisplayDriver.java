/*
 * Wraps one customer display connection behind int result codes. A connectLib overload opens a
 * network or Bluetooth link through PrinterConnector and, on success, keeps a CustomerDisplay in
 * device; the display, cursor, read and write methods then call it. Those methods return 1002
 * while device is null, turn a PortOpenException into a result code through mapErrorCode, and turn
 * any other caught exception into 1104. The charset chosen with setEncoding is stored in encoding
 * and handed both to an open display and to each CustomerDisplay made later. A failure message
 * waits in lastError until getLastError reads it.
 */
package com.norvazo.csjposlib.display;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.norvazo.csjposlib.port.exception.PortOpenException;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;

public class DisplayDriver {
    /**
     * Null while no connection is open. It is set only by a zero result from the four-argument
     * connectLib and cleared only when the display's disconnect returns 0.
     */
    private CustomerDisplay device;
    /**
     * The three-argument connectLib picks one of these three timeouts by connection type; a type
     * with no field of its own gets 8000.
     */
    private int timeoutMode0 = 4000; // connection type 0
    private int timeoutMode12 = 8000; // connection types 1 and 2
    private int timeoutMode3 = 8000; // connection type 3
    private static int versionCode = 210;
    /**
     * Handed on by the two-argument connectLib.
     */
    private static int defaultTimeout = 9200;
    /**
     * Floor that the four-argument connectLib raises any smaller timeout to.
     */
    private static int minTimeout = 1000;
    private static String versionName = "2.10";
    private String lastError = "";
    /**
     * Empty until setEncoding accepts a name; it is given to every CustomerDisplay created on
     * connect.
     */
    private String encoding = "";
    /**
     * Loaded once per class. The keys are canonical charset names, which setEncoding matches
     * before it tries aliases.
     */
    private static SortedMap charsets = Charset.availableCharsets();

    public DisplayDriver() {
    } // DisplayDriver

    /**
     * Returns 1001 when a display is already open and 1101 otherwise; no link is opened and device
     * stays null.
     */
    public int connectLib(int type, UsbDevice myUsbDevice) {
        int result;
        lastError = "";
        try {
            if (device != null) {
                return 1001;
            } else {
                new PrinterConnector((byte) 8);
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
        // Passes defaultTimeout to the three-argument overload, which then picks the timeout from
        // type.
        return connectLib(type, address, defaultTimeout);
    } // connectLib

    public int connectLib(int type, String address, int port) {
        // Example: type 0 gives 4000, types 1 and 2 give 8000, type 3 gives timeoutMode3 and any
        // other type gives 8000. The four-argument overload has no case 3, so type 3 still ends in
        // 1101.
        int connectTimeout = (type == 0) ? timeoutMode0 :
                ((type == 1 || type == 2) ? timeoutMode12 :
                        ((type == 3) ? timeoutMode3 : 8000));
        return connectLib(type, address, port, connectTimeout);
    } // connectLib

    /**
     * Returns 1001 if a display is open. Otherwise it connects by type: 0 is network with address
     * and port, and 1 and 2 are Bluetooth, where port is not used. It returns the connector's
     * result, and unknown types return 1101.
     */
    public int connectLib(int type, String address, int port, int timeout) {
        int result;
        lastError = "";

        try {
            if (device != null) {
                // already connected
                return 1001;
            } else {
                PrinterConnector printerConnector = new PrinterConnector((byte) 8);

                // Example: a timeout of 300 is raised to 1000, while 5000 passes through
                // unchanged.
                if(timeout < minTimeout) {
                    timeout = minTimeout;
                }

                switch (type) {
                    case 0:
                        try {
                            result = printerConnector.connectNetwork(address, port, timeout);
                        } catch (PortOpenException e) {
                            // Sub-code 60001 becomes 1004 and 60003 becomes 1005; every other
                            // sub-code is reported as 1003, and the message is kept for
                            // getLastError.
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
                    // Uses the same sub-code mapping as the network case; types 1 and 2 differ
                    // only in the boolean passed to connectBluetooth.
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

                // Only a zero result wraps the connector, together with the current encoding, into
                // device. A failed attempt leaves device null, so connectLib can be called again
                // without 1001.
                if (result == 0) {
                    device = new CustomerDisplay(encoding, printerConnector);
                }

                return result;
            } // if
        } catch (Exception e) {
            // exception handling
            Log.e("CSJPOSLib", e.toString());
            lastError = e.toString();
            // An unexpected exception yields 1104 with its text in lastError, after disconnectLib
            // has run.
            disconnectLib();
            return 1104;
        } // catch
    } // connectLib

    /**
     * Returns 1002 when nothing is open and otherwise the display's disconnect result. device is
     * dropped only on 0, so after a nonzero result it stays set and connectLib keeps returning
     * 1001. If disconnect throws, the exception is logged and the initial 1002 is returned.
     */
    public int disconnectLib() {
        int result = 1002;

        try {
            if (device != null) {
                result = device.disconnect();
            } else {
                result = 1002;
            }

            if (result == 0) {
                device = null;
            }
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
        }

        return result;
    } // disconnectLib

    /**
     * Pattern shared by the display methods below: 1002 with no device, otherwise the
     * CustomerDisplay result; PortOpenException error codes go through mapErrorCode and anything
     * else gives 1104.
     */
    public int clearDisplayLib(int funcOption) {
        try {
            return device != null ? device.clearDisplay(funcOption) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // clearDisplayLib

    public int displayTextLib(String data, boolean bAutoWrap) {
        try {
            // data and the wrap flag go to the display unchanged.
            return device != null ? device.displayText(data, bAutoWrap) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // displayTextLib

    public int blinkDisplay(int funcOption) {
        try {
            return device != null ? device.blinkDisplay(funcOption) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // blinkDisplay

    public int initializeDisplay() {
        try {
            return device != null ? device.initializeDisplay() : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // initializeDisplay

    public int setCursorPosition(int column, int line) {
        try {
            return device != null ? device.setCursorPosition(column, line) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // setCursorPosition

    public int moveCursor(int column, int line) {
        try {
            return device != null ? device.moveCursor(column, line) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // moveCursor

    public int setDisplayConfig(int brightness) {
        try {
            return device != null ? device.setDisplayConfig(brightness) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // setDisplayConfig

    public int setInternationalCharacterset(int characterSet) {
        try {
            return device != null ? device.setInternationalCharacterset(characterSet) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // setInternationalCharacterset

    public int setCursorTypeLib(int cursorType) {
        try {
            return device != null ? device.setCursorType(cursorType) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // setCursorTypeLib

    /**
     * Has no PortOpenException branch, so any exception caught here gives 1104.
     */
    public int displayCheck() {
        try {
            return device != null ? device.displayCheck() : 1002;
        } catch (Exception e) {
            return 1104;
        }
    } // displayCheck

    public int setDisplayMode(int mode) {
        try {
            return device != null ? device.setDisplayMode(mode) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // setDisplayMode

    public int displayData(byte[] data) {
        try {
            return device != null ? device.displayData(data) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // displayData

    /**
     * responseCode must hold at least one element, because it is written before the try; a null or
     * empty array throws instead of producing a code. An empty array is returned when there is no
     * device or the read fails, with the reason in responseCode[0]. On success the display's bytes
     * come back with code 0.
     */
    public byte[] readData(int aByteNum, int[] responseCode) {
        responseCode[0] = 0;
        byte[] response = new byte[0];

        try {
            if (device != null) {
                response = device.readDisplayResponse(aByteNum);
            } else {
                responseCode[0] = 1002;
            }
        } catch (PortOpenException e) {
            responseCode[0] = mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            responseCode[0] = 1104;
        }

        return response;
    } // readData

    /**
     * Matching is exact and case-sensitive: canonical names are tried first, then every alias of
     * each charset. An unknown name returns 1101 and changes nothing. An accepted name goes to an
     * open display and is also stored for later connections, so it can be set before connectLib.
     */
    public int setEncoding(String name) {
        // accept a charset name or any of its aliases
        boolean isValid = false;

        Iterator itr = charsets.values().iterator();
        while (itr.hasNext()) {
            Charset c = (Charset) itr.next();
            if (c.name().equals(name)) {
                isValid = true;
                break;
            }
        } // while
        if (!isValid) {
            itr = charsets.values().iterator();
            while (itr.hasNext()) {
                Charset c = (Charset) itr.next();
                for (String anAlias : c.aliases()) {
                    if (anAlias.equals(name)) {
                        isValid = true;
                        break;
                    }
                } // for
                if (isValid) {
                    break;
                }
            } // while
            if (!isValid) {
                return 1101;
            }
        } // if

        if (device != null) {
            device.setEncoding(name);
        }

        encoding = name;
        return 0;
    } // setEncoding

    // Maps a device error code to a library result code
    private static int mapErrorCode(int value) {
        // Example: 106 and any unlisted value give 1101, 108 gives 1102 and 111 gives 1104.
        int code = 1101;

        switch (value) {
            case 106:
                code = 1101;
                break;
            case 108:
                code = 1102;
                break;
            case 111:
                code = 1104;
        }

        return code;
    } // mapErrorCode

    //-----------------------------------------------------------------------------------------------------
    // Library version APIs
    public int setContext(Context context) {
        // Only checks for null; the context is not stored.
        return context == null ? 1101 : 0;
    } // setContext

    /**
     * Reading clears the message, so a second call returns an empty string until another failure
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

    /**
     * Follows the same result-code pattern as the other display methods.
     */
    public int setCodePage(int codePage){
        try {
            return device != null ? device.setCodePage(codePage) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // setCodePage

    public int writeData(byte[] data) {
        try {
            // data is sent through the display's writeData as given; with no device the result is
            // 1002.
            return device != null ? device.writeData(data) : 1002;
        } catch (PortOpenException e) {
            return mapErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return 1104;
        }
    } // writeData
} // DisplayDriver
