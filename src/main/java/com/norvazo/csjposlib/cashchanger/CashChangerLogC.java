/*
 * Adds call tracing to the cash changer API of CashChangerModel. Each operation here checks the
 * logger's ready flag and writes a call entry with its scalar arguments. It then delegates to the
 * superclass, logs the returned code and passes that code back unchanged. Property getters read
 * the value first and log it afterward, while the two property setters log the written value
 * together with the result code. The base class's logDE and logSE hooks are overridden so that
 * device events go to the same log. One FileLogger per instance holds all logging state; setLog
 * forwards configuration to it, and whenever its ready flag is false the wrappers only delegate.
 */
package com.norvazo.csjposlib.cashchanger;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.device.FileLogger;
import com.norvazo.sdk.DataListenerCashChanger;
import com.norvazo.sdk.StatusUpdateListener;

public class CashChangerLogC extends CashChangerModel {
	/**
	 * Logger tagged "CSJPOSLibC", assigned only in the constructor. Its ready field is read before
	 * every log call, so an unconfigured logger is skipped rather than written to.
	 */
	private FileLogger log = null;

	public CashChangerLogC() {
		log = new FileLogger("CSJPOSLibC");
	}

	/**
	 * This before/after pattern repeats through the file: the call entry is written before super
	 * runs, so if super throws, the call appears in the log with no result line after it.
	 */
	@Override
	public int beginCashReturn() {
		if (log.ready)
			log.logMethodCall("beginCashReturn");
		int ret = super.beginCashReturn();
		if (log.ready)
			log.logResult("beginCashReturn", ret);
		return ret;
	}

	@Override
	public int beginDeposit() {
		if (log.ready)
			log.logMethodCall("beginDeposit");
		int ret = super.beginDeposit();
		if (log.ready)
			log.logResult("beginDeposit", ret);
		return ret;
	}

	@Override
	public int beginDepositOutside() {
		if (log.ready)
			log.logMethodCall("beginDepositOutside");
		int ret = super.beginDepositOutside();
		if (log.ready)
			log.logResult("beginDepositOutside", ret);
		return ret;
	}

	@Override
	public int changeMode(int mode) {
		if (log.ready)
			log.logMethodCall("changeMode", mode);
		int ret = super.changeMode(mode);
		if (log.ready)
			log.logResult("changeMode", ret);
		return ret;
	}

	@Override
	public int childLock(int lock) {
		if (log.ready)
			log.logMethodCall("childLock", lock);
		int ret = super.childLock(lock);
		if (log.ready)
			log.logResult("childLock", ret);
		return ret;
	}

	/**
	 * Only btnID and timeISO28220 go into the call entry. responseData is an output array passed
	 * through to super, and its contents are not written to the log.
	 */
	@Override
	public int close(int btnID, int timeISO28220, byte[][] responseData) {
		if (log.ready)
			log.logMethodCall("close", btnID, timeISO28220);
		int ret = super.close(btnID, timeISO28220, responseData);
		if (log.ready)
			log.logResult("close", ret);
		return ret;
	}

	@Override
	public int closeDataRead(int btnID, byte[][] responseData) {
		if (log.ready)
			log.logMethodCall("closeDataRead", btnID);
		int ret = super.closeDataRead(btnID, responseData);
		if (log.ready)
			log.logResult("closeDataRead", ret);
		return ret;
	}

	@Override
	public int collect(int multiplier, int unitCode) {
		if (log.ready)
			log.logMethodCall("collect", multiplier, unitCode);
		int ret = super.collect(multiplier, unitCode);
		if (log.ready)
			log.logResult("collect", ret);
		return ret;
	}

	@Override
	public int collectCount(String tray) {
		if (log.ready)
			log.logMethodCall("collectCount", tray);
		int ret = super.collectCount(tray);
		if (log.ready)
			log.logResult("collectCount", ret);
		return ret;
	}

	/**
	 * Delegates to connectLib rather than a same-named super method. The result entry also carries
	 * super.getLastError(), read right after the attempt so that the last-error value sits beside
	 * the returned code. The UsbDevice itself is logged as the fixed placeholder "[UsbDevice]".
	 */
	public int connect(int interfaceType, UsbDevice usbDevice) {
		if (log.ready)
			log.logMethodCall("connect", interfaceType, "[UsbDevice]");
		int ret = super.connectLib(interfaceType, usbDevice);
		if (log.ready)
			log.logResultMessage("connect", ret, super.getLastError());
		return ret;
	}

	/**
	 * Same as the USB overload, except that the address string itself is logged. The overloads
	 * below append their extra integer parameters to the call entry in the order they are passed.
	 */
	public int connect(int interfaceType, String address) {
		if (log.ready)
			log.logMethodCall("connect", interfaceType, address);
		int ret = super.connectLib(interfaceType, address);
		if (log.ready)
			log.logResultMessage("connect", ret, super.getLastError());
		return ret;
	}

