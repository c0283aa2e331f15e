package com.norvazo.csjposlib.util;

/**
 * JPOS exception class
 */
public final class JposException extends Exception {

	/**
	 * Code carried by every constructor; the message strings only repeat it in text form.
	 */
	private int resultCode;

	/**
	 * JposException constructor
	 * 
	 * @param resultCode
	 *            result code caused by the exception
	 */
	public JposException(int resultCode) {
		this(resultCode, "JPOS Exception=" + Integer.toString(resultCode));
	}

	/**
	 * JposException constructor
	 * 
	 * @param resultCode
	 *            result code caused by the exception
	 * @param message
	 *            string representation of the error message
	 */
	private JposException(int resultCode, String message) {
		super(message);
		this.resultCode = resultCode;
	}

	/**
	 * JposException constructor
	 * 
	 * @param message
	 *            string representation of the error message
	 */
	public JposException(String message) {
		// The message must be a decimal integer; any other text makes parseInt throw
		// NumberFormatException before the exception is built.
		this(Integer.parseInt(message), "JPOS Exception=" + message);
	}

	/**
	 * 
	 * @return assigned JposException result code
	 */
	public final int getResultCode() {
		return resultCode;
	}

}
