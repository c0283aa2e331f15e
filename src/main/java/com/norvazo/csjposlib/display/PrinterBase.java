/*
 * Subclasses PrinterLib and forwards each call to its Lib counterpart, adding optional file
 * logging through one FileLogger. The connect overloads log the call with its arguments before
 * connecting, then log the result with super.getLastError(). disconnect logs the call and a bare
 * result. The bitmap, NV bitmap, check and drawer methods log only their result through logged.
 * Every log write is skipped while logger.ready is false.
 */
package com.norvazo.csjposlib.display;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.device.FileLogger;

/**
 * The layer between sdk.ESCPOSPrinter and PrinterLib, as PrinterLogger is for the scanner and
 * DisplayLogger for the display: it gives PrinterLib's connectLib, disconnectLib, printBitmapLib,
 * setNVBitmapLib, printerCheckExLib and openDrawerExLib the names ESCPOSPrinter calls, and logs
 * those calls once setLog has made the logger ready. (The printer contract that PrinterLib holds
 * is Printer.)
 */
public class PrinterBase extends PrinterLib {

	/**
	 * Created in the constructor and never replaced; setLog changes only its configuration.
	 */
	private FileLogger logger = null;

	public PrinterBase() {
		// P for the printer, beside the scanner's "CSJPOSLibS" and the display's "CSJPOSLibD".
		logger = new FileLogger("CSJPOSLibP");
	}

	/**
	 * Passes level, path and file size straight to the logger.
	 */
	public void setLog(int logLevel, String path, int fileSize) {
		logger.configure(logLevel, path, fileSize);
	}

	/**
	 * Uses configureWithFileMode with an extra days value; what the settings do is decided inside
	 * FileLogger.
	 */
	public void setLog(int logLevel, String path, int fileSize, int days) {
		logger.configureWithFileMode(logLevel, path, fileSize, days);
	}

	public int connect(int interfaceType, UsbDevice device) {
		// The UsbDevice is logged only as the placeholder text "[UsbDevice]", not its details.
		if (logger.ready) logger.logMethodCall("connect", interfaceType, "[UsbDevice]");
		int rc = super.connectLib(interfaceType, device);
		// super.getLastError() is read right after connectLib, so the log entry carries that
		// attempt's error text.
		if (logger.ready) logger.logResultMessage("connect", rc, super.getLastError());
		return rc;
	}

	public int connect(int interfaceType, String target) {
		if (logger.ready) logger.logMethodCall("connect", interfaceType, target);
		int rc = super.connectLib(interfaceType, target);
		if (logger.ready) logger.logResultMessage("connect", rc, super.getLastError());
		return rc;
	}

	public int connect(int interfaceType, String target, int port) {
		if (logger.ready) logger.logMethodCall("connect", interfaceType, target, port);
		int rc = super.connectLib(interfaceType, target, port);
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
		// logResult rather than logResultMessage, so no error text is written for disconnect.
		if (logger.ready) logger.logResult("disconnect", rc);
		return rc;
	}

	/**
	 * Exposes the inherited getMapMode under this spelling and returns it unchanged.
	 */
	public int getMapmode() {
		return getMapMode();
	}

	public int printBitmap(Bitmap bitmap, int mode) {
		// The Lib call in the argument runs before logged, so printing happens whether or not
		// logging is ready, and only the result is logged. The other printBitmap overloads have
		// the same shape, with path or byte data and optional align and width.
		return logged("printBitmap", super.printBitmapLib(bitmap, mode));
	}

	public int printBitmap(Bitmap bitmap, int align, int mode) {
		return logged("printBitmap", super.printBitmapLib(bitmap, align, mode));
	}

	public int printBitmap(Bitmap bitmap, int align, int mode, int width) {
		return logged("printBitmap", super.printBitmapLib(bitmap, align, mode, width));
	}

	public int printBitmap(String path, int mode) {
		return logged("printBitmap", super.printBitmapLib(path, mode));
	}

	public int printBitmap(String path, int align, int mode) {
		return logged("printBitmap", super.printBitmapLib(path, align, mode));
	}

	public int printBitmap(String path, int align, int mode, int width) {
		return logged("printBitmap", super.printBitmapLib(path, align, mode, width));
	}

	public int printBitmap(byte[] data, int mode) {
		return logged("printBitmap", super.printBitmapLib(data, mode));
	}

	public int printBitmap(byte[] data, int align, int mode) {
		return logged("printBitmap", super.printBitmapLib(data, align, mode));
	}

	public int printBitmap(byte[] data, int align, int mode, int width) {
		return logged("printBitmap", super.printBitmapLib(data, align, mode, width));
	}

	/**
	 * setNVBitmap follows the same result-only logging as printBitmap.
	 */
	public int setNVBitmap(int key, String path, int align) {
		return logged("setNVBitmap", super.setNVBitmapLib(key, path, align));
	}

	public int setNVBitmap(int key, String path, int align, int width) {
		return logged("setNVBitmap", super.setNVBitmapLib(key, path, align, width));
	}

	public int printerCheckEx(int[] status, int connectType, UsbDevice device) {
		// status is passed through to printerCheckExLib; only the returned code goes to the log,
		// not the status values.
		return logged("printerCheckEx", super.printerCheckExLib(status, connectType, device));
	}

	public int printerCheckEx(int[] status, int connectType, String address) {
		return logged("printerCheckEx", super.printerCheckExLib(status, connectType, address));
	}

	public int printerCheckEx(int[] status, int connectType, String address, int port) {
		return logged("printerCheckEx", super.printerCheckExLib(status, connectType, address, port));
	}

	public int printerCheckEx(int[] status, int connectType, String address, int port, int timeout) {
		return logged("printerCheckEx", super.printerCheckExLib(status, connectType, address, port, timeout));
	}

	// ESCPOSPrinter puts the port type first; PrinterLib takes it after drawer and pulse.
	public int openDrawerEx(int connectType, int drawerNo, int pulseTime, UsbDevice device) {
		return logged("openDrawerEx", super.openDrawerExLib(drawerNo, pulseTime, connectType, device));
	}

	public int openDrawerEx(int connectType, int drawerNo, int pulseTime, String address) {
		return logged("openDrawerEx", super.openDrawerExLib(drawerNo, pulseTime, connectType, address));
	}

	public int openDrawerEx(int connectType, int drawerNo, int pulseTime, String address, int port) {
		return logged("openDrawerEx", super.openDrawerExLib(drawerNo, pulseTime, connectType, address, port));
	}

	public int openDrawerEx(int connectType, int drawerNo, int pulseTime, String address, int port, int timeout) {
		return logged("openDrawerEx", super.openDrawerExLib(drawerNo, pulseTime, connectType, address, port, timeout));
	}

	/**
	 * Returns rc unchanged, so each wrapper can log and return its result in one expression.
	 */
	private int logged(String method, int rc) {
		if (logger.ready) logger.logResult(method, rc);
		return rc;
	}
}