	public int connect(int interfaceType, String address, int param1) {
		if (log.ready)
			log.logMethodCall("connect", interfaceType, address, param1);
		int ret = super.connectLib(interfaceType, address, param1);
		if (log.ready)
			log.logResultMessage("connect", ret, super.getLastError());
		return ret;
	}

	public int connect(int interfaceType, String address, int param1, int param2) {
		if (log.ready)
			log.logMethodCall("connect", interfaceType, address, param1, param2);
		int ret = super.connectLib(interfaceType, address, param1, param2);
		if (log.ready)
			log.logResultMessage("connect", ret, super.getLastError());
		return ret;
	}

	public int connect(int interfaceType, String address, int param1, int param2, int param3) {
		if (log.ready)
			log.logMethodCall("connect", interfaceType, address, param1, param2, param3);
		int ret = super.connectLib(interfaceType, address, param1, param2, param3);
		if (log.ready)
			log.logResultMessage("connect", ret, super.getLastError());
		return ret;
	}

	/**
	 * The amount array is handed to super as an output; its contents are not logged, only the
	 * returned code.
	 */
	@Override
	public int depositDataRead(String[] amount) {
		if (log.ready)
			log.logMethodCall("depositDataRead");
		int ret = super.depositDataRead(amount);
		if (log.ready)
			log.logResult("depositDataRead", ret);
		return ret;
	}

	/**
	 * Maps to disconnectLib. Unlike connect, the result entry carries only the code, with no
	 * last-error value.
	 */
	public int disconnect() {
		if (log.ready)
			log.logMethodCall("disconnect");
		int ret = super.disconnectLib();
		if (log.ready)
			log.logResult("disconnect", ret);
		return ret;
	}

	@Override
	public int dispenseCash(String amount) {
		if (log.ready)
			log.logMethodCall("dispenseCash", amount);
		int ret = super.dispenseCash(amount);
		if (log.ready)
			log.logResult("dispenseCash", ret);
		return ret;
	}

	@Override
	public int dispenseCashOutside(String amount) {
		if (log.ready)
			log.logMethodCall("dispenseCashOutside", amount);
		int ret = super.dispenseCashOutside(amount);
		if (log.ready)
			log.logResult("dispenseCashOutside", ret);
		return ret;
	}

	@Override
	public int dispenseChange(int amount) {
		if (log.ready)
			log.logMethodCall("dispenseChange", amount);
		int ret = super.dispenseChange(amount);
		if (log.ready)
			log.logResult("dispenseChange", ret);
		return ret;
	}

	@Override
	public int dispenseChangeOutside(int amount) {
		if (log.ready)
			log.logMethodCall("dispenseChangeOutside", amount);
		int ret = super.dispenseChangeOutside(amount);
		if (log.ready)
			log.logResult("dispenseChangeOutside", ret);
		return ret;
	}

	/**
	 * Convenience overload that ends the deposit with the constant named Repay (2). It calls
	 * super.endDeposit directly, not the logged endDeposit(int) below, so the log shows a single
	 * endDeposit call with no mode argument.
	 */
	public int endDeposit() {
		final int Repay = 2;
		if (log.ready)
			log.logMethodCall("endDeposit");
		int ret = super.endDeposit(Repay);
		if (log.ready)
			log.logResult("endDeposit", ret);
		return ret;
	}

	@Override
	public int endDeposit(int mode) {
		if (log.ready)
			log.logMethodCall("endDeposit", mode);
		int ret = super.endDeposit(mode);
		if (log.ready)
			log.logResult("endDeposit", ret);
		return ret;
	}

	@Override
	public int fixDeposit() {
		if (log.ready)
			log.logMethodCall("fixDeposit");
		int ret = super.fixDeposit();
		if (log.ready)
			log.logResult("fixDeposit", ret);
		return ret;
	}

	/**
	 * Getters log no call entry. The value is read from super first and then logged as text
	 * through Boolean.toString or Integer.toString, so the entry shows exactly what is returned.
	 */
	@Override
	public boolean getCassetteWait() {
		boolean cassetteWaitMode = super.getCassetteWait();
		if (log.ready)
			log.logPropertyGet("CassetteWait", Boolean.toString(cassetteWaitMode));
		return cassetteWaitMode;
	}

	@Override
	public int getChangeSetting() {
		int changeSetting = super.getChangeSetting();
		if (log.ready)
			log.logPropertyGet("ChangeSetting", Integer.toString(changeSetting));
		return changeSetting;
	}

	@Override
	public int getDepositAmount() {
		int amount = super.getDepositAmount();
		if (log.ready)
			log.logPropertyGet("DepositAmount", Integer.toString(amount));
		return amount;
	}

