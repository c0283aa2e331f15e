/*
 * Constant values for the printer API: raw ASCII control bytes, result and error codes, and option
 * numbers grouped by name prefix. Some groups give each constant its own bit, so members can be
 * combined with | and separated again with &. Other groups are plain enumerations whose numbers
 * only need to differ within the group. Numbers repeat across groups, so a constant's meaning
 * comes from the parameter that receives it, not from its value. As an interface with only
 * constants, its names become usable without qualification when a class implements it or imports
 * them statically.
 */
package com.norvazo.sdk;

public interface ESCPOSConst
{
	/**
	 * ASCII control characters stored as Java bytes; every value is below 0x80, so none wraps to a
	 * negative byte.
	 */
	public static final byte ESC = 0x1b;
	public static final byte HT = 0x09;
	public static final byte GS = 0x1d;
	public static final byte LF = 0x0a;
	public static final byte SP = 0x20;
	public static final byte FS = 0x1c;
	public static final byte ENQ = 0x05;
	public static final byte EOT = 0x04;
	public static final byte FF = 0x0c;
	public static final byte CR = 0x0d;
	public static final byte DLE = 0x10;
	public static final byte CAN = 0x18;

	/**
	 * Small result codes 0 to 2, kept well apart from the four-digit CMP_E_ codes further down.
	 */
	public static final int CMP_SUCCESS = 0;
	public static final int CMP_CHECKSUM_ERROR = 1;
	public static final int CMP_TIMEOUT_ERROR = 2;

	/**
	 * All cut types are negative: -1 and -2 without prefeed, -3 and -4 with prefeed, each pair
	 * listing full before partial.
	 */
	public static final int CMP_CUT_FULL_PREFEED = -3;
	public static final int CMP_CUT_PARTIAL_PREFEED = -4;
	public static final int CMP_CUT_FULL = -1;
	public static final int CMP_CUT_PARTIAL = -2;

	public static final int CMP_DRAWER_1 = 1;
	public static final int CMP_DRAWER_2 = 2;

	/**
	 * Font attributes use one bit each, with CMP_FNT_DEFAULT as 0, so a style is built with |;
	 * e.g. CMP_FNT_BOLD | CMP_FNT_UNDERLINE = 0x0008 | 0x0080 = 0x0088, and (style & CMP_FNT_BOLD)
	 * != 0 recovers the bold part. Bits 0x0004, 0x0020 and 0x0040 have no constant.
	 */
	public static final int CMP_FNT_DEFAULT = 0x0000;
	public static final int CMP_FNT_FONTB = 0x0001;
	public static final int CMP_FNT_FONTC = 0x0002;
	public static final int CMP_FNT_BOLD = 0x0008;
	public static final int CMP_FNT_REVERSE = 0x0010;
	public static final int CMP_FNT_UNDERLINE = 0x0080;
	public static final int CMP_FNT_ITALIC = 0x0100;
	public static final int CMP_FNT_STRIKEOUT = 0x0200;

	/**
	 * The three rotated settings share bit 0x0100 and carry 1 to 3 in the low byte. CMP_RP_BARCODE
	 * and CMP_RP_BITMAP sit on the separate bits 0x1000 and 0x2000, so CMP_RP_RIGHT90 |
	 * CMP_RP_BARCODE = 0x1101 keeps both parts recoverable.
	 */
	public static final int CMP_RP_NORMAL = 0x0001;
	public static final int CMP_RP_RIGHT90 = 0x0101;
	public static final int CMP_RP_LEFT90 = 0x0102;
	public static final int CMP_RP_ROTATE180 = 0x0103;
	public static final int CMP_RP_BARCODE = 0x1000;
	public static final int CMP_RP_BITMAP = 0x2000;

	public static final int CMP_HRI_TEXT_NONE = 0;
	public static final int CMP_HRI_TEXT_ABOVE = 1;
	public static final int CMP_HRI_TEXT_BELOW = 2;

	/**
	 * Symbologies run 101 to 112, then the GS1 DataBar group runs 131 to 137; 113 to 130 are
	 * unassigned, so a range check must allow for the gap.
	 */
	public static final int CMP_BCS_UPCA = 101;
	public static final int CMP_BCS_UPCE = 102;
	public static final int CMP_BCS_EAN8 = 103;
	public static final int CMP_BCS_EAN13 = 104;
	public static final int CMP_BCS_JAN8 = 105;
	public static final int CMP_BCS_JAN13 = 106;
	public static final int CMP_BCS_ITF = 107;
	public static final int CMP_BCS_Codabar = 108;
	public static final int CMP_BCS_Code39 = 109;
	public static final int CMP_BCS_Code93 = 110;
	public static final int CMP_BCS_Code128 = 111;
	public static final int CMP_BCS_Code128_Parsed = 112;
	public static final int CMP_BCS_GS1DATABAR = 131;
	public static final int CMP_BCS_GS1DATABAR_E = 132;
	public static final int CMP_BCS_GS1DATABAR_S = 133;
	public static final int CMP_BCS_GS1DATABAR_E_S = 134;
	public static final int CMP_BCS_GS1DATABAR_T = 135;
	public static final int CMP_BCS_GS1DATABAR_L = 136;
	public static final int CMP_BCS_GS1DATABAR_S_O = 137;

