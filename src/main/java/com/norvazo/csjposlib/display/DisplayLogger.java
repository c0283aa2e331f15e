/*
 * Wraps the display driver so each public operation is recorded to a FileLogger. The call and its
 * arguments are logged, the driver method runs, then its return code is logged and returned
 * unchanged. The logger is created in the constructor with a fixed name and configured through
 * either setLog overload. Every log call is guarded by logger.ready, so until the logger reports
 * ready the methods only forward to the driver. Several public names map onto driver methods with
 * a Lib suffix, and the overloads without arguments supply fixed defaults.
 */
package com.norvazo.csjposlib.display;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.device.FileLogger;

public class DisplayLogger extends DisplayDriver {

	/**
	 * Assigned once in the constructor and never replaced, so the null initializer is overwritten
	 * before any method can read it.
	 */
	private FileLogger logger = null;

	public DisplayLogger() {
		logger = new FileLogger("CSJPOSLibD");
	}

	/**
	 * Configures logging with a level, path and file size; nothing is logged through the wrappers
	 * until logger.ready is true.
	 */
	public void setLog(int logLevel, String path, int fileSize) {
		logger.configure(logLevel, path, fileSize);
	}

	/**
	 * Same inputs as the three-argument form plus a day count, routed to configureWithFileMode
	 * instead of configure.
	 */
	public void setLog(int logLevel, String path, int fileSize, int days) {
		logger.configureWithFileMode(logLevel, path, fileSize, days);
	}

	/**
	 * Each wrapper keeps one order: log the call before the driver runs, then log rc after it. A
	 * driver call that throws therefore leaves a call entry with no result entry.
	 */
	@Override
	public int blinkDisplay(int time) {
		if (logger.ready) logger.logMethodCall("blinkDisplay", time);
		int rc = super.blinkDisplay(time);
		if (logger.ready) logger.logResult("blinkDisplay", rc);
		return rc;
	}

	/**
	 * Defaults the clear type to 0, so this returns the same result as clearDisplay(0) but logs
	 * the call with no argument.
	 */
	public int clearDisplay() {
		if (logger.ready) logger.logMethodCall("clearDisplay");
		int rc = super.clearDisplayLib(0);
		if (logger.ready) logger.logResult("clearDisplay", rc);
		return rc;
	}

	public int clearDisplay(int type) {
		if (logger.ready) logger.logMethodCall("clearDisplay", type);
		int rc = super.clearDisplayLib(type);
		if (logger.ready) logger.logResult("clearDisplay", rc);
		return rc;
	}

	/**
	 * Only a placeholder is logged for the UsbDevice. The result entry also carries the driver's
	 * last error, so a failed connect is logged together with that error.
	 */
	public int connect(int interfaceType, UsbDevice device) {
		if (logger.ready) logger.logMethodCall("connect", interfaceType, "[UsbDevice]");
		int rc = super.connectLib(interfaceType, device);
		if (logger.ready) logger.logResultMessage("connect", rc, super.getLastError());
		return rc;
	}

	/**
	 * The connect overloads differ only in which connectLib variant they call; each logs exactly
	 * the arguments it received and then the result with the last error.
	 */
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

	@Override
	public int displayCheck() {
		if (logger.ready) logger.logMethodCall("displayCheck");
		int result = super.displayCheck();
		if (logger.ready) logger.logResult("displayCheck", result);
		return result;
	}

	@Override
	public int displayData(byte[] data) {
		if (logger.ready) logger.logMethodCall("displayData", data);
		int rc = super.displayData(data);
		if (logger.ready) logger.logResult("displayData", rc);
		return rc;
	}

	/**
	 * autoScroll defaults to false. The text goes through logMethodCallDetail with a "[See below]"
	 * marker, not the plain argument list that the other wrappers use.
	 */
	public int displayText(String argdata) {
		if (logger.ready) logger.logMethodCallDetail("displayText", argdata, "[See below]");
		int rc = super.displayTextLib(argdata, false);
		if (logger.ready) logger.logResult("displayText", rc);
		return rc;
	}

	public int displayText(String argdata, boolean autoScroll) {
		if (logger.ready) logger.logMethodCallDetail("displayText", argdata, "[See below]", autoScroll);
		int rc = super.displayTextLib(argdata, autoScroll);
		if (logger.ready) logger.logResult("displayText", rc);
		return rc;
	}