	@Override
	public String getDepositCounts() {
		String depositCounts = super.getDepositCounts();
		if (log.ready)
			log.logPropertyGet("DepositCounts", depositCounts);
		return depositCounts;
	}

	@Override
	public int getDepositStatus() {
		int depositStatus = super.getDepositStatus();
		if (log.ready)
			log.logPropertyGet("DepositStatus", Integer.toString(depositStatus));
		return depositStatus;
	}

	@Override
	public int getDeviceFunction() {
		int deviceFunctionMode = super.getDeviceFunction();
		if (log.ready)
			log.logPropertyGet("DeviceFunction", Integer.toString(deviceFunctionMode));
		return deviceFunctionMode;
	}

	@Override
	public int getDeviceStatus() {
		int deviceStatus = super.getDeviceStatus();
		if (log.ready)
			log.logPropertyGet("DeviceStatus", Integer.toString(deviceStatus));
		return deviceStatus;
	}

	@Override
	public int getFullStatus() {
		int status = super.getFullStatus();
		if (log.ready)
			log.logPropertyGet("FullStatus", Integer.toString(status));
		return status;
	}

	@Override
	public int getPowerState() {
		int powerState = super.getPowerState();
		if (log.ready)
			log.logPropertyGet("PowerState", Integer.toString(powerState));
		return powerState;
	}

	/**
	 * Logged with logResultText rather than logPropertyGet, so version queries appear as results
	 * and not as property reads.
	 */
	@Override
	public int getVersionCode() {
		int version = super.getVersionCode();
		if (log.ready)
			log.logResultText("getVersionCode", Integer.toString(version));
		return version;
	}

	@Override
	public String getVersionName() {
		String version = super.getVersionName();
		if (log.ready)
			log.logResultText("getVersionName", version);
		return version;
	}

	/**
	 * Hook overridden from the base class. It writes a DataEvent entry with the data count and the
	 * status string, and does nothing when the logger is not ready.
	 */
	@Override
	public void logDE(int dataCount, String status) {
		if (log.ready)
			log.logEventWithDetail("DataEvent", dataCount, status);
	}

	/**
	 * Counterpart for status updates; it logs only the integer status under StatusUpdateEvent.
	 */
	@Override
	public void logSE(int status) {
		if (log.ready)
			log.logEvent("StatusUpdateEvent", status);
	}

	@Override
	public int memoryClear(int value) {
		if (log.ready)
			log.logMethodCall("memoryClear", value);
		int ret = super.memoryClear(value);
		if (log.ready)
			log.logResult("memoryClear", ret);
		return ret;
	}

	@Override
	public int openDrawer(int drawer) {
		if (log.ready)
			log.logMethodCall("openDrawer", drawer);
		int ret = super.openDrawer(drawer);
		if (log.ready)
			log.logResult("openDrawer", ret);
		return ret;
	}

	@Override
	public int pauseDeposit() {
		if (log.ready)
			log.logMethodCall("pauseDeposit");
		int ret = super.pauseDeposit();
		if (log.ready)
			log.logResult("pauseDeposit", ret);
		return ret;
	}

	/**
	 * After super fills the arrays, element 0 of each of the three is read for the result entry.
	 * So when logging is ready, each array must be non-null and hold at least one element, or
	 * building the log line throws after the device call has already finished.
	 */
	@Override
	public int readCashCounts(String[] cashCounts, String[] cashBoxInfo, boolean[] existsCashCounts) {
		if (log.ready)
			log.logMethodCall("readCashCounts");
		int ret = super.readCashCounts(cashCounts, cashBoxInfo, existsCashCounts);
		if (log.ready)
			log.logResultMessage("readCashCounts", ret, cashCounts[0] + ", " + cashBoxInfo[0] + ", "
					+ existsCashCounts[0]);
		return ret;
	}

	/**
	 * Two-array variant. A fresh one-element array is passed as cashBoxInfo and dropped afterward,
	 * so callers get only counts and existence flags, and cashBoxInfo is left out of the log
	 * entry. Element 0 of both caller arrays is read for the log when ready.
	 */
	public int readCashCounts(String[] cashCounts, boolean[] existsCashCounts) {
		if (log.ready)
			log.logMethodCall("readCashCounts");
		final int unitCount = 1;
		String[] unused = new String[unitCount];
		int ret = super.readCashCounts(cashCounts, unused, existsCashCounts);
		if (log.ready)
			log.logResultMessage("readCashCounts", ret, cashCounts[0] + ", " + existsCashCounts[0]);
		return ret;
	}

	@Override
	public int readDepositMode(int[] mode) {
		if (log.ready)
			log.logMethodCall("readDepositMode");
		int ret = super.readDepositMode(mode);
		if (log.ready)
			log.logResult("readDepositMode", ret);
		return ret;
	}