	public static final int CMP_ALIGNMENT_LEFT = 0;
	public static final int CMP_ALIGNMENT_CENTER = 1;
	public static final int CMP_ALIGNMENT_RIGHT = 2;

	/**
	 * Measurement units are numbered 1 to 4; no unit has the value 0.
	 */
	public static final int CMP_MM_DOTS = 1;
	public static final int CMP_MM_TWIPS = 2;
	public static final int CMP_MM_ENGLISH = 3;
	public static final int CMP_MM_METRIC = 4;

	/**
	 * Character size packs width into the upper nibble and height into the lower nibble, each
	 * holding the multiplier minus one; e.g. CMP_TXT_2WIDTH | CMP_TXT_3HEIGHT = 0x0010 | 0x0002 =
	 * 0x0012. Single width and single height are both 0, so leaving one out keeps it at 1x.
	 */
	public static final int CMP_TXT_1WIDTH = 0x0000;
	public static final int CMP_TXT_1HEIGHT = 0x0000;
	public static final int CMP_TXT_2WIDTH = 0x0010;
	public static final int CMP_TXT_2HEIGHT = 0x0001;
	public static final int CMP_TXT_3WIDTH = 0x0020;
	public static final int CMP_TXT_3HEIGHT = 0x0002;
	public static final int CMP_TXT_4WIDTH = 0x0030;
	public static final int CMP_TXT_4HEIGHT = 0x0003;
	public static final int CMP_TXT_5WIDTH = 0x0040;
	public static final int CMP_TXT_5HEIGHT = 0x0004;
	public static final int CMP_TXT_6WIDTH = 0x0050;
	public static final int CMP_TXT_6HEIGHT = 0x0005;
	public static final int CMP_TXT_7WIDTH = 0x0060;
	public static final int CMP_TXT_7HEIGHT = 0x0006;
	public static final int CMP_TXT_8WIDTH = 0x0070;
	public static final int CMP_TXT_8HEIGHT = 0x0007;

	/**
	 * Levels are the ASCII digit codes, so level n is 0x30 + n; e.g. level 5 is 0x35.
	 */
	public static final int CMP_PDF417_EC_LEVEL_0 = 0x0030;
	public static final int CMP_PDF417_EC_LEVEL_1 = 0x0031;
	public static final int CMP_PDF417_EC_LEVEL_2 = 0x0032;
	public static final int CMP_PDF417_EC_LEVEL_3 = 0x0033;
	public static final int CMP_PDF417_EC_LEVEL_4 = 0x0034;
	public static final int CMP_PDF417_EC_LEVEL_5 = 0x0035;
	public static final int CMP_PDF417_EC_LEVEL_6 = 0x0036;
	public static final int CMP_PDF417_EC_LEVEL_7 = 0x0037;
	public static final int CMP_PDF417_EC_LEVEL_8 = 0x0038;

	/**
	 * L, M, Q and H reuse 0x30 to 0x33, the same numbers as PDF417 levels 0 to 3, so the two sets
	 * cannot be told apart by value.
	 */
	public static final int CMP_QRCODE_EC_LEVEL_L = 0x0030;
	public static final int CMP_QRCODE_EC_LEVEL_M = 0x0031;
	public static final int CMP_QRCODE_EC_LEVEL_Q = 0x0032;
	public static final int CMP_QRCODE_EC_LEVEL_H = 0x0033;

	/**
	 * Negative, so it cannot collide with any of the positive mode bits that follow.
	 */
	public static final int CMP_BM_ASIS = -11;

	/**
	 * One bit per flag: command kinds use 0x0001 to 0x0008 and 0x0100, and halftone methods use
	 * 0x0010 and 0x0020; e.g. CMP_BM_MODE_CMD_RASTER | CMP_BM_MODE_HT_DITHER = 0x0021.
	 */
	public static final int CMP_BM_MODE_CMD_RASTER = 0x0001;
	public static final int CMP_BM_MODE_CMD_BITIMAGE = 0x0002;
	public static final int CMP_BM_MODE_CMD_MONO = 0x0004;
	public static final int CMP_BM_MODE_CMD_GRAY16 = 0x0008;
	public static final int CMP_BM_MODE_HT_THRESHOLD = 0x0010;
	public static final int CMP_BM_MODE_HT_DITHER = 0x0020;
	public static final int CMP_BM_MODE_CMD_GRAY16DOWNLOAD = 0x0100;

