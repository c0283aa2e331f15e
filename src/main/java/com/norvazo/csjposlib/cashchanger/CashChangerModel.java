/*
 * Front end for a cash changer that holds at most one CashChangerDevice and forwards each
 * operation to it. Outcomes become int codes: 0 for success, 1002 when no device is held, 1101 for
 * a null or empty output array and 1104 when the device throws. The five-argument connectLib opens
 * a network connector and builds a CashDepositDevice when m_ModelCode is 1, otherwise a
 * CashChangerDriver; it then registers the two relays and opens the device, and disconnectLib
 * drops it. Device events come back through the relays to the listeners set here and to the
 * abstract logDE and logSE hooks. The change setting and the device function are also kept
 * locally, so their getters still answer without a device.
 */
package com.norvazo.csjposlib.cashchanger;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.display.PrinterConnector;
import com.norvazo.sdk.DataListenerCashChanger;
import com.norvazo.sdk.StatusUpdateListener;

public abstract class CashChangerModel {

	private static int versionCode = 210;
	private static String versionName = "2.10";
	private CashChangerDevice device;
	
	private static  int defaultTimeout = 9200;

	private static  int minTimeout = 1000;

	private int timeoutMode0 = 4000;
	private int timeoutMode1 = 8000;
	private int timeoutMode3 = 8000;

	private String lastError ="";
	/**
	 * Both relays are created once per model and registered on every device that connectLib
	 * builds, so listeners set before or after connecting are reached through the same objects.
	 */
	private DataEventRelay dataEventRelay = new DataEventRelay(this);
	private StatusEventRelay statusEventRelay = new StatusEventRelay(this);

	/**
	 * Called by DataEventRelay after the data listener has received the event, and only when one
	 * is set.
	 */
	abstract public void logDE(int eventNumber, String data);

	/**
	 * Called by StatusEventRelay after the status listener, and only when one is set.
	 */
	abstract public void logSE(int statusCode);