	@Override
	public int reset() {
		if (log.ready)
			log.logMethodCall("reset");
		int ret = super.reset();
		if (log.ready)
			log.logResult("reset", ret);
		return ret;
	}

	@Override
	public int restartDeposit() {
		if (log.ready)
			log.logMethodCall("restartDeposit");
		int ret = super.restartDeposit();
		if (log.ready)
			log.logResult("restartDeposit", ret);
		return ret;
	}

	@Override
	public int salesRegister(int amount) {
		if (log.ready)
			log.logMethodCall("salesRegister", amount);
		int ret = super.salesRegister(amount);
		if (log.ready)
			log.logResult("salesRegister", ret);
		return ret;
	}

	/**
	 * Byte-specific logging methods record sendData before the call and responseData after super
	 * has filled it, instead of the scalar argument form used elsewhere.
	 */
	@Override
	public int sendCommand(byte[] sendData, byte[][] responseData) {
		if (log.ready)
			log.logMethodCallBytes("sendCommand", sendData);
		int ret = super.sendCommand(sendData, responseData);
		if (log.ready)
			log.logResultBytes("sendCommand", ret, responseData);
		return ret;
	}

	/**
	 * Setters call super first, then log the requested value and the result code as one
	 * property-set entry. The logged value is the argument, not a re-read of the property, so it
	 * appears even when the set fails.
	 */
	@Override
	public int setChangeSetting(int value) {
		int setResult = super.setChangeSetting(value);
		if (log.ready)
			log.logPropertySet("ChangeSetting", Integer.toString(value), setResult);
		return setResult;
	}

	/**
	 * Object arguments such as the Context and the listener callbacks below are logged as fixed
	 * placeholder strings rather than their contents.
	 */
	@Override
	public int setContext(Context context) {
		if (log.ready)
			log.logMethodCall("setContext", "[Context]");
		int ret = super.setContext(context);
		if (log.ready)
			log.logResult("setContext", ret);
		return ret;
	}

	@Override
	public int setDataEventCallback(DataListenerCashChanger eventListener) {
		if (log.ready)
			log.logMethodCall("setDataEventCallback", "[DataListener]");
		int ret = super.setDataEventCallback(eventListener);
		if (log.ready)
			log.logResult("setDataEventCallback", ret);
		return ret;
	}

	@Override
	public int setDepositMode(int mode) {
		if (log.ready)
			log.logMethodCall("setDepositMode", mode);
		int ret = super.setDepositMode(mode);
		if (log.ready)
			log.logResult("setDepositMode", ret);
		return ret;
	}

	@Override
	public int setDeviceFunction(int value) {
		int setResult = super.setDeviceFunction(value);
		if (log.ready)
			log.logPropertySet("DeviceFunction", Integer.toString(value), setResult);
		return setResult;
	}

	/**
	 * Not gated by the ready flag, because it is the path that configures the logger. The
	 * three-argument form calls configure, and the four-argument form below adds outputStreamMode
	 * through configureWithFileMode.
	 */
	public void setLog(int logLevel, String logDirectoryName, int logFileCount) {
		log.configure(logLevel, logDirectoryName, logFileCount);
	}

	public void setLog(int logLevel, String logDirectoryName, int logFileCount, int outputStreamMode) {
		log.configureWithFileMode(logLevel, logDirectoryName, logFileCount, outputStreamMode);
	}

	@Override
	public int setStatusUpdateEventCallback(StatusUpdateListener eventListener) {
		if (log.ready)
			log.logMethodCall("setStatusUpdateEventCallback", "[StatusListener]");
		int ret = super.setStatusUpdateEventCallback(eventListener);
		if (log.ready)
			log.logResult("setStatusUpdateEventCallback", ret);
		return ret;
	}

	@Override
	public int sswSet(int handleCassette, int floating, int coinDispenseMethod) {
		if (log.ready)
			log.logMethodCall("sswSet", handleCassette, floating, coinDispenseMethod);
		int ret = super.sswSet(handleCassette, floating, coinDispenseMethod);
		if (log.ready)
			log.logResult("sswSet", ret);
		return ret;
	}

	@Override
	public int supply() {
		if (log.ready)
			log.logMethodCall("supply");
		int ret = super.supply();
		if (log.ready)
			log.logResult("supply", ret);
		return ret;
	}

	/**
	 * Only mode is logged; counts is passed through to super without being written to the log.
	 */
	@Override
	public int supplyCounts(int mode, String[] counts) {
		if (log.ready)
			log.logMethodCall("supplyCounts", mode);
		int ret = super.supplyCounts(mode, counts);
		if (log.ready)
			log.logResult("supplyCounts", ret);
		return ret;
	}

	@Override
	public int timeSet(String str) {
		if (log.ready)
			log.logMethodCall("timeSet", str);
		int ret = super.timeSet(str);
		if (log.ready)
			log.logResult("timeSet", ret);
		return ret;
	}
}
