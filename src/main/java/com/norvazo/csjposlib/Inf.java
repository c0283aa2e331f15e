package com.norvazo.csjposlib;

/**
 * INIT: bytes PrinterConnector.detectModel sends before its first status request when there are
 * any: null, so nothing is sent.
 */
public final class Inf {

	/**
	 * Public and not final, so any code can replace it for the whole process.
	 */
	public static byte[] INIT = null;
}
