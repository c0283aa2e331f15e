package com.norvazo.csjposlib.port.exception;

/**
 * The SDK's error for a failed port or printer operation: an error code (106 open failure, 108
 * offline, 109 no file, 111 failure, 112 timeout, 114 with a status detail, 1101 bad argument,
 * 7001 bad value, ...) and a detail code (e.g. 60001 no supported model, 60002 no answer,
 * 60003 status error, 62001..62003 SNMP link states, 201 cover open, 203 paper empty).
 * The SDK's files import it from many packages; this is the one definition. It is unchecked:
 * PrinterLib catches it around calls that declare nothing, and CitizenPrinter rethrows it from
 * methods that declare nothing.
 */
public class PortOpenException extends RuntimeException {

	private final int errorCode;

	private final int detailCode;

	public PortOpenException(int errorCode) {
		this(errorCode, 0, null);
	}

	public PortOpenException(int errorCode, int detailCode) {
		this(errorCode, detailCode, null);
	}

	public PortOpenException(int errorCode, String message) {
		this(errorCode, 0, message);
	}

	/**
	 * reserved is ignored. This behaves exactly like the (int, String) constructor.
	 */
	public PortOpenException(int errorCode, String message, byte reserved) {
		this(errorCode, 0, message);
	}

	private PortOpenException(int errorCode, int detailCode, String message) {
		// Without a message, the text is built from the codes, e.g. "Error 112" or "Error
		// 114,201". A detail code of 0 is left out.
		super(message != null ? message : "Error " + errorCode + (detailCode != 0 ? "," + detailCode : ""));
		this.errorCode = errorCode;
		this.detailCode = detailCode;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final int getDetailCode() {
		return detailCode;
	}

	/** The same value as getDetailCode, under the name the scanner and display drivers use. */
	public final int getSubCode() {
		return detailCode;
	}
}
