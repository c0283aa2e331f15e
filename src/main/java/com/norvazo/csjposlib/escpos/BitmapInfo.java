package com.norvazo.csjposlib.escpos;

/**
 * The fields of a BMP file header and info header (RasterImage2 writes one; image.RasterConverter
 * keeps the size and depth of the image it loads).
 */
public final class BitmapInfo {
	/**
	 * "BM" read as a little-endian 16-bit value: byte 0x42 'B' first, then 0x4D 'M'.
	 */
	public int type = 0x4D42; // "BM"
	public long fileSize = 0;
	public long dataOffset = 0;
	/**
	 * 40 is the size of the BMP info header. It follows the 14-byte file header, so pixel data
	 * without a palette starts at offset 54.
	 */
	public long headerSize = 40;
	public int width = 0;
	public int height = 0;
	public int planes = 1;
	public int bitDepth = 0;
	public long imageSize = 0;
	public long xPixelsPerMeter = 0;
	public long yPixelsPerMeter = 0;
	public long colorsUsed = 0;
	public long colorsImportant = 0;
}