	public static final int CMP_WM_STOP = 0;
	public static final int CMP_WM_START = 1;

	public static final int CMP_SIDE_RIGHT = 0;
	public static final int CMP_SIDE_LEFT = 1;

	/**
	 * Port numbers do not follow declaration order: SNMP is 6 but USB, declared after it, is 3.
	 * Values 0 to 3 match CGD_PORT_ and CDP_PORT_ in the other constant interfaces.
	 */
	public static final int CMP_PORT_WiFi = 0;
	public static final int CMP_PORT_Bluetooth = 1;
	public static final int CMP_PORT_Bluetooth_Insecure = 2;
	public static final int CMP_PORT_SNMP = 6;
	public static final int CMP_PORT_USB = 3;

	/**
	 * Status flags fill the low byte from 0x0001 to 0x0080, and CMP_STS_NORMAL is the empty set;
	 * e.g. CMP_STS_COVER_OPEN | CMP_STS_PAPER_EMPTY = 0x0030.
	 */
	public static final int CMP_STS_NORMAL = 0x0000;
	public static final int CMP_STS_PAPER_ONPRESENTER = 0x0001;
	public static final int CMP_STS_DRAWER_LEVEL_H = 0x0002;
	public static final int CMP_STS_PAPER_NEAREMPTY = 0x0004;
	public static final int CMP_STS_BATTERY_LOW = 0x0008;
	public static final int CMP_STS_COVER_OPEN = 0x0010;
	public static final int CMP_STS_PAPER_EMPTY = 0x0020;
	public static final int CMP_STS_MSR_READ = 0x0040;
	public static final int CMP_STS_PRINTEROFF = 0x0080;

	/**
	 * Connection errors run 1001 to 1008 and general errors 1101 to 1106, including 1103, which
	 * GeneralDeviceConst lacks; the CMP_EPTR_ group follows at 1201 to 1204.
	 */
	public static final int CMP_E_CONNECTED = 1001;
	public static final int CMP_E_DISCONNECT = 1002;
	public static final int CMP_E_NOTCONNECT = 1003;
	public static final int CMP_E_CONNECT_NOTFOUND = 1004;
	public static final int CMP_E_CONNECT_OFFLINE = 1005;
	public static final int CMP_E_NOCONTEXT = 1006;
	public static final int CMP_E_BT_DISABLE = 1007;
	public static final int CMP_E_BT_NODEVICE = 1008;
	public static final int CMP_E_ILLEGAL = 1101;
	public static final int CMP_E_OFFLINE = 1102;
	public static final int CMP_E_NOEXIST = 1103;
	public static final int CMP_E_FAILURE = 1104;
	public static final int CMP_E_TIMEOUT = 1105;
	public static final int CMP_E_NO_LIST = 1106;

	public static final int CMP_EPTR_COVER_OPEN = 1201;
	public static final int CMP_EPTR_REC_EMPTY = 1202;
	public static final int CMP_EPTR_BADFORMAT = 1203;
	public static final int CMP_EPTR_TOOBIG = 1204;

	public static final int CMP_STATUS_ONLINE = 2001;
	public static final int CMP_STATUS_OFFLINE = 2002;

	/**
	 * Several numbers below repeat: 4 is both CMP_PM_BM_ROTATE and CMP_PM_CANCEL; 8 is
	 * CMP_PM_BC_ROTATE and CMP_MF_TO_NEXT_TOF; 2 is CMP_PM_PRINT_SAVE, CMP_MF_TO_CUTTER and
	 * CMP_PM_BARCODE; 1 is CMP_PM_PAGE_MODE and CMP_PM_BITMAP.
	 */
	public static final int CMP_PM_BC_ROTATE = 8;
	public static final int CMP_PM_BM_ROTATE = 4;

	public static final int CMP_PM_NORMAL = 3;
	public static final int CMP_PM_CANCEL = 4;
	public static final int CMP_PM_PRINT_SAVE = 2;
	public static final int CMP_PM_OPAQUE = 16;

	/**
	 * Directions run 1 to 4, with no 0.
	 */
	public static final int CMP_PD_LEFT_TO_RIGHT = 1;
	public static final int CMP_PD_BOTTOM_TO_TOP = 2;
	public static final int CMP_PD_RIGHT_TO_LEFT = 3;
	public static final int CMP_PD_TOP_TO_BOTTOM = 4;

	public static final int CMP_TP_TRANSACTION = 11;
	public static final int CMP_TP_NORMAL = 12;

	public static final int CMP_MF_TO_NEXT_TOF = 8;
	public static final int CMP_MF_TO_CUTTER = 2;

	public static final int CMP_PM_PAGE_MODE = 1;
	public static final int CMP_PM_BARCODE = 2;
	public static final int CMP_PM_BITMAP = 1;
}