	/**
	 * Pattern shared by the plain forwarders below: 1002 without a device, 1104 when the device
	 * call throws, otherwise the device's own code.
	 */
	public int beginCashReturn() {
		int result;
		try {
			if (this.device != null)
				result = this.device.beginCashReturn();
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int beginDeposit() {
		int result;
		try {
			if (this.device != null)
				result = this.device.beginDeposit();
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int beginDepositOutside() {
		int result;
		try {
			if (this.device != null)
				result = this.device.beginDepositOutside();
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int changeMode(int mode) {
		int result;
		try {
			if (this.device != null)
				result = this.device.changeMode(mode);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int childLock(int mode) {
		int result;
		try {
			if (this.device != null)
				result = this.device.childLock(mode);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	/**
	 * status must offer at least one slot for the device's reply; a null or empty array gets 1101
	 * before the device is checked, so that code wins over 1002.
	 */
	public int close(int closeType, int waitTime, byte[][] status) {
		int result;
			if (status != null && status.length != 0) {
				try {
					if (this.device != null)
						result = this.device.close(closeType, waitTime, status);
					else
						result = 1002;
				} catch(Exception e) {
					Log.e("CSJPOSLib", e.toString());
					result = 1104;
				}
			} else
				result = 1101;
		return result;
	}

	public int closeDataRead(int command, byte[][] status) {
		int result;
			if (status != null && status.length != 0) {
				try {
					if (this.device != null)
						result = this.device.closeDataRead(command, status);
					else
						result = 1002;
				} catch(Exception e) {
					Log.e("CSJPOSLib", e.toString());
					result = 1104;
				}
			} else
				result = 1101;
		return result;
	}

	public int collect(int slot, int count) {
		int result;
		try {
			if (this.device != null)
				result = this.device.collect(slot, count);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int collectCount(String input) {
		int result;
		try {
			if (this.device != null)
				result = this.device.collectCount(input);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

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
		// defaultTimeout (9200) goes in as the third argument, which the next overload reads as
		// the port.
		return this.connectLib(connectType, address, defaultTimeout);
	}

	public int connectLib(int connectType, String address, int port) {
		// Timeout by connectType: 0 uses timeoutMode0 (4000), 1 or 2 uses timeoutMode1 (8000), 3
		// uses timeoutMode3 (8000) and anything else uses 8000.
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
			// A held device answers 1001; disconnectLib must succeed before a new connection can
			// be made.
			if (this.device == null) {
				result = 1101;
				if (channelPreference != 1 && channelPreference != 2) {
					return 1101;
				}

				PrinterConnector connector = new PrinterConnector((byte)32);
				connector.channelPreference = channelPreference;
				// Timeouts under minTimeout are raised to it, so 300 becomes 1000.
				if (timeout < minTimeout) {
					timeout = minTimeout;
				}

				// Only connectType 0 replaces the preset 1101; other types return 1101 without
				// building a device.
				if (connectType == 0) {
					try {
						result = connector.connectNetwork(address, port, timeout);
					} catch(PortOpenException e) {
						// Detail 60001 gives 1004, 60003 gives 1005 and any other detail gives
						// 1003, and the message is kept for getLastError.
						if (e.getDetailCode() == 60001) {
							result = 1004;
						} else if (e.getDetailCode() == 60003) {
							result = 1005;
						} else {
							result = 1003;
						}

						Log.e("CSJPOSLib", e.getMessage() + " (" + e.getErrorCode() + "," + e.getDetailCode() + ")");
						this.lastError = e.getMessage();
					}
				}

				if (result == 0) {
					// m_ModelCode and deviceFunction are read here, so they must be set before
					// connecting to affect the new device.
					if (this.m_ModelCode == 1) {
						this.device = new CashDepositDevice(connector, this.deviceFunction);
					} else {
						this.device = new CashChangerDriver(connector, this.deviceFunction);
					}
					// Registration precedes open, so the device has both relays from the moment it
					// is opened.
					this.device.registerDataListener(this.dataEventRelay);
					this.device.registerStatusListener(this.statusEventRelay);
					result = this.device.open();
					// A failed open leaves this.device assigned, so disconnectLib is called to
					// release it; that clears the field only if disconnect returns 0, and the
					// caller still gets the open error code.
					if (result != 0) {
						this.disconnectLib();
					}
				}
			} else {
				result = 1001;
			}
		} catch(Exception e) {
			result = 1104;
			Log.e("CSJPOSLib", e.toString());
			this.lastError = e.toString();
			// Cleanup on an unexpected exception; with no device assigned yet, disconnectLib just
			// returns 1002, which is ignored.
			this.disconnectLib();
		}

		return result;
	}

	public int depositDataRead(String[] input) {
		int result;
		// Same guard as close: at least one element, else 1101 ahead of the device check.
		if (input != null && input.length != 0) {
			try {
				if (this.device != null)
					result = this.device.depositDataRead(input);
				else
					result = 1002;
			} catch(Exception e) {
				Log.e("CSJPOSLib", e.toString());
				result = 1104;
			}
		} else
			result = 1101;
		return result;
	}

	public int disconnectLib() {
		int result;
		try {
			if (this.device != null)
				result = this.device.disconnect();
			else
				result = 1002;
			// Only a zero result clears the field; a failing or throwing disconnect keeps the
			// device, and connectLib then keeps returning 1001.
			if (result == 0)
				this.device = null;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1002;
		}
		return result;
	}

	public int dispenseCash(String input) {
		int result;
		try {
			if (this.device != null)
				result = this.device.dispenseCash(input);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int dispenseCashOutside(String input) {
		int result;
		try {
			if (this.device != null)
				result = this.device.dispenseCashOutside(input);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int dispenseChange(int amount) {
		int result;
		try {
			if (this.device != null)
				result = this.device.dispenseChange(amount);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int dispenseChangeOutside(int amount) {
		int result;
		try {
			if (this.device != null)
				result = this.device.dispenseChangeOutside(amount);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int endDeposit(int status) {
		int result;
		try {
			if (this.device != null)
				result = this.device.endDeposit(status);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int fixDeposit() {
		int result;
		try {
			if (this.device != null)
				result = this.device.fixDeposit();
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public boolean getCassetteWait() {
		try {
			// cassetteWaiting is a Boolean, so a null value throws on unboxing; the catch turns
			// that into false.
			return this.device != null ? this.device.cassetteWaiting : false;
		} catch (Exception e) {
			return false;
		}
	}

	public int getChangeSetting() {
		// Not wrapped in try, so an exception from the device reaches the caller; without a device
		// it returns the value last stored by setChangeSetting.
		return this.device != null ? this.device.getChangeSetting() : m_ChangeSetting;
	}

	public int getDepositAmount() {
		try {
			// These status getters read the device's public fields directly and fall back to 0, or
			// to an empty string for counts, when no device is held.
			return this.device != null ? this.device.depositAmount : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public String getDepositCounts() {
		try {
			return this.device != null ? this.device.depositCounts : "";
		} catch (Exception e) {
			return "";
		}
	}

	public int getDepositStatus() {
		try {
			return this.device != null ? this.device.depositStatus : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int getDeviceFunction() {
		// Without a device this is the value last given to setDeviceFunction, 0 by default.
		return this.device != null ? this.device.getDeviceFunction() : this.deviceFunction;
	}

	public int getDeviceStatus() {
		try {
			return this.device != null ? this.device.deviceStatus : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int getFullStatus() {
		try {
			return this.device != null ? this.device.fullStatus : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public String getLastError() {
		String result = this.lastError;
		// Read-and-clear: only connectLib sets lastError, and a second read returns an empty
		// string.
		this.lastError = "";
		return result;
	}

	public int getPowerState() {
		try {
			return this.device != null ? this.device.powerState : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public int memoryClear(int mode) {
		int result;
		try {
			if (this.device != null)
				result = this.device.memoryClear(mode);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int openDrawer(int drawerNumber) {
		int result;
		try {
			if (this.device != null)
				result = this.device.openDrawer(drawerNumber);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int pauseDeposit() {
		int result;
		try {
			if (this.device != null)
				result = this.device.pauseDeposit();
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int readCashCounts(String[] cashCounts, String[] denomination, boolean[] exponent) {
		int result;
			// All three arrays need at least one element; any single null or empty one is enough
			// for 1101.
			if (cashCounts != null && cashCounts.length != 0
					&& denomination != null && denomination.length != 0
					&& exponent != null && exponent.length != 0) {
				try {
					if (this.device != null)
						result = this.device.readCashCounts(cashCounts, denomination, exponent);
					else
						result = 1002;
				} catch(Exception e) {
					Log.e("CSJPOSLib", e.toString());
					result = 1104;
				}
			} else
				result = 1101;
		return result;
	}

	public int readDepositMode(int[] status) {
		int result;
		if (status != null && status.length != 0) {
			try {
				if (this.device != null)
					result = this.device.readDepositMode(status);
				else
					result = 1002;
			} catch(Exception e) {
				Log.e("CSJPOSLib", e.toString());
				result = 1104;
			}
		} else
			result = 1101;
		return result;
	}

	public int reset() {
		int result;
		try {
			if (this.device != null)
				result = this.device.reset();
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}

		return result;
	}

	public int restartDeposit() {
		int result;
		try {
			if (this.device != null)
				result = this.device.restartDeposit();
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int salesRegister(int amount) {
		int result;
		try {
			if (this.device != null)
				result = this.device.salesRegister(amount);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int sendCommand(byte[] commandData, byte[][] result) {
		int successresult;
		// Only the reply array is checked; commandData goes to the device as given, null included.
		if (result != null && result.length != 0) {
			try {
				if (this.device != null)
					successresult = this.device.sendCommand(commandData, result);
				else
					successresult = 1002;
			} catch(Exception e) {
				Log.e("CSJPOSLib", e.toString());
				successresult = 1104;
			}
		} else
			successresult = 1101;
		return successresult;
	}

	public int setChangeSetting(int amount) {
		// Model 1 only accepts amounts from 0 to 999999
		if (this.m_ModelCode == 1 && (amount < 0 || amount > 999999)) {
			return 1101;
		} else {
			// The value is stored even without a device, and the device's return code is ignored,
			// so 0 comes back once the range check passes; for 1000000 on model 1 the call returns
			// 1101 and nothing is stored.
			this.m_ChangeSetting = amount;
			if (this.device != null) {
				this.device.setChangeSetting(this.m_ChangeSetting);
			}

			return 0;
		}
	}

	public int setContext(Context context) {
		return context == null ? 1101 : 0;
	}

	/**
	 * volatile, so a listener set by setDataEventCallback is seen by whichever thread runs
	 * DataEventRelay; null disables both forwarding and logDE.
	 */
	volatile DataListenerCashChanger dataListener = null;

	public int setDataEventCallback(DataListenerCashChanger listener) {
		this.dataListener = listener;
		return 0;
	}

	public int setDepositMode(int status) {
		int result;
		try {
			if (this.device != null)
				result = this.device.setDepositMode(status);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	/**
	 * Passed to the constructor of each device connectLib builds, and returned by
	 * getDeviceFunction while disconnected.
	 */
	private int deviceFunction = 0;

	public int setDeviceFunction(int deviceType) {
		this.deviceFunction = deviceType;
		// The device's return code is dropped; this method always returns 0.
		if (this.device != null)
			this.device.setDeviceFunction(this.deviceFunction);
		return 0;
	}

	/**
	 * Same as dataListener, for StatusEventRelay; null also suppresses logSE.
	 */
	volatile StatusUpdateListener statusUpdateListener = null;

	public int setStatusUpdateEventCallback(StatusUpdateListener listener) {
		this.statusUpdateListener = listener;
		return 0;
	}

	public int sswSet(int code, int status, int value) {
		int result;
		try {
			if (this.device != null)
				result = this.device.sswSet(code, status, value);
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int supply() {
		int result;
		try {
			if (this.device != null)
				result = this.device.supply();
			else
				result = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			result = 1104;
		}
		return result;
	}

	public int supplyCounts(int cashType, String[] counts) {
		int result;
		// counts needs at least one element, else 1101 before the device check.
		if (counts != null && counts.length != 0) {
			try {
				if (this.device != null)
					result = this.device.supplyCounts(cashType, counts);
				else
					result = 1002;
			} catch(Exception e) {
				Log.e("CSJPOSLib", e.toString());
				result = 1104;
			}
		} else
			result = 1101;
		return result;
	}

	public int timeSet(String time) {
		int successresult;
		try {
			if (this.device != null)
				successresult = this.device.timeSet(time);
			else
				successresult = 1002;
		} catch(Exception e) {
			Log.e("CSJPOSLib", e.toString());
			successresult = 1104;
		}
		return successresult;
	}

	/**
	 * Written by setChangeSetting after its range check and returned by getChangeSetting when no
	 * device is held.
	 */
	public int m_ChangeSetting;
	/**
	 * 1 selects CashDepositDevice in connectLib and the 0 to 999999 check in setChangeSetting;
	 * every other value selects CashChangerDriver.
	 */
	public int m_ModelCode = 0;

}
