/*
 * Exposes a POS printer as one object whose operations all return an int result code, holding at
 * most one live Printer in the printer field. connectLib opens a PrinterConnector over network,
 * Bluetooth or USB, picks a Printer implementation from the reported series, initializes it and
 * applies the stored encoding and read timeout. The print, feed, page-mode and status methods then
 * forward to that Printer until disconnectLib releases it. The openDrawerExLib and
 * printerCheckExLib families instead open a short-lived connection, do one job and disconnect, so
 * they refuse with 1001 while a connection is held, apart from printerCheckExLib type 6.
 * setContext must come before USB connects and searches, while setEncoding and
 * setPrintCompletedTimeout may be called before connecting because their values are stored and
 * applied to each new Printer.
 */
package com.norvazo.csjposlib.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.device.LocalFont;
import com.norvazo.csjposlib.discovery.PrinterDevice;
import com.norvazo.csjposlib.discovery.PrinterSearch;
import com.norvazo.sdk.CitizenPrinterInfo;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;

/**
 * Every operation first checks the printer field and returns 1002 when it is null. A thrown
 * PortOpenException is turned into a code by mapPrinterError, and any other exception becomes
 * 1104, so callers only ever see int codes and never exceptions.
 */
public class PrinterLib {
	/**
	 * A non-null value means connected. The connect methods and most Ex methods answer 1001 while
	 * it is set. disconnectLib nulls it only when the Printer's disconnect returns 0.
	 */
	private Printer printer;
	private static int versionCode = 210;
	private static String versionName = "";
	/**
	 * Taken once when the class loads. setEncoding checks names and aliases against this map.
	 */
	private static SortedMap<String, Charset> charsets = Charset.availableCharsets();;
	/**
	 * Used by the address-only overloads unless a system property holding an integer overrides it
	 * through Integer.getInteger.
	 */
	private static int defaultPort = 9100;
	/**
	 * Floor for timeouts passed to the timeout-taking overloads, so a timeout of 200 becomes 1000.
	 * USB connects ignore both this floor and the argument, and pass usbTimeout instead.
	 */
	private static int minTimeout = 1000;

	/**
	 * Defaults picked by connection type in the overloads without a timeout argument. Type 0 takes
	 * serialTimeout, types 1 and 2 take ipTimeout, type 3 takes usbTimeout, and any other type
	 * takes 8000.
	 */
	private int serialTimeout = 4000;
	private int ipTimeout = 8000;
	private int usbTimeout = 8000;
	/**
	 * Stays null until setContext succeeds. It is handed as is to USB connects and to the printer
	 * searches.
	 */
	private Context context = null;
	/**
	 * Cleared at the start of each connect or Ex call and filled with the exception message or
	 * text on failure. getLastError reads it and resets it.
	 */
	private String lastError = "";
	private String modelName = "";
	/**
	 * Charset name accepted by setEncoding. It is given to every Printer at construction and stays
	 * empty until set.
	 */
	private String encoding = "";
	/**
	 * Set as the read timeout on each newly connected printer, right after applySettings.
	 */
	private int printCompletedTimeout = 0;

	/**
	 * Converts 0, 1 and 2 to -1, -2 and -3. Other non-negative values pass through unchanged, and
	 * negatives become 1101, which callers treat as a rejection. For example, 2 gives -3, 5 gives
	 * 5 and -1 gives 1101.
	 */
	private static int toErrorCorrection(int i) {
		int errorCorrection;

		switch (i) {
		case 0:
			errorCorrection = -1;
			break;
		case 1:
			errorCorrection = -2;
			break;
		case 2:
			errorCorrection = -3;
			break;
		default:
			errorCorrection = i < 0 ? 1101 : i;
			break;
		}

		return errorCorrection;
	}

	/**
	 * Returns -11 and any non-negative value unchanged and maps every other negative to 1101. For
	 * example, -12 is rejected and 0 passes.
	 */
	private static int validateBitmapAlign(int i) {
		int bitmapAlign;

		switch (i) {
		case -11:
			bitmapAlign = -11;
			break;
		default:
			bitmapAlign = i < 0 ? 1101 : i;
			break;
		}

		return bitmapAlign;
	}

	/**
	 * Same mapping as toErrorCorrection: 0, 1 and 2 become -1, -2 and -3, other non-negatives pass
	 * through, and negatives become 1101.
	 */
	private static int toBitmapMode(int i) {
		int bitmapMode;

		switch (i) {
		case 0:
			bitmapMode = -1;
			break;
		case 1:
			bitmapMode = -2;
			break;
		case 2:
			bitmapMode = -3;
			break;
		default:
			bitmapMode = i < 0 ? 1101 : i;
			break;
		}

		return bitmapMode;
	}

	// Maps a port error code and its detail code to a library result code.
	private static int mapPrinterError(int i, int k) {
		// Starting at 1101 means any unlisted error code, or error 114 with an unlisted detail
		// code, falls through to 1101. For example, (114, 203) gives 1202, (114, 999) gives 1101
		// and (108, anything) gives 1102.
		int errorCode = 1101;
		switch (i) {
			case 108:
				errorCode = 1102;
				break;
			case 109:
				errorCode = 1103;
				break;
			case 111:
				errorCode = 1104;
				break;
			case 112:
				errorCode = 1105;
				break;
			case 114:
				// Only error 114 looks at the detail code.
				switch (k) {
					case 201:
						errorCode = 1201;
						break;
					case 203:
						errorCode = 1202;
						break;
					case 207:
						errorCode = 1203;
						break;
					case 206:
						errorCode = 1204;
						break;
					default:
				}
				break;
			default:
		}

		return errorCode;
	}

