/*
 * Wraps one DeviceLink opened over a network connection and passes raw bytes to and from it.
 * Outcomes are int codes: 0 for success, 1001 when already connected, 1002 when there is no device
 * to use, 1101 for rejected arguments and 1104 when an exception is caught. The connectLib
 * overloads fill in missing arguments and end in the five-argument one, while disconnectLib
 * releases the link. deviceCheckEx polls a status by address and needs no connection.
 */
package com.norvazo.csjposlib.cashchanger;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.device.SnmpClient;
import com.norvazo.csjposlib.display.PrinterConnector;

public abstract class CashChangerLegacy {

	private static int versionCode = 210;
	private static String versionName = "2.10";
	private DeviceLink device;

	/**
	 * Passed by connectLib(int, String) as the third argument, which the next overload takes as
	 * the port.
	 */
	private static  int defaultTimeout = 9200;

	/**
	 * Floor for connection timeouts: the five-argument connectLib raises anything lower, so 500
	 * becomes 1000.
	 */
	private static  int minTimeout = 1000;

	private int timeoutMode0 = 4000;
	private int timeoutMode1 = 8000;
	private int timeoutMode3 = 8000;

	private String lastError = "";

	public int connectLib(int connectType, UsbDevice usbDevice) {
		this.lastError = "";

		int result;
		try {
			if (this.device != null) {
				result = 1001;
			} else {
				result = 1101;
				PrinterConnector connector = new PrinterConnector((byte)16);
			}
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			this.lastError = e.toString();
			this.disconnectLib();
			result = 1104;
		}

		return result;
	}

	public int connectLib(int connectType, String address) {
		return this.connectLib(connectType, address, defaultTimeout);
	}

	public int connectLib(int connectType, String address, int port) {
		// Picks the timeout from connectType: 0 gives timeoutMode0 (4000), 1 or 2 gives
		// timeoutMode1 (8000), 3 gives timeoutMode3 (8000) and any other value gives 8000.
		int timeout = connectType != 0 ? (connectType != 1 && connectType != 2 ? (connectType != 3 ? 8000 : this.timeoutMode3) : this.timeoutMode1) : this.timeoutMode0;
		return this.connectLib(connectType, address, port, timeout);
	}

	public int connectLib(int connectType, String address, int port, int timeout) {
		return this.connectLib(connectType, address, port, timeout, 1);
	}

	public int connectLib(int connectType, String address, int port, int timeout, int channelPreference) {
		int result = 0;
		this.lastError = "";

		try {
			if (this.device == null) {
				result = 1101;
				if (channelPreference != 1 && channelPreference != 2) {
					return 1101;
				}

				PrinterConnector connector = new PrinterConnector((byte)32);
				connector.channelPreference = channelPreference;
				if (timeout < minTimeout) {
					timeout = minTimeout;
				}

				// Only connectType 0 overwrites the preset 1101, so any other type returns 1101
				// without creating a device.
				if (connectType == 0) {
					try {
						result = connector.connectNetwork(address, port, timeout);
					} catch(PortOpenException e) {
						// Detail code 60001 maps to 1004 and every other open failure to 1003;
						// either way result is nonzero, so no DeviceLink is made.
						if (e.getDetailCode() == 60001) {
							result = 1004;
						} else {
							result = 1003;
						}

						Log.e("CSJPOSLib", e.getMessage() + " (" + e.getErrorCode() + "," + e.getDetailCode() + ")");
						this.lastError = e.getMessage();
					}
				}

				if (result == 0) {
					this.device = new DeviceLink(connector);
					result = this.device.open();
				}
			} else {
				result = 1001;
			}
		} catch(Exception e) {
			result = 1104;
			Log.e("CSJPOSLib", e.toString());
			this.lastError = e.toString();
			this.disconnectLib();
		}

		return result;
	}

	/**
	 * Rejects with 1101 unless outStatus has a slot, deviceType is 0, address splits into exactly
	 * four dot-separated parts and retryCount is 1 or 2; outStatus[0] already reads -1 on each
	 * rejection after the first check.
	 */
	public int deviceCheckEx(int deviceType, String address, int timeout, int retryCount, int[] outStatus) {
		if (outStatus != null && outStatus.length != 0) {
			outStatus[0] = -1;
			if (deviceType != 0) {
				return 1101;
			} else if (address == null) {
				return 1101;
			} else if (address.split("\\.").length != 4) {
				return 1101;
			} else if (retryCount > 0 && retryCount <= 2) {
				SnmpClient client = new SnmpClient();
				long deadline = System.currentTimeMillis() + timeout;
				int attempt = 0;
				int status = -1;

				while(true) {
					// With a timeout of 3000, the first three attempts get at most 200, 500 and
					// 1000 ms, and a fourth takes about the remaining 1300; a timeout of zero or
					// less skips the loop and ends in 1105.
					long remaining = deadline - System.currentTimeMillis();
					if (0L >= remaining) {
						break;
					}

					// Early attempts wait less; later ones use the remaining time
					switch(attempt) {
					case 0:
						if (remaining > 200L) {
							remaining = 200L;
						}
						break;
					case 1:
						if (remaining > 500L) {
							remaining = 500L;
						}
						break;
					case 2:
						if (remaining > 1000L) {
							remaining = 1000L;
						}
					}

					status = client.getStatusCode(retryCount, address, "public", (int)remaining);
					// Any status other than -1 stops polling at once; a negative one still becomes
					// 1105 below.
					if (status != -1) {
						break;
					}
					attempt++;
				}

				outStatus[0] = status;
				if (outStatus[0] < 0) {
					return 1105;
				} else {
					return 0;
				}
			} else {
				return 1101;
			}
		} else {
			return 1101;
		}
	}

	public int disconnectLib() {
		int result;
		try {
			if (this.device != null) {
				result = this.device.disconnect();
			} else {
				result = 1002;
			}

			// The reference is dropped only on a zero result, so after a failed or throwing
			// disconnect connectLib still answers 1001.
			if (result == 0) {
				this.device = null;
			}
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1002;
		}

		return result;
	}

	public String getLastError() {
		String result = this.lastError;
		this.lastError = "";
		return result;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public int receiveData(int timeout, byte[][] data) {
		int result;
		if (data != null && data.length != 0) {
			try {
				if (this.device != null) {
					result = this.device.receiveData(timeout, data);
				} else {
					result = 1002;
				}
			} catch(Exception e) {
				Log.e("CSJPOSLib", e.toString());
				result = 1104;
			}
		} else {
			result = 1101;
		}

		return result;
	}

	public int sendData(byte[] command) {
		int result;
		try {
			if (this.device != null) {
				result = this.device.sendData(command);
			} else {
				result = 1002;
			}
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}

		return result;
	}

	public int setContext(Context context) {
		return context == null ? 1101 : 0;
	}
}
