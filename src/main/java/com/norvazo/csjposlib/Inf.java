package com.norvazo.csjposlib;

/**
 * INIT: bytes PrinterConnector.detectModel sends before its first status request when there are
 * any. The tree does not hold them, so there are none (see README).
 */
public final class Inf {

	public static byte[] INIT = null;
}