	/**
	 * Shared shape of the forwarding wrappers below. They return 1002 with no connection, a mapped
	 * code on PortOpenException and 1104 on any other exception. Otherwise they return 0 once the
	 * call finishes, because the Printer method's own result is not read.
	 */
	public int clearOutput() {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.clearBuffer();
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	public int clearPrintArea() {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.clearPrintArea();
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Supports only type 3 (USB) to the given device; any other type returns 1101 without
	 * connecting. On success it creates the Printer, then calls initPrinter, applySettings and
	 * setReadTimeout in that order. A PortOpenException in those steps disconnects and returns
	 * 1003.
	 */
	public int connectLib(int type, UsbDevice device) {
		int ret = 1104;

		lastError = "";

		try {
			if (printer == null) {
				// Connectors for persistent connections are built with (byte) 1. The Ex methods
				// build theirs with (byte) 64.
				PrinterConnector connector = new PrinterConnector((byte) 1);
				switch (type) {
					case 3:
						try {
							ret = connector.connectUsb(context, device, usbTimeout);
						} catch (PortOpenException e) {
							// Detail 60001 maps to 1004, 60003 to 1005 and anything else to 1003.
							// The message is kept for getLastError.
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else if (detailCode == 60003) {
								ret = 1005;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					default:
						ret = 1101;
				}

				// A Printer is created only when the connector returns 0. Otherwise printer stays
				// null, so another connect attempt is not refused with 1001.
				if (ret == 0) {
					modelName = connector.model;
					// Series 0x02 gets its own Printer implementation and every other series gets
					// GenericPrinter. Both are given the current encoding.
					if (connector.series == 0x02) {
						this.printer = new CitizenPrinter(encoding, connector);
					} else {
						this.printer = new GenericPrinter(encoding, connector);
					}

					try {
						printer.initPrinter();
						printer.applySettings();
						printer.setReadTimeout(printCompletedTimeout);
					} catch (PortOpenException e) {
						// disconnectLib clears printer only if the disconnect itself returns 0. On
						// that path the half-initialized connection is dropped before 1003 is
						// returned.
						disconnectLib();
						return 1003;
					}
				}
			} else {
				// Already connected: the existing connection is left untouched and 1001 is
				// returned.
				ret = 1001;
			}
		} catch (Exception e) {
			// Reached by exceptions outside the port calls, including ones from the Printer
			// constructors. The text is logged and stored, and a disconnect is attempted.
			ret = 1104;
			Log.e("", e.toString());
			lastError = e.toString();
			disconnectLib();
		}

		return ret;
	}

	public int connectLib(int type, String address) {
		// Port is 9100 unless the system property parses as an integer.
		return connectLib(type, address, Integer.getInteger("norvazo.printer.port", defaultPort));
	}

	public int connectLib(int type, String address, int port) {
		// Timeout by type: 1 and 2 get ipTimeout (8000), 0 gets serialTimeout (4000), 3 gets
		// usbTimeout, and any other type gets 8000.
		return connectLib(type, address, port, (type == 2 || type == 1) ? ipTimeout : ((type == 0) ? serialTimeout : ((type == 3) ? usbTimeout : 8000)));
	}

	/**
	 * Type 0 connects over the network to address:port. Types 1 and 2 connect over Bluetooth with
	 * the flag false and true respectively. Type 3 connects over USB without a specific device,
	 * and any other type returns 1101. After a 0 result it follows the same create and initialize
	 * sequence as the USB-device overload.
	 */
	public int connectLib(int type, String address, int port, int timeout) {
		int ret = 1104;

		lastError = "";

		try {
			if (printer == null) {
				PrinterConnector connector = new PrinterConnector((byte) 1);
				// For example, a timeout of 500 is raised to 1000 before any connect is tried.
				if (timeout < minTimeout) {
					timeout = minTimeout;
				}
				switch (type) {
					case 0:
						try {
							ret = connector.connectNetwork(address, port, timeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else if (detailCode == 60003) {
								ret = 1005;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 1:
						try {
							ret = connector.connectBluetooth(address, false, timeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else if (detailCode == 60003) {
								ret = 1005;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 2:
						try {
							ret = connector.connectBluetooth(address, true, timeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else if (detailCode == 60003) {
								ret = 1005;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 3:
						try {
							ret = connector.connectUsb(context, null, usbTimeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else if (detailCode == 60003) {
								ret = 1005;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					default:
						ret = 1101;
				}

				if (ret == 0) {
					modelName = connector.model;
					if (connector.series == 0x02) {
						this.printer = new CitizenPrinter(encoding, connector);
					} else {
						this.printer = new GenericPrinter(encoding, connector);
					}

					try {
						printer.initPrinter();
						printer.applySettings();
						printer.setReadTimeout(printCompletedTimeout);
					} catch (PortOpenException e) {
						disconnectLib();
						return 1003;
					}
				}
			} else {
				ret = 1001;
			}
		} catch (Exception e) {
			ret = 1104;
			Log.e("", e.toString());
			lastError = e.toString();
			disconnectLib();
		}

		return ret;
	}

	/**
	 * Accepts -1 through -4 and 0 through 100. Anything else, such as -5 or 101, returns 1101
	 * before the printer is touched. When connected, a value of 50 goes to printer.cutPaper.
	 */
	public int cutPaper(int i) {
		int ret = 1104;

		if (i != -4 && i != -3 && i != -2 && i != -1 && (i < 0 || 100 < i)) {
			return 1101;
		}

		try {
			if (printer != null) {
				int j = i;
				// Each of the four negative codes sends a string through printNormal instead of
				// calling printer.cutPaper.
				if (i == -1) {
					String sCutCommand = new String("");
					printer.printNormal(sCutCommand);
				} else if (i == -2) {
					String sCutCommand = new String("");
					printer.printNormal(sCutCommand);
				} else if (i == -3) {
					String sCutCommand = new String("");
					printer.printNormal(sCutCommand);
				} else if (i == -4) {
					String sCutCommand = new String("");
					printer.printNormal(sCutCommand);
				} else {
					printer.cutPaper(j);
				}
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Returns 1002 when nothing is connected; otherwise it returns the Printer's own disconnect
	 * result. The fields are cleared only on 0, so after a non-zero result printer stays set and
	 * later connects keep returning 1001. If disconnect throws, the exception is logged and 1002
	 * is returned.
	 */
	public int disconnectLib() {
		int ret = 1002;

		try {
			if (printer != null) {
				ret = printer.disconnect();
			}

			if (ret == 0) {
				printer = null;
				modelName = "";
			}
		} catch (Exception e) {
			Log.e("", e.toString());
		}

		return ret;
	}

	/**
	 * Read-once: the message is returned and then emptied.
	 */
	public String getLastError() {
		String ret = lastError;
		lastError = "";
		return ret;
	}

	/**
	 * Falls back to 1 when not connected or on any exception. The getters below fall back the same
	 * way, to 1 for getRecLineWidth and to 0 or an empty string elsewhere, so a failure reads as
	 * an ordinary value.
	 */
	public int getMapMode() {
		int mapMode = 1;

		try {
			if (printer != null) {
				mapMode = printer.getMapMode();
			}
		} catch (Exception e) {}

		return mapMode;
	}

	/**
	 * The stored model is returned only while a printer is connected.
	 */
	public String getModelName() {
		String model = "";

		if (printer != null) {
			model = modelName;
		}

		return model;
	}

	public String getPageModeArea() {
		String area = "";

		try {
			if (printer != null) {
				area = printer.getPageModeArea();
			}
		} catch (Exception e) {}

		return area;
	}

	public int getPageModeDescriptor() {
		int i = 0;

		try {
			if (printer != null) {
				i = printer.getPageModeDescriptor();
			}
		} catch (Exception e) {}

		return i;
	}

	public int getPageModeHorizontalPosition() {
		int i = 0;

		try {
			if (printer != null) {
				i = printer.getPageModeHorizontalPosition();
			}
		} catch (Exception e) {}

		return i;
	}

	public String getPageModePrintArea() {
		String pmpa = "";

		try {
			if (printer != null) {
				pmpa = printer.getPageModePrintArea();
			}
		} catch (Exception e) {}

		return pmpa;
	}

	public int getPageModePrintDirection() {
		int i = 0;

		try {
			if (printer != null) {
				i = printer.getPageModePrintDirection();
			}
		} catch (Exception e) {}

		return i;
	}

	public int getPageModeStation() {
		int i = 0;

		try {
			if (printer != null) {
				i = printer.getPageModeStation();
			}
		} catch (Exception e) {}

		return i;
	}

	public int getPageModeVerticalPosition() {
		int i = 0;

		try {
			if (printer != null) {
				i = printer.getPageModeVerticalPosition();
			}
		} catch (Exception e) {}

		return i;
	}

	public int getRecLineSpacing() {
		int ret = 0;

		try {
			if (printer != null) {
				ret = printer.getRecLineSpacing();
			}
		} catch (Exception e) {}

		return ret;
	}

	public int getRecLineWidth() {
		int width = 1;

		try {
			if (printer != null) {
				width = printer.getRecLineWidth();
			}
		} catch (Exception e) {}

		return width;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public int markFeed(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.markFeed(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Unlike most wrappers, this one returns the Printer's own result instead of a fixed 0.
	 */
	public int openDrawer(int i, int j) {
		int ret = 1104;

		try {
			if (printer != null) {
				ret = printer.openDrawer(i, j);
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Needs no connection to be held, drawerNo 1 or 2, and pulseTime 1 through 8; each check
	 * returns its own code first. It opens a temporary USB connection with mode 64 and uses
	 * GenericPrinter without initPrinter or applySettings. It then writes, waits and disconnects.
	 */
	public int openDrawerExLib(int drawerNo, int pulseTime, int connectType, UsbDevice device) {
		int ret = 1104;

		lastError = "";

		try {
			if (printer != null) {
				ret = 1001;
			} else if (drawerNo != 1 && drawerNo != 2) {
				ret =  1101;
			} else if (pulseTime <= 0 || 8 < pulseTime) {
				ret = 1101;
			} else {
				PrinterConnector connector = new PrinterConnector((byte) 64);
				switch (connectType) {
					case 3:
						try {
							ret = connector.connectUsb(context, device, usbTimeout);
						} catch (PortOpenException e) {
							// Only detail 60001 is singled out here (as 1004). Unlike in
							// connectLib, 60003 falls into 1003.
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					default:
						ret = 1101;
				}

				if (ret == 0) {
					printer = new GenericPrinter(encoding, connector);
					byte[] data = {};
					try {
						// The write result is returned only after the wait. The wait lasts
						// pulseTime*100 shifted left once, so pulseTime 3 waits 600 ms and
						// pulseTime 8 waits 1600 ms.
						int res = printer.writeData(data);
						// Waits for the drawer pulse before disconnecting.
						Thread.sleep(pulseTime * 100 << 1);
						ret = res;
					} catch (PortOpenException e) {
						int errCode = e.getErrorCode();
						int detailCode = e.getDetailCode();
						ret = mapPrinterError(errCode, detailCode);
					} catch (Exception e) {
						ret = 1104;
					}

					// The disconnect runs whether the write succeeded or not. It clears the
					// temporary printer when it returns 0, so later connects are not refused.
					disconnectLib();
				}
			}
		} catch (Exception e) {
			ret = 1104;
			Log.e("", e.toString());
			lastError = e.toString();
			disconnectLib();
		}

		return ret;
	}

	public int openDrawerExLib(int drawerNo, int pulseTime, int connectType, String address) {
		return openDrawerExLib(drawerNo, pulseTime, connectType, address, Integer.getInteger("norvazo.printer.port", defaultPort));
	}

	public int openDrawerExLib(int drawerNo, int pulseTime, int connectType, String address, int port) {
		// Uses the same type-to-timeout rule as connectLib.
		int timeout = (connectType == 2 || connectType == 1) ? ipTimeout : ((connectType == 0) ? serialTimeout : ((connectType == 3) ? usbTimeout : 8000));
		return openDrawerExLib(drawerNo, pulseTime, connectType, address, port, timeout);
	}

	/**
	 * Same checks and write-wait-disconnect sequence as the USB overload. Here the connection type
	 * selects network (0), Bluetooth (1 with flag false, 2 with flag true) or USB without a device
	 * (3), and the timeout is raised to minTimeout first.
	 */
	public int openDrawerExLib(int drawerNo, int pulseTime, int connectType, String address, int port, int timeout) {
		int ret = 1104;

		lastError = "";

		try {
			if (printer != null) {
				ret = 1001;
			} else if (drawerNo != 1 && drawerNo != 2) {
				ret = 1101;
			} else if (pulseTime <= 0 || 8 < pulseTime) {
				ret = 1101;
			} else {
				PrinterConnector connector = new PrinterConnector((byte) 64);
				if (timeout < minTimeout) {
					timeout = minTimeout;
				}
				switch (connectType) {
					case 0:
						try {
							ret = connector.connectNetwork(address, port, timeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 1:
						try {
							ret = connector.connectBluetooth(address, false, timeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 2:
						try {
							ret = connector.connectBluetooth(address, true, timeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 3:
						try {
							ret = connector.connectUsb(context, null, usbTimeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					default:
						ret = 1101;
				}

				if (ret == 0) {
					printer = new GenericPrinter(encoding, connector);
					byte[] data = {};
					try {
						int res = printer.writeData(data);
						// Waits for the drawer pulse before disconnecting.
						Thread.sleep(pulseTime * 100 << 1);
						ret = res;
					} catch (PortOpenException e) {
						int errCode = e.getErrorCode();
						int detailCode = e.getDetailCode();
						ret = mapPrinterError(errCode, detailCode);
					} catch (Exception e) {
						ret = 1104;
					}

					disconnectLib();
				}
			}
		} catch (Exception e) {
			ret = 1104;
			Log.e("", e.toString());
			lastError = e.toString();
			disconnectLib();
		}

		return ret;
	}

	public int pageModePrint(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.pageModePrint(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Validates code, then hri, then align, returning 1101 at the first bad one, so nothing is
	 * sent when any of them is invalid.
	 */
	public int printBarCode(String data, int code, int defaultHeight, int width, int hri, int align) {
		int ret = 1104;

		try {
			if (printer != null) {
				int bcCode;
				// Most codes pass through unchanged. 105 folds into 103 and 106 into 104, 107
				// through 111 each drop by one, and 112 becomes 123. For example, 108 is sent as
				// 107, and an unlisted code gives 1101.
				switch (code) {
					case 101:
						bcCode = 101;
						break;
					case 102:
						bcCode = 102;
						break;
					case 103:
					case 105:
						bcCode = 103;
						break;
					case 104:
					case 106:
						bcCode = 104;
						break;
					case 107:
						bcCode = 106;
						break;
					case 108:
						bcCode = 107;
						break;
					case 109:
						bcCode = 108;
						break;
					case 110:
						bcCode = 109;
						break;
					case 111:
						bcCode = 110;
						break;
					case 112:
						bcCode = 123;
						break;
					case 131:
						bcCode = 131;
						break;
					case 132:
						bcCode = 132;
						break;
					case 135:
						bcCode = 135;
						break;
					case 136:
						bcCode = 136;
						break;
					default:
						bcCode = 1101;
				}
				if (bcCode == 1101) {
					return bcCode;
				}

				// hri goes through toErrorCorrection, so 0 to 2 become -1 to -3 and negatives are
				// rejected.
				int ec = toErrorCorrection(hri);
				if (ec == 1101) {
					return ec;
				}

				int bitmapAlign;
				// Align 0, 1 and 2 become -11, -12 and -13, and any other value gives 1101. This
				// differs from the bitmap methods, which check raw values through
				// validateBitmapAlign.
				switch (align) {
					case 0:
						bitmapAlign = -11;
						break;
					case 1:
						bitmapAlign = -12;
						break;
					case 2:
						bitmapAlign = -13;
						break;
					default:
						bitmapAlign = 1101;
				}
				if (bitmapAlign == 1101) {
					return bitmapAlign;
				}

				printer.printBarcodeData(data, bcCode, defaultHeight, width, ec, bitmapAlign);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	public int printBitmapLib(Bitmap bitmap, int mode) {
		// Uses align -11 and width flags 0.
		return printBitmapLib(bitmap, -11, mode, 0);
	}

	public int printBitmapLib(Bitmap bitmap, int align, int mode) {
		return printBitmapLib(bitmap, align, mode, 0);
	}

	/**
	 * Checks align and converts mode, then decodes width as a flag set. The original align is
	 * passed on, which equals the validated value whenever the check passes.
	 */
	public int printBitmapLib(Bitmap bitmap, int align, int mode, int width) {
		int ret = 1104;

		try {
			if (printer != null) {
				int bitmapAlign = validateBitmapAlign(align);
				if (bitmapAlign == 1101) {
					return bitmapAlign;
				}

				mode = toBitmapMode(mode);
				if (mode == 1101) {
					return mode;
				}

				// Raster format stays on unless bits 4 to 7 of width equal 0x20 exactly. For
				// example, width 32 or 33 turns it off, and width 48 or 0 leaves it on.
				boolean useRasterFormat = (width & 240) == 32 ? false : true;

				// Bits are tested from the lowest up: bit 0 gives 1, else bit 1 gives 2, else bit
				// 3 gives 8, else bit 8 gives 16, otherwise 1. For example, width 10 (bits 1 and
				// 3) gives 2 and width 256 gives 16.
				int allowMultiColor;
				if ((width & 1) == 1) {
					allowMultiColor = 1;
				} else if ((width & 2) == 2) {
					allowMultiColor = 2;
				} else if ((width & 8) == 8) {
					allowMultiColor = 8;
				} else if ((width & 256) == 256) {
					allowMultiColor = 16;
				} else {
					allowMultiColor = 1;
				}

				printer.printBitmap(bitmap, align, mode, allowMultiColor, useRasterFormat);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	public int printBitmapLib(String path, int mode) {
		return printBitmapLib(path, -11, mode, 0);
	}

	public int printBitmapLib(String path, int align, int mode) {
		return printBitmapLib(path, align, mode, 0);
	}

	/**
	 * Same align, mode and width decoding as the Bitmap overload, with the path string passed to
	 * printer.printBitmap.
	 */
	public int printBitmapLib(String path, int align, int mode, int width) {
		int ret = 1104;

		try {
			if (printer != null) {
				int bitmapAlign = validateBitmapAlign(align);
				if (bitmapAlign == 1101) {
					return bitmapAlign;
				}

				mode = toBitmapMode(mode);
				if (mode == 1101) {
					return mode;
				}

				boolean useRasterFormat = (width & 240) == 32 ? false : true;

				int allowMultiColor;
				if ((width & 1) == 1) {
					allowMultiColor = 1;
				} else if ((width & 2) == 2) {
					allowMultiColor = 2;
				} else if ((width & 8) == 8) {
					allowMultiColor = 8;
				} else if ((width & 256) == 256) {
					allowMultiColor = 16;
				} else {
					allowMultiColor = 1;
				}

				printer.printBitmap(path, align, mode, allowMultiColor, useRasterFormat);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	public int printBitmapLib(byte[] buf, int mode) {
		return printBitmapLib(buf, -11, mode, 0);
	}

	public int printBitmapLib(byte[] buf, int align, int mode) {
		return printBitmapLib(buf, align, mode, 0);
	}

	/**
	 * Same decoding again, with the raw byte buffer passed to printer.printBitmap.
	 */
	public int printBitmapLib(byte[] buf, int align, int mode, int width) {
		int ret = 1104;

		try {
			if (printer != null) {
				int bitmapAlign = validateBitmapAlign(align);
				if (bitmapAlign == 1101) {
					return bitmapAlign;
				}

				mode = toBitmapMode(mode);
				if (mode == 1101) {
					return mode;
				}

				boolean useRasterFormat = (width & 240) == 32 ? false : true;

				int allowMultiColor;
				if ((width & 1) == 1) {
					allowMultiColor = 1;
				} else if ((width & 2) == 2) {
					allowMultiColor = 2;
				} else if ((width & 8) == 8) {
					allowMultiColor = 8;
				} else if ((width & 256) == 256) {
					allowMultiColor = 16;
				} else {
					allowMultiColor = 1;
				}

				printer.printBitmap(buf, align, mode, allowMultiColor, useRasterFormat);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Returns the Printer's result directly instead of a fixed 0.
	 */
	public int printData(byte[] data) {
		int ret = 1104;

		try {
			if (printer != null) {
				ret = printer.printData(data);
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Checks hri before code, the reverse of printBarCode's order. Only 133, 134 and 137 are
	 * accepted, and they pass through unchanged.
	 */
	public int printGS1DataBarStacked(String data, int code, int width, int height, int hri) {
		int ret = 1104;

		try {
			if (printer != null) {
				int ec = toErrorCorrection(hri);
				if (ec == 1101) {
					return ec;
				}

				int dbCode;
				switch (code) {
					case 133:
						dbCode = 133;
						break;
					case 134:
						dbCode = 134;
						break;
					case 137:
						dbCode = 137;
						break;
					default:
						dbCode = 1101;
				}
				if (dbCode == 1101) {
					return 1101;
				}

				printer.printGS1DataBarStacked(data, dbCode, width, height, ec);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Returns the Printer's result for the stored image key.
	 */
	public int printNVBitmap(int key) {
		int ret = 1104;

		try {
			if (printer != null) {
				ret = printer.printNVBitmap(key);
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	public int printNormal(String text) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.printNormal(text);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Only hri is checked and converted here. The other parameters go to the printer unchecked.
	 */
	public int printPDF417(String data, int errCorrectLevel, int col, int row, int width, int yratio, int hri) {
		int ret = 1104;

		try {
			if (printer != null) {
				int ec = toErrorCorrection(hri);
				if (ec == 1101) {
					return ec;
				} else {
					printer.printPDF417(data, errCorrectLevel, col, row, width, yratio, ec);
					ret = 0;
				}
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Returns the Printer's own result.
	 */
	public int printPaddingText(String text, int front, int back, int width, int height) {
		int ret = 1104;

		try {
			if (printer != null) {
				ret = printer.printPaddingText(text, front, back, width, height);
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Only hri is converted. typeNo and moduleSize pass through as given.
	 */
	public int printQRCode(String data, int typeNo, int moduleSize, int hri) {
		int ret = 1104;

		try {
			if (printer != null) {
				int ec = toErrorCorrection(hri);
				if (ec == 1101) {
					return ec;
				}

				printer.printQRCode(data, typeNo, moduleSize, ec);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * The alignment and both flag words go through unchecked, and the Printer's result is
	 * returned.
	 */
	public int printText(String text, int alignment, int flags1, int flags2) {
		int ret = 1104;

		try {
			if (printer != null) {
				ret = printer.printText(text, alignment, flags1, flags2);
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Renders the text on the device into a bitmap with Android text layout and prints that
	 * bitmap, so any Typeface can be used. It returns 1101 for null or empty text, align outside 0
	 * to 2, a negative size, or charSpacing or lineSpacing outside 1 to 1000. It also rejects a
	 * non-zero style that carries none of the bits 8, 16, 128, 256 and 512; for example, style 4
	 * is rejected and style 12 is accepted.
	 */
	public int printTextLocalFont(String data, int align, Typeface font, int fontSize, int fontStyle, int charSpacing, int lineSpacing) {
		int errorCode = 0;

		try {
			if (printer == null) {
				errorCode = 1002;
			} else {
				if (data == null || data.length() <= 0 ) {
					return 1101;
				} else if (align != 0 && align != 1 && align != 2) {
					return 1101;
				} else if (fontSize < 0) {
					return 1101;
				} else if (fontStyle != 0 && 8 != (fontStyle & 8) && 16 != (fontStyle & 16) && 128 !=	(fontStyle & 128) && 256 != (fontStyle & 256) && 512 != (fontStyle & 512)) {
					return 1101;
				} else if (charSpacing <= 0 || charSpacing > 1000) {
					return 1101;
				} else if (lineSpacing <= 0 || lineSpacing > 1000) {
					return 1101;
				} else {
					LocalFont lf = new LocalFont();
					lf.alignment = align;
					lf.fontSize = fontSize;
					lf.typeface = font;
					lf.style = fontStyle;
					lf.widthScale = charSpacing;
					lf.heightScale = lineSpacing;
					// The printer's current line spacing becomes the minimum height of each
					// rendered line.
					lf.lineSpacing = printer.getRecLineSpacing();

					boolean bold = (lf.style & 8) != 0 ? true : false;
					boolean reverse = (lf.style & 16) != 0 ? true : false;
					boolean underline = (lf.style & 128) != 0 ? true : false;
					boolean italic = (lf.style & 256) != 0 ? true : false;
					boolean strikethrough = (lf.style & 512) != 0 ? true : false;
					if (data != null && data.length() != 0) {
						// Converts points to pixels through dpi/72 and scales by the heightScale
						// percentage. For example, with a dpi of 144, 10 pt at heightScale 150
						// gives 10*144/72*1.5 = 30 px.
						float size = ((float) (lf.fontSize) * lf.dpi) / 72.0f * (lf.heightScale / 100.0f);
						// Horizontal stretch is widthScale/heightScale, so charSpacing 200 with
						// lineSpacing 100 doubles the glyph width.
						float scaleX = lf.widthScale / (float) lf.heightScale;
						int intColorText;
						int intColorBack;
						// Reverse swaps text and background colors, giving white text on black
						// line backgrounds.
						if (reverse) {
							intColorText = Color.WHITE;
							intColorBack = Color.BLACK;
						} else {
							intColorText = Color.BLACK;
							intColorBack = Color.WHITE;
						}

						TextPaint textPaint;
						textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG
								| Paint.LINEAR_TEXT_FLAG);
						textPaint.setStyle(Paint.Style.FILL);
						textPaint.setColor(intColorText);
						textPaint.setTextScaleX(scaleX);
						if (lf.typeface != null) {
							textPaint.setTypeface(lf.typeface);
						}
						textPaint.setFakeBoldText(bold);
						textPaint.setUnderlineText(underline);
						if (italic) {
							textPaint.setTextSkewX(-0.25F);
						} else {
							textPaint.setTextSkewX(0);
						}
						textPaint.setStrikeThruText(strikethrough);
						textPaint.setTextSize(size);
						float printWidth = 0;
						float printHeight = 0;
						// A limit of 0 drops trailing empty strings, so text made only of newlines
						// yields an empty array. That array is then replaced by one blank line per
						// character on a white background; for example, "\n\n" gives two lines of
						// " ".
						String arrayString[] = data.split("\n",0);
						if (arrayString != null && arrayString.length == 0) {
							arrayString = new String[data.length()];
							for(int i = 0; i < arrayString.length; i++) {
								arrayString[i] = " ";
							}
							intColorBack = Color.WHITE;
						}

						// The first pass only sizes the bitmap. Width is the widest line including
						// the italic overhang, and height is the sum of each line's layout height,
						// each raised to at least lf.lineSpacing.
						for (int i = 0; i < arrayString.length; i++) {
							float w = textPaint.measureText(arrayString[i]);
							if (italic && arrayString[i].length() > 0) {
								// For italic, adds a quarter of the last glyph's width scaled by
								// heightScale/widthScale, to cover the slant past the final
								// character.
								w = w + textPaint.measureText(arrayString[i].substring(arrayString[i].length()-1)) * 0.25F * lf.heightScale / lf.widthScale;
							}

							// The layout width is the measured width rounded up, so each line is
							// laid out at its own width.
							StaticLayout staticLayout = new StaticLayout(arrayString[i], textPaint, (int) Math.ceil(w), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
							float h = staticLayout.getHeight();
							if (h < lf.lineSpacing) {
								h = lf.lineSpacing;
							}

							printHeight = printHeight + h;
							if (printWidth < w) {
								printWidth = w;
							}
						}

						// The RGB_565 bitmap is sized from the first pass's rounded totals and
						// filled white before any line is drawn.
						lf.bitmap = Bitmap.createBitmap((int) Math.ceil(printWidth), (int) Math.ceil(printHeight), Bitmap.Config.RGB_565);
						Canvas canvas = new Canvas(lf.bitmap);
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
								| Paint.LINEAR_TEXT_FLAG);
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.WHITE);
						canvas.drawPaint(paint);
						// The same paint then fills each line's background rectangle in the chosen
						// background color.
						paint.setColor(intColorBack);
						float x = 0;
						float y = 0;

						// The second pass repeats the measurements and advances y by the same
						// clamped heights as the first pass, so the lines fill exactly the height
						// allocated above.
						for (int i = 0; i < arrayString.length; i++) {
							float w = textPaint.measureText(arrayString[i]);
							// Extra width taken by the slanted last character.
							float italicWidth;
							if (italic && arrayString[i].length() > 0) {
								italicWidth = textPaint.measureText(arrayString[i].substring(arrayString[i].length()-1)) * 0.25F * lf.heightScale / lf.widthScale;
								w = w + italicWidth;
							} else {
								italicWidth = 0;
							}

							StaticLayout staticLayout = new StaticLayout(arrayString[i], textPaint, (int) Math.ceil(w), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
							float h = staticLayout.getHeight();
							if (lf.alignment == 0) {
								x = 0;
							} else if (lf.alignment == 1) {
								// For example, printWidth 300 and a non-italic w of 200 place the
								// line at x 50 when centered and at x 100 when right-aligned.
								x = (printWidth - italicWidth - w) / 2.0F;
							} else if (lf.alignment == 2) {
								x = (printWidth - italicWidth - w);
							}

							// A line that is just a carriage return is not drawn, but it still
							// advances y.
							if (!arrayString[i].equals("\r")) {
								// Moves to the line origin, paints the background rectangle and
								// the text, then moves back so the next line's offsets start from
								// the canvas origin again.
								canvas.translate(x, y);
								canvas.drawRect(0F, 0F, w, h, paint);
								staticLayout.draw(canvas);
								canvas.translate(-x, -y);
							}

							if (h < lf.lineSpacing) {
								h = lf.lineSpacing;
							}

							y = y + h;
						}

						canvas.save();
						canvas.restore();
						errorCode = 0;
					} else {
						lf.bitmap = null;
						errorCode = 1101;
					}

					if (errorCode == 0) {
						// The mode is derived from align through toBitmapMode, so align 0 to 2
						// become modes -1 to -3. The bitmap is sent with align -11, color value 1
						// and raster format on.
						int mode = toBitmapMode(align);
						if (mode == 1101) {
							errorCode = 1101;
						} else {
							printer.printBitmap(lf.bitmap, -11, mode, 1, true);
						}
					}
				}
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			errorCode = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			errorCode = 1104;
		}

		return errorCode;
	}

	/**
	 * Returns 1002 when not connected, otherwise the Printer's check result. Exceptions are not
	 * caught here.
	 */
	public int printerCheck() {
		int ret = 1002;

		if (printer != null) {
			ret = printer.printerCheck();
		}

		return ret;
	}

	/**
	 * Needs no connection to be held and a non-null status array with at least one slot. It opens
	 * a temporary USB connection and runs printerCheck. Only when the check returns 0 is
	 * status(255) stored in status[0], and a disconnect follows either way.
	 */
	public int printerCheckExLib(int[] status, int connectType, UsbDevice device) {
		int ret = 1104;

		lastError = "";

		try {
			if (printer != null) {
				ret = 1001;
			} else if (status == null || status.length == 0) {
				ret = 1101;
			} else {
				PrinterConnector connector = new PrinterConnector((byte) 64);

				switch (connectType) {
					case 3:
						try {
							ret = connector.connectUsb(context, device, usbTimeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					default:
						ret = 1101;
				}

				if (ret == 0) {
					printer = new GenericPrinter(encoding, connector);
					ret = printer.printerCheck();
					if (ret == 0) {
						status[0] = printer.status(255);
					}
					disconnectLib();
				}
			}
		} catch (Exception e) {
			ret = 1104;
			Log.e("", e.toString());
			lastError = e.toString();
			disconnectLib();
		}

		return ret;
	}

	public int printerCheckExLib(int[] status, int connectType, String address) {
		return printerCheckExLib(status, connectType, address, Integer.getInteger("norvazo.printer.port", defaultPort));
	}

	public int printerCheckExLib(int[] status, int connectType, String address, int port) {
		// Type 6 also uses serialTimeout, and the other types follow connectLib's rule.
		int timeout = (connectType == 2 || connectType == 1) ? ipTimeout : ((connectType == 0) ? serialTimeout : ((connectType == 3) ? usbTimeout : ((connectType == 6) ? serialTimeout : 8000)));
		return printerCheckExLib(status, connectType, address, port, timeout);
	}

	/**
	 * Types 0 to 3 connect, check, fill status[0] and disconnect as in the USB overload. Type 6
	 * skips the connector and the Printer entirely and passes status to
	 * PrinterConnector.queryNetworkStatus to fill.
	 */
	public int printerCheckExLib(int[] status, int connectType, String address, int port, int timeout) {
		int ret = 1104;

		lastError = "";

		try {
			// Only type 6 may run while a printer is connected, since it never reads or replaces
			// the printer field.
			if (printer != null && connectType != 6) {
				ret = 1001;
			} else if (status == null || status.length == 0) {
				ret = 1101;
			} else {
				PrinterConnector connector = new PrinterConnector((byte) 64);
				if (timeout < minTimeout) {
					timeout = minTimeout;
				}
				switch (connectType) {
					case 0:
						try {
							ret = connector.connectNetwork(address, port, timeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 1:
						try {
							ret = connector.connectBluetooth(address, false, timeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 2:
						try {
							ret = connector.connectBluetooth(address, true, timeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 3:
						try {
							ret = connector.connectUsb(context, null, usbTimeout);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						break;
					case 6:
						try {
							ret = PrinterConnector.queryNetworkStatus(address, timeout, status);
						} catch (PortOpenException e) {
							int detailCode = e.getDetailCode();
							if (detailCode == 60001) {
								ret = 1004;
							} else {
								ret = 1003;
							}
							Log.e("", e.getMessage() + "" + e.getErrorCode() + "" + e.getDetailCode() + "");
							lastError = e.getMessage();
						}
						// Returns from inside the switch, so no Printer is created and no
						// disconnect runs for type 6.
						return ret;
					default:
						ret = 1101;
						break;
				}

				if (ret == 0) {
					printer = new GenericPrinter(encoding, connector);
					ret = printer.printerCheck();
					if (ret == 0) {
						status[0] = printer.status(255);
					}
					disconnectLib();
				}
			}
		} catch (Exception e) {
			ret = 1104;
			Log.e("", e.toString());
			lastError = e.toString();
			disconnectLib();
		}

		return ret;
	}

	/**
	 * ret[0] is written before the try block, so ret must be non-null with at least one slot. The
	 * data is an empty array when not connected or when the read throws, and the result code goes
	 * to ret[0].
	 */
	public byte[] readData(int i, int[] ret) {
		ret[0] = 0;
		byte[] data = new byte[0];
		try {
			if (printer != null) {
				data = printer.readData(i);
			} else {
				ret[0] = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret[0] = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret[0] = 1104;
		}
		return data;
	}

	public int rotatePrint(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.rotatePrint(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Runs a search using context and copies the status into ret[0] when ret is given. On status 0
	 * it converts the last-found devices into info objects. For i equal to 0, group and address
	 * fill ipAddress and macAddress; otherwise address and name fill bdAddress and deviceName. The
	 * unused fields are set to empty strings.
	 */
	public CitizenPrinterInfo[] searchCitizenPrinter(int i, int j, int[] ret) {
		int[] status = new int[1];
		try {
			PrinterSearch printerDiscovery = new PrinterSearch();
			printerDiscovery.setContext(context);
			printerDiscovery.searchESCPOSPrinter(i, j, status);
			if (ret != null) {
				ret[0] = status[0];
			}

			if (status[0] != 0){
				return new CitizenPrinterInfo[0];
			}

			// Reads the static last-found list, which is filled by the search just run.
			PrinterDevice[] dps = PrinterSearch.getLastFound();
			CitizenPrinterInfo[] citizenPrinters = new CitizenPrinterInfo[dps.length];

			for (int k = 0; k < citizenPrinters.length; ++k) {
				citizenPrinters[k] = new CitizenPrinterInfo();
				if (i == 0) {
					citizenPrinters[k].ipAddress = dps[k].group;
					citizenPrinters[k].macAddress = dps[k].address;
					citizenPrinters[k].bdAddress = "";
					citizenPrinters[k].deviceName = "";
				} else {
					citizenPrinters[k].ipAddress = "";
					citizenPrinters[k].macAddress = "";
					citizenPrinters[k].bdAddress = dps[k].address;
					citizenPrinters[k].deviceName = dps[k].name;
				}
			}

			return citizenPrinters;

		} catch (java.lang.Exception e) {
		}
		ret[0] = 1104;
		return new CitizenPrinterInfo[0];
	}

	/**
	 * With a non-null ret, calls searchESCPOSPrinter, which reports its status there. With a null
	 * ret, it calls searchPrinters instead.
	 */
	public String[] searchESCPOSPrinter(int i, int j, int[] ret) {
		try {
			PrinterSearch printerDiscovery = new PrinterSearch();
			printerDiscovery.setContext(context);
			return ((ret != null) ?
					printerDiscovery.searchESCPOSPrinter(i, j, ret) :
					printerDiscovery.searchPrinters(i, j));
		} catch (java.lang.Exception e) {
			ret[0] = 1104;
			return new String[0];
		}
	}

	/**
	 * A null context is rejected with 1101 and the previous context is kept.
	 */
	public int setContext(Context context) {
		int ret;

		if (context == null) {
			ret = 1101;
		} else {
			this.context = context;
			ret = 0;
		}

		return ret;
	}

	/**
	 * First tries an exact, case-sensitive match on canonical names, then on aliases. A name
	 * differing only in case is accepted only if it appears verbatim as an alias. An unknown name
	 * returns 1101 and leaves the encoding unchanged. On success the live printer, if any, is
	 * updated, and the name is stored for later connects.
	 */
	public int setEncoding(String encode) {
		boolean bSupport = false;

		Iterator<Charset> _charsets = charsets.values().iterator();
		while (_charsets.hasNext()) {
			Charset charset = _charsets.next();
			if (charset.name().equals(encode)) {
				bSupport = true;
				break;
			}
		}
		if (!bSupport) {
			_charsets = charsets.values().iterator();
			while (_charsets.hasNext()) {
				Charset charset = _charsets.next();
				for (String alias : charset.aliases()) {
					if (alias.equals(encode)) {
						bSupport = true;
						break;
					}
				}

				if (bSupport) {
					break;
				}
			}
			if (!bSupport) {
				return 1101;
			}
		}

		if (printer != null) {
			printer.setEncoding(encode);
		}
		encoding = encode;

		return 0;
	}

	public int setMapMode(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.setMapMode(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	public int setNVBitmapLib(int key, String path, int align) {
		// Uses width flags 0, which gives raster format and color value 4.
		return setNVBitmapLib(key, path, align, 0);
	}

	/**
	 * Raster decoding matches printBitmapLib, but the color value is 8 only when the low four bits
	 * equal 8 exactly, and 4 otherwise. For example, width 8 gives 8 with raster on, 40 gives 8
	 * with raster off, and 9 gives 4. There is no mode argument.
	 */
	public int setNVBitmapLib(int key, String path, int align, int width) {
		int ret = 1104;

		try {
			if (printer != null) {
				int bitmapAlign = validateBitmapAlign(align);
				if (bitmapAlign == 1101) {
					return bitmapAlign;
				}

				boolean useRasterFormat = (width & 240) == 32 ? false : true;

				int allowMultiColor;
				if ((width & 15) == 8) {
					allowMultiColor = 8;
				} else {
					allowMultiColor = 4;
				}

				printer.setNVBitmap(key, path, bitmapAlign, allowMultiColor, useRasterFormat);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Same forwarding shape as clearOutput. The position goes to the printer unchecked.
	 */
	public int setPageModeHorizontalPosition(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.setPageModeHorizontalPosition(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * The area string is passed to the printer as is. getPageModePrintArea reads it back,
	 * returning an empty string when not connected.
	 */
	public int setPageModePrintArea(String area) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.setPageModePrintArea(area);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	public int setPageModePrintDirection(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.setPageModePrintDirection(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	public int setPageModeVerticalPosition(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.setPageModeVerticalPosition(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Negative values return 1101 and 0 is accepted. The value is applied to a live printer at
	 * once and stored so later connects apply it too.
	 */
	public int setPrintCompletedTimeout(int nTimeout) {
		if (nTimeout < 0) {
			return 1101;
		}
		if (printer != null) {
			printer.setReadTimeout(nTimeout);
		}
		printCompletedTimeout = nTimeout;
		return 0;
	}

	/**
	 * The spacing set here is also what printTextLocalFont reads as its minimum line height.
	 */
	public int setRecLineSpacing(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.setRecLineSpacing(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Forwards to setPrintWidth. getRecLineWidth reads the width back and falls back to 1.
	 */
	public int setRecLineWidth(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.setPrintWidth(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Returns 0 rather than 1002 when nothing is connected. Exceptions are not caught.
	 */
	public int status() {
		int ret = 0;

		if (printer != null) {
			ret = printer.status();
		}

		return ret;
	}

	/**
	 * The timeout goes straight to the Printer; printerCheckExLib uses this same call with 255.
	 */
	public int status(int timeout) {
		int ret = 0;

		if (printer != null) {
			ret = printer.status(timeout);
		}

		return ret;
	}

	/**
	 * Same forwarding shape as clearOutput, with the argument passed unchecked.
	 */
	public int transactionPrint(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.transactionPrint(i);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Returns the Printer's own result for the feed.
	 */
	public int unitFeed(int i) {
		int ret = 1104;

		try {
			if (printer != null) {
				ret = printer.unitFeed(i);
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * All five arguments go to the printer unchecked, and 0 is returned once the call finishes.
	 */
	public int watermarkPrint(int width, int height, int palettes, int bool, int address) {
		int ret = 1104;

		try {
			if (printer != null) {
				printer.watermarkPrint(width, height, palettes, bool, address);
				ret = 0;
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}

	/**
	 * Returns the Printer's write result. It uses the same printer.writeData call the drawer
	 * methods make on their temporary connection.
	 */
	public int writeData(byte[] data) {
		int ret = 1104;

		try {
			if (printer != null) {
				ret = printer.writeData(data);
			} else {
				ret = 1002;
			}
		} catch (PortOpenException e) {
			int errCode = e.getErrorCode();
			int detailCode = e.getDetailCode();
			ret = mapPrinterError(errCode, detailCode);
		} catch (Exception e) {
			ret = 1104;
		}

		return ret;
	}
}
