/*
 * Adds call tracing to CashChangerLegacy, the raw send/receive interface. Each wrapper checks the
 * logger's ready flag, logs the call with its scalar arguments, delegates to super, then logs the
 * result code and returns it unchanged. The connect overloads go to connectLib and log
 * getLastError() beside the result, disconnect maps to disconnectLib, and sendData logs its byte
 * payload. The logger is tagged "CSJPOSLibG" and is separate from CashChangerLogC's, and setLog
 * here offers no output-stream-mode variant.
 */
package com.norvazo.csjposlib.cashchanger;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.device.FileLogger;

public class CashChangerLogG extends CashChangerLegacy {
	/**
	 * Assigned only in the constructor. Its ready flag gates every log call, so an unconfigured
	 * instance just delegates.
	 */
	private FileLogger log = null;

	public CashChangerLogG() {
		log = new FileLogger("CSJPOSLibG");
	}

	public int connect(int interfaceType, UsbDevice usbDevice) {
		if (log.ready)
			log.logMethodCall("connect", interfaceType, "[UsbDevice]");
		int ret = super.connectLib(interfaceType, usbDevice);
		if (log.ready)
			log.logResultMessage("connect", ret, super.getLastError());
		return ret;
	}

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
	 * The status array is an output filled by super and is not logged; only the four input
	 * arguments and the return code are.
	 */
	@Override
	public int deviceCheckEx(int interfaceType, String address, int param1, int param2, int[] status) {
		if (log.ready)
			log.logMethodCall("deviceCheckEx", interfaceType, address, param1, param2);
		int ret = super.deviceCheckEx(interfaceType, address, param1, param2, status);
		if (log.ready)
			log.logResult("deviceCheckEx", ret);
		return ret;
	}

	public int disconnect() {
		if (log.ready)
			log.logMethodCall("disconnect");
		int ret = super.disconnectLib();
		if (log.ready)
			log.logResult("disconnect", ret);
		return ret;
	}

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
	 * Only the requested size and the return code are logged. The bytes placed in responseData are
	 * not logged, unlike sendData below, which logs its outgoing bytes.
	 */
	@Override
	public int receiveData(int size, byte[][] responseData) {
		if (log.ready)
			log.logMethodCall("receiveData", size);
		int ret = super.receiveData(size, responseData);
		if (log.ready)
			log.logResult("receiveData", ret);
		return ret;
	}

	@Override
	public int sendData(byte[] receiveData) {
		if (log.ready)
			log.logMethodCallBytes("sendData", receiveData);
		int ret = super.sendData(receiveData);
		if (log.ready)
			log.logResult("sendData", ret);
		return ret;
	}

	@Override
	public int setContext(Context context) {
		if (log.ready)
			log.logMethodCall("setContext", "[Context]");
		int ret = super.setContext(context);
		if (log.ready)
			log.logResult("setContext", ret);
		return ret;
	}

	public void setLog(int logLevel, String logDirectoryName, int logFileCount) {
		log.configure(logLevel, logDirectoryName, logFileCount);
	}
}
