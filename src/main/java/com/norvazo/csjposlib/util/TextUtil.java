package com.norvazo.csjposlib.util;

import java.nio.charset.StandardCharsets;

/**
 * The printers' column count of one character given in UTF-8 (code page 65001).
 */
public final class TextUtil {

	/** 2 for a wide (East Asian wide or fullwidth) character, else 1. */
	public static int utf8Width(byte[] bytes) {
		String text = new String(bytes, StandardCharsets.UTF_8);
		// No bytes decode to an empty string; that still counts as one column.
		if (text.isEmpty()) {
			return 1;
		}
		// Only the first code point counts; e.g. bytes E4 B8 80 decode to U+4E00, inside 0x2E80 to
		// 0xA4CF, so width 2.
		int c = text.codePointAt(0);
		boolean wide = (c >= 0x1100 && c <= 0x115F) || (c >= 0x2E80 && c <= 0xA4CF && c != 0x303F)
				|| (c >= 0xAC00 && c <= 0xD7A3) || (c >= 0xF900 && c <= 0xFAFF) || (c >= 0xFE30 && c <= 0xFE4F)
				|| (c >= 0xFF00 && c <= 0xFF60) || (c >= 0xFFE0 && c <= 0xFFE6) || c >= 0x20000;
		return wide ? 2 : 1;
	}
}