	/**
	 * The version getters write no call entry, only the result. The int code is turned into text
	 * first, for example 12 becomes "12", so it can go through logResultText like the name.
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

	@Override
	public int initializeDisplay() {
		if (logger.ready) logger.logMethodCall("initializeDisplay");
		int rc = super.initializeDisplay();
		if (logger.ready) logger.logResult("initializeDisplay", rc);
		return rc;
	}

	@Override
	public int moveCursor(int column, int row) {
		if (logger.ready) logger.logMethodCall("moveCursor ", column, row);
		int rc = super.moveCursor(column, row);
		if (logger.ready) logger.logResult("moveCursor", rc);
		return rc;
	}

	/**
	 * length[0] is read after the driver call, and that value is logged as the result instead of
	 * the returned bytes. A null or empty length array makes the logging line throw when the
	 * logger is ready.
	 */
	@Override
	public byte[] readData(int maxsize, int[] length) {
		if (logger.ready) logger.logMethodCall("readData", maxsize);
		byte[] rc = super.readData(maxsize, length);
		if (logger.ready) logger.logResult("readData", length[0]);
		return rc;
	}

	@Override
	public int setCodePage(int encoding) {
		if (logger.ready) logger.logMethodCall("setCodePage", encoding);
		int rc = super.setCodePage(encoding);
		if (logger.ready) logger.logResult("setCodePage", rc);
		return rc;
	}

	/**
	 * The Context is logged only as a placeholder, not by its contents.
	 */
	@Override
	public int setContext(Context context) {
		if (logger.ready) logger.logMethodCall("setContext", "[Context]");
		int rc = super.setContext(context);
		if (logger.ready) logger.logResult("setContext", rc);
		return rc;
	}

	@Override
	public int setCursorPosition(int column, int row) {
		if (logger.ready) logger.logMethodCall("setCursorPosition", column, row);
		int rc = super.setCursorPosition(column, row);
		if (logger.ready) logger.logResult("setCursorPosition", rc);
		return rc;
	}

	/**
	 * Defaults the cursor type to 1, unlike clearDisplay(), whose default is 0.
	 */
	public int setCursorType() {
		if (logger.ready) logger.logMethodCall("setCursorType");
		int rc = super.setCursorTypeLib(1);
		if (logger.ready) logger.logResult("setCursorType", rc);
		return rc;
	}

	public int setCursorType(int type) {
		if (logger.ready) logger.logMethodCall("setCursorType", type);
		int rc = super.setCursorTypeLib(type);
		if (logger.ready) logger.logResult("setCursorType", rc);
		return rc;
	}

	@Override
	public int setDisplayConfig(int config) {
		if (logger.ready) logger.logMethodCall("setDisplayConfig", config);
		int rc = super.setDisplayConfig(config);
		if (logger.ready) logger.logResult("setDisplayConfig", rc);
		return rc;
	}

	@Override
	public int setDisplayMode(int mode) {
		if (logger.ready) logger.logMethodCall("setDisplayMode", mode);
		int rc = super.setDisplayMode(mode);
		if (logger.ready) logger.logResult("setDisplayMode", rc);
		return rc;
	}

	@Override
	public int setEncoding(String encoding) {
		if (logger.ready) logger.logMethodCall("setEncoding", encoding);
		int rc = super.setEncoding(encoding);
		if (logger.ready) logger.logResult("setEncoding", rc);
		return rc;
	}

	@Override
	public int setInternationalCharacterset(int code) {
		if (logger.ready) logger.logMethodCall("setInternationalCharacterset", code);
		int rc = super.setInternationalCharacterset(code);
		if (logger.ready) logger.logResult("setInternationalCharacterset", rc);
		return rc;
	}

	/**
	 * The raw byte array is handed to logMethodCall as it is; its form in the log is left to
	 * FileLogger.
	 */
	@Override
	public int writeData(byte[] data) {
		if (logger.ready) logger.logMethodCall("writeData", data);
		int rc = super.writeData(data);
		if (logger.ready) logger.logResult("writeOutput", rc);
		return rc;
	}

}
