package com.norvazo.csjposlib.util;

/**
 * The prefix written before each 4-byte frame header ({0, len, 'D', '0'} data, {0, 0, 'G', 'U'}
 * status, {0, 1, 'S', 'P', '1'} start) when a port carries framed traffic: empty, no prefix is
 * sent. All four names hold the same bytes.
 */
public final class ProtocolConstants {

	/**
	 * Zero length, so only the 4-byte frame header is written; the other three names share this
	 * array.
	 */
	public static final byte[] initBytes = new byte[0];

	public static final byte[] PACKET_HEADER = initBytes;

	public static final byte[] FRAME_PREFIX = initBytes;

	public static final byte[] extendedHeader = initBytes;
}
