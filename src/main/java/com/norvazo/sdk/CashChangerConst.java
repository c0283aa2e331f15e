package com.norvazo.sdk;

/**
 * Interface fields are always public, static and final, so the modifiers written below add
 * nothing.
 */
public interface CashChangerConst {

    /** Model code - Glory */
    final static int CCH_MODEL_GLORY = 0;

    /** Model code - Akatsuki */
    final static int CCH_MODEL_AKATSUKI = 1;

    /** Port type - Wi-Fi */
    final static int CCH_PORT_WiFi = 0;

    /** A port code for the normal Bluetooth connection, used in connect method. */
    final static int CCH_PORT_Bluetooth = 1;

    /** A port code for the insecure Bluetooth connection, used in connect method. */
    final static int CCH_PORT_Bluetooth_Insecure = 2;

    /** USB port */
    final static int CCH_PORT_USB = 3;

    /** The constant that indicates the request was successful. */
    final static int CCH_SUCCESS = 0;

    /** Bluetooth is disabled. */
    final static int CCH_E_BT_DISABLE = 1007;
    /** No Bluetooth device. */
    final static int CCH_E_BT_NODEVICE = 1008;

    /** Illegal request. */
    final static int CCH_E_ILLEGAL = 1101;

    /** Timeout. */
    final static int CCH_E_TIMEOUT = 1105;

    /** Failure. */
    final static int CCH_E_FAILURE = 1104;

    /** The device is offline. */
    final static int CCH_E_OFFLINE = 1102;

    /** Already connected. */
    final static int CCH_E_CONNECTED = 1001;

    /** Disconnected. */
    final static int CCH_E_DISCONNECT = 1002;

    /** Not connected. */
    final static int CCH_E_NOTCONNECT = 1003;

    /** The connection target was not found. */
    final static int CCH_E_CONNECT_NOTFOUND = 1004;

    /** The connection target is offline. */
    final static int CCH_E_CONNECT_OFFLINE = 1005;

    /** No context has been set. */
    final static int CCH_E_NOCONTEXT = 1006;

    /** Power state - off. */
    final static int CCH_SUE_POWER_OFF = 2002;

    /** Power state - offline. */
    final static int CCH_SUE_POWER_OFFLINE = 2003;

    /** Power state - online. */
    final static int CCH_SUE_POWER_ONLINE = 2001;

    // change errors
    public final static int CCH_ECHAN_CASSETTEWAIT = 1304;
    /**
     * Change errors take 1301 to 1305.
     */
    public final static int CCH_ECHAN_ERROR = 1301;
    public final static int CCH_ECHAN_IMPOSSIBLE = 1302;
    public final static int CCH_ECHAN_OVERDISPENSE = 1303;
    public final static int CCH_ECHAN_SETERROR = 1305;

    //dep_mode
    public static final int CCH_CHAN_DEPOSIT_CHANGE = 0x0001;
    /**
     * Deposit modes 1 to 3 overlap numerically with the deposit statuses 1 to 5, so the value
     * alone does not show which set it belongs to.
     */
    public static final int CCH_CHAN_DEPOSIT_NOCHANGE = 0x0002;
    public static final int CCH_CHAN_DEPOSIT_REPAY = 0x0003;
    //dep_status
    public static final int CCH_CHAN_STATUS_DEPOSIT_START = 0x0001;
    public static final int CCH_CHAN_STATUS_DEPOSIT_END = 0x0002;
    public static final int CCH_CHAN_STATUS_DEPOSIT_PAUSE = 0x0003;
    public static final int CCH_CHAN_STATUS_DEPOSIT_COUNT = 0x0004;
    public static final int CCH_CHAN_STATUS_DEPOSIT_JAM = 0x0005;
    //change_response
    public static final int CCH_CHAN_STATUS_OK = 0;
    /**
     * Values are hex: 0x0C is 12 and 0x0B is 11, so the numeric order differs from the order
     * listed here.
     */
    public static final int CCH_CHAN_STATUS_NEAREMPTY = 0x000C;
    public static final int CCH_CHAN_STATUS_EMPTY = 0x000B;
    public static final int CCH_CHAN_STATUS_EMPTYOK = 0x000D;
    public static final int CCH_CHAN_STATUS_NEARFULL = 0x0016;
    public static final int CCH_CHAN_STATUS_FULL = 0x0015;
    public static final int CCH_CHAN_STATUS_FULLOK = 0x0017;
    public static final int CCH_CHAN_STATUS_JAM = 0x001F;
    public static final int CCH_CHAN_STATUS_JAMOK = 0x0020;
    //EXT
    public static final int CCH_CHAN_STATUS_CASSETTEWAIT = 101;
    public static final int CCH_CHAN_STATUS_PULLOUT = 102;

}
