/*
 * Wraps the printer driver so connection, version, context and callback-registration calls are
 * written to a FileLogger around the driver call, with the driver's return value passed back
 * unchanged. It also overrides the logDE and logSE hooks so that data and status events become log
 * entries. Every log call is guarded by logger.ready. The logger is created with a fixed name in
 * the constructor and configured through either setLog overload.
 */
package com.norvazo.csjposlib.display;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.device.FileLogger;
import com.norvazo.sdk.DataListener;
import com.norvazo.sdk.StatusUpdateListener;

public class PrinterLogger extends PrinterDriver {

	/**
	 * Assigned once in the constructor, under a different name from the one DisplayLogger's logger
	 * uses.
	 */
	private FileLogger logger = null;

	public PrinterLogger() {
		logger = new FileLogger("CSJPOSLibS");
	}

	public void setLog(int logLevel, String path, int fileSize) {
		logger.configure(logLevel, path, fileSize);
	}

	/**
	 * Adds a day count and uses configureWithFileMode; otherwise it matches the three-argument
	 * form.
	 */
	public void setLog(int logLevel, String path, int fileSize, int days) {
		logger.configureWithFileMode(logLevel, path, fileSize, days);
	}

	/**
	 * The UsbDevice is logged as a placeholder, and the result is logged together with the
	 * driver's last error.
	 */
	public int connect(int interfaceType, UsbDevice device) {
		if (logger.ready) logger.logMethodCall("connect", interfaceType, "[UsbDevice]");
		int rc = super.connectLib(interfaceType, device);
		if (logger.ready) logger.logResultMessage("connect", rc, super.getLastError());
		return rc;
	}

	public int connect(int interfaceType, String target) {
		if (logger.ready) logger.logMethodCall("connect", interfaceType, target);
		int rc = super.connectLib(interfaceType, target);
		if (logger.ready) logger.logResultMessage("connect", rc, super.getLastError());
		return rc;
	}

	public int connect(int interfaceType, String target, int timeout) {
		if (logger.ready) logger.logMethodCall("connect", interfaceType, target, timeout);
		int rc = super.connectLib(interfaceType, target, timeout);
		if (logger.ready) logger.logResultMessage("connect", rc, super.getLastError());
		return rc;
	}

	public int connect(int interfaceType, String target, int port, int timeout) {
		if (logger.ready) logger.logMethodCall("connect", interfaceType, target, port, timeout);
		int rc = super.connectLib(interfaceType, target, port, timeout);
		if (logger.ready) logger.logResultMessage("connect", rc, super.getLastError());
		return rc;
	}

	public int disconnect() {
		if (logger.ready) logger.logMethodCall("disconnect");
		int rc = super.disconnectLib();
		if (logger.ready) logger.logResult("disconnect", rc);
		return rc;
	}

	/**
	 * Logs only the result, turning the code into text so both version getters write through
	 * logResultText.
	 */
	@Override
	public int getVersionCode() {
		int rc = super.getVersionCode();
		if (logger.ready) logger.logResultText("getVersionCode", Integer.toString(rc));
		return rc;
	}

	@Override
	public String getVersionName() {
		String rc = super.getVersionName();
		if (logger.ready) logger.logResultText("getVersionName", rc);
		return rc;
	}
	
	/**
	 * Replaces the driver hook without calling super; its only effect is a logEventBytes entry
	 * holding the event bytes, and nothing happens when the logger is not ready.
	 */
	@Override
	public void logDE(byte[] data) {
		if (logger.ready) logger.logEventBytes("DataEvent", data);
	}

	/**
	 * Records the status value as a StatusUpdateEvent entry; like logDE it does not call super.
	 */
	@Override
	public void logSE(int status) {
		if (logger.ready) logger.logEvent("StatusUpdateEvent", status);
	}

	@Override
	public int setContext(Context context) {
		if (logger.ready) logger.logMethodCall("setContext", "[Context]");
		int rc = super.setContext(context);
		if (logger.ready) logger.logResult("setContext", rc);
		return rc;
	}

	/**
	 * The listener is logged only as a placeholder. The two-argument overload below also logs the
	 * byte array passed with it.
	 */
	@Override
	public int setDataEventCallback(DataListener listener) {
		if (logger.ready) logger.logMethodCall("setDataEventCallback", "[DataListener]");
		int rc = super.setDataEventCallback(listener);
		if (logger.ready) logger.logResult("setDataEventCallback", rc);
		return rc;
	}

	@Override
	public int setDataEventCallback(DataListener listener, byte[] data) {
		if (logger.ready) logger.logMethodCall("setDataEventCallback", "[DataListener]", data);
		int rc = super.setDataEventCallback(listener, data);
		if (logger.ready) logger.logResult("setDataEventCallback", rc);
		return rc;
	}

	/**
	 * The status listener, like the data listener, appears in the log only as a placeholder.
	 */
	@Override
	public int setStatusUpdateEventCallback(StatusUpdateListener listener) {
		if (logger.ready) logger.logMethodCall("setStatusUpdateEventCallback", "[StatusListener]");
		int rc = super.setStatusUpdateEventCallback(listener);
		if (logger.ready) logger.logResult("setStatusUpdateEventCallback", rc);
		return rc;
	}

}
