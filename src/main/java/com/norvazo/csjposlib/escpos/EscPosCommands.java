package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.port.exception.PortOpenException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method builds a fresh command array, so callers may change the returned bytes without
 * affecting later calls.
 */
public final class EscPosCommands implements CommandProvider {

	@Override
	public final byte[] lineSpacing(int duration) {

		byte[] cmdMelody = { 27, 51, (byte) duration };
		return cmdMelody;
	}

	@Override
	public final byte[] kanjiCode(int numSym) {
		byte[] cmdDblWide = { 28, 67, (byte) numSym };
		return cmdDblWide;
	}

	@Override
	public final byte[] rightSpacing(int value) throws PortOpenException {
		// Values above 255 are rejected here because the cast to byte would wrap them.
		checkRange(value, 255, "Right Spacing");
		byte[] cmdRightSpace = { 27, 32, (byte) value };
		return cmdRightSpace;
	}

	@Override
	public final byte[] leftMargin(int line) {
		// Little-endian two-byte argument, for example 300 gives 44 then 1.
		byte[] cmdLeftMargin = { 29, 76, (byte) (line % 256),
				(byte) (line / 256) };
		return cmdLeftMargin;
	}

	@Override
	public final byte[] doubleStrikeOn() {
		byte[] cmdUnderlineON = { 27, 71, (byte) 1 };
		return cmdUnderlineON;
	}

	@Override
	public final byte[] doubleStrikeOff() {
		byte[] cmdUnderlineOFF = { 27, 71, (byte) 0 };
		return cmdUnderlineOFF;
	}

	@Override
	public final byte[] underlineOff() throws PortOpenException {
		return underline(0);
	}

	@Override
	public final byte[] italicOn() {
		byte[] cmdSymbolON = { 29, 40, 78, 2, 0, 48, 50 };
		return cmdSymbolON;
	}

	@Override
	public final byte[] italicOff() {
		byte[] cmdSymbolOFF = { 29, 40, 78, 2, 0, 48, 49 };
		return cmdSymbolOFF;
	}

	@Override
	public final byte[] reverseOn() {
		byte[] cmdReverseON = { 29, 66, 1 };
		// B/W inversing printing. 0:OFF 1:ON
		return cmdReverseON;
	}

	@Override
	public final byte[] reverseOff() {
		byte[] cmdReverseOFF = { 29, 66, 0 };
		return cmdReverseOFF;
	}

	@Override
	public final byte[] alignLeft() {
		byte[] cmdAlignLeft = alignCommand(0);
		return cmdAlignLeft;
	}

	@Override
	public final byte[] alignRight() {
		byte[] cmdAlignRight = alignCommand(2);
		return cmdAlignRight;
	}

	@Override
	public final byte[] alignCenter() {
		byte[] cmdAlignCenter = alignCommand(1);
		return cmdAlignCenter;
	}

	@Override
	public final byte[] alignJustify() {
		byte[] cmdKanjiON = { 28, 38 };
		return cmdKanjiON;
	}

	@Override
	public final byte[] upsideDownOn() {
		byte[] cmdEmphasizeON = { 27, 123, 1 };
		return cmdEmphasizeON;
	}

	@Override
	public final byte[] upsideDownOff() {
		byte[] cmdEmphasizeOFF = { 27, 123, 0 };
		return cmdEmphasizeOFF;
	}

	@Override
	public final byte[] smoothingOn() {

		byte[] cmdTable = { 16, 20, 8, 1, 3, 20, 1, 6, 2, 8 };
		return cmdTable;
	}

	@Override
	public final byte[] enableStatusBack() {
		byte[] cmdTableEnd = { 29, 97, 15 };
		return cmdTableEnd;
	}

	@Override
	public final byte[] printBuffer() {
		byte[] cmdSymbolW2 = feedDots(0);
		return cmdSymbolW2;
	}

	@Override
	public final byte[] rasterImage(byte[] bitmap, int width, int height)
			throws PortOpenException {
		byte[] cmdPrintBitmap;
		// Larger images throw before any bytes are built.
		if (width > 8184 || height > 2303) {
			throw new PortOpenException(206, "Bitmap size is too big.", (byte) 0);
		}

		byte[] byteTemp2 = new byte[8];

		// Each line is padded to a 32-bit boundary, for example width 100 gives (131/32)*4 = 16
		// bytes, so xL is 16 and xH is 0.
		int xL = ((width + 31) / 32 * 4) % 256; // x-axis, bitmap data
												// quantity
		int xH = ((width + 31) / 32 * 4) / 256; // x-axis, bitmap data quantity
		int yL = height % 256; // y-axis, pixel quantity
		int yH = height / 256; // y-axis, pixel quantity

		byteTemp2[0] = 0x1D;
		byteTemp2[1] = 0x76;
		byteTemp2[2] = 0x30;
		byteTemp2[3] = 0;
		byteTemp2[4] = (byte) xL;
		byteTemp2[5] = (byte) xH;
		byteTemp2[6] = (byte) yL;
		byteTemp2[7] = (byte) yH;

		// The bitmap is appended as given; its length is not checked against the header's width
		// and height.
		cmdPrintBitmap = new byte[byteTemp2.length + bitmap.length];

		int i = 0;
		for (int j = 0; j < byteTemp2.length; j++) {
			cmdPrintBitmap[i] = byteTemp2[j];
			i++;
		}

		for (int j = 0; j < bitmap.length; j++) {
			cmdPrintBitmap[i] = bitmap[j];
			i++;
		}

		return cmdPrintBitmap;
	}

	@Override
	public final byte[] characterSize(int horzSize, int horzVsize) {
		byte[] cmdSetSize = { 29, 33, 0 }; // Character Zoom
		if (horzSize == 2) { // double width
			cmdSetSize[2] += 0x10;
		}
		if (horzVsize == 2) { // double height
			cmdSetSize[2] += 0x01;
		}
		// new String and getBytes use the platform charset, so the zoom byte comes through
		// unchanged only where that charset maps it one to one.
		return new String(cmdSetSize).getBytes();
	}

	@Override
	public final byte[] bitImage(byte[] data, int x, int y) throws PortOpenException {

		// Each block adds a 5-byte header and a 3-byte feed to its data, which gives the 8 extra
		// bytes per row.
		List rows = splitRasterRows(data, x, y);
		int rowSize = 0;
		for (int idx = 0; idx < rows.size(); idx++) {
			rowSize += ((byte[]) rows.get(idx)).length + 8;
		}

		byte[] cmdPrintBitmap = new byte[rowSize];

		// add print data
		int i = 0;
		for (int idx = 0; idx < rows.size(); idx++) {

			byte[] rowData = (byte[]) rows.get(idx);

			// generate print command
			byte[] byteTemp2 = { 27, 42, 33, (byte) (rowData.length / 3 % 256),
					(byte) (rowData.length / 3 / 256) };
			byte[] byteNewline = { 27, 74, (byte) 0 };

			// begin
			for (int j = 0; j < byteTemp2.length; j++) {
				cmdPrintBitmap[i] = byteTemp2[j];
				i++;
			}

			// send data
			for (int j = 0; j < rowData.length; j++) {
				cmdPrintBitmap[i] = rowData[j];
				i++;
			}

			// send newline
			for (int j = 0; j < byteNewline.length; j++) {
				cmdPrintBitmap[i] = byteNewline[j];
				i++;
			}
		}

		return cmdPrintBitmap;
	}

	@Override
	public final byte[] characterScale(int horizontal, int vertical) throws PortOpenException {
		// not 0 based
		if (vertical > 0) {
			vertical--;
		}

		if (horizontal > 0) {
			horizontal--;
		}

		checkRange(horizontal, 7, "Horizontal Scale");
		checkRange(vertical, 7, "Vertical Scale");

		// After the range checks, for example horizontal 2 and vertical 3 become 1 and 2, giving
		// 0x12.
		Integer val = new Integer(horizontal << 4);
		byte vDirVal = val.byteValue();
		Integer val2 = new Integer(vertical);
		byte vWidVal = val2.byteValue();
		Integer val3 = new Integer(vDirVal | vWidVal);
		byte vAllVal = val3.byteValue();

		if (vAllVal < 0 || vAllVal > 255) {
			throw new PortOpenException(7001,
					"Invalid scale value assigned");
		}

		byte[] cmdSetScale = { 29, 33, vAllVal }; // Character Zoom

		String str = new String(cmdSetScale);
		return str.getBytes();
	}

	@Override
	public final byte[] motionUnits(int pin, int measured) {
		byte[] cmdDrawer = { 29, 80, (byte) pin, (byte) measured };
		return cmdDrawer;
	}

	@Override
	public final byte[] printLogo(int numericCode, int code) {
		// Only code 1 uses the 4-byte form; every other value uses the two-digit form.
		if (code == 1) {
			byte[] cmdBarcode = { 28, 112, (byte) numericCode, 0 };
			return cmdBarcode;
		}

		byte[] dataBuffer = null;
		try {
			// numericCode to string
			dataBuffer = String.format("%02d", numericCode).getBytes("US-ASCII");

		} catch (UnsupportedEncodingException e1) { // should not occur
		}

		byte temp = 6;
		byte[] cmdBarcode = { 29, 40, 76, temp, 0, 48, 69,
				dataBuffer[0], dataBuffer[1], 1, 1 };
		return cmdBarcode;
	}

	@Override
	public final byte[] cut(int cut) throws PortOpenException {
		String retval = new String();
		byte[] escape = { 29, 86 };

		// 0 is treated the same as 100, a full cut.
		if (cut == 0) {
			cut = 100;
		}

		if (cut > 0 && cut < 100) {
			// The mode is appended as an ASCII digit character, not as a raw byte value.
			retval = new String(escape) + "1";
		} else if (cut == 100) {
			retval = new String(escape) + "0";
		} else {
			throw new PortOpenException(7001,
					"Cut value specified is incorrect\nValid values 1% to 100%");
		}

		return retval.getBytes();
	}

	@Override
	public final byte[] feedCut(int cut) throws PortOpenException {
		int value = 0;
		if (cut == 0 || cut == 100) {
			value = 65;
		} else if (cut > 0 && cut < 100) {
			value = 66;
		} else {
			throw new PortOpenException(7001,
					"Cut value specified is incorrect\nValid values 1% to 100%");
		}
		byte[] cmdPartialCut = { 29, 86, (byte) value, 0 }; // GS V m 0
		return cmdPartialCut;
	}

	@Override
	public final byte[] feedLines(int ins) throws PortOpenException {
		checkRange(ins, 255, "Line feed value");
		byte[] cmdLineFeed = { 27, 100, (byte) ins };
		return cmdLineFeed;
	}

	@Override
	public final byte[] feedDots(int ins) {

		byte[] cmdVerticalFeed = { 27, 74, (byte) ins }; // Vertical Line Feed
															// [ESC J n]
		return cmdVerticalFeed;
	}

	@Override
	public final byte[] selectFont(int font) throws PortOpenException {
		// Both raw values 0 to 2 and their ASCII digit forms 48 to 50 pass, because the check is
		// taken modulo 48.
		checkRange(font % 48, 2, "Font type face values");
		// Any accepted font other than 0, including ASCII "0" (48), selects the second low value.
		int low = font == 0 ? 0x00 : 0x02;

		byte[] cmdFontType = { 27, 77, (byte) font, 28, 40, 65, 2, 0, 48,
				(byte) low };
		return cmdFontType;
	}

	@Override
	public final byte[] underline(int size) throws PortOpenException {
		checkRange(size % 48, 2, "Underline thickness");

		// size is appended as decimal text, so 1 is sent as the character "1", not as the byte 1.
		String cmdUnderlineSize = new String(new String(new byte[] { 27, 0x2D })
				+ size);
		String cmdUnderlineSize2 = new String(new String(
				new byte[] { 28, 0x2D }) + size);
		return (cmdUnderlineSize + cmdUnderlineSize2).getBytes();
	}

	@Override
	public final byte[] rotation(int size) {
		String str;

		byte[] escUpsideDown = { 27, 123 };
		byte[] escRotate = { 27, 86 };

		switch (size) {
		case 1:
			str = new String(escUpsideDown) + 0 + new String(escRotate) + 0;
			break;
		case 257:
			str = new String(escUpsideDown) + 0 + new String(escRotate) + 1;
			break;
		case 258:
			str = new String(escUpsideDown) + 1 + new String(escRotate) + 1;
			break;
		case 259:
			str = new String(escUpsideDown) + 1 + new String(escRotate) + 0;
			break;
		default:
			// Sizes other than the four listed return null, so callers must check the result.
			return null;
		}
		return str.getBytes();
	}

	/**
	 * Breaks down the binary data into rows of raster data. Each 24 consequent
	 * image lines are merged into a sequence of 3-byte column values
	 * representing monochrome pixels where bit 0 means there is no dot
	 * printed, and each bit with value 1 means a dot will be printed on paper.
	 * <p>
	 * Bits outside of the image are treated as 0s.
	 * 
	 * @param data
	 *            binary data representing raster data
	 * @param x
	 *            width of the data provided as <code>data</code>
	 * @param y
	 *            height of the data provided as <code>data</code>
	 * 
	 * @return list of byte arrays, one per block of 24 image lines
	 */
	private static List splitRasterRows(byte[] data, int x, int y)
			throws PortOpenException {
		// bytes per image line, rounded up to a 32-bit boundary
		int imWidth = ((x + 31) / 32) << 2;
		List rows = new ArrayList();
		// Row width is capped at 1023 columns; pixels beyond it are read but dropped by the index
		// check below.
		int rowSize = (x <= 1023 ? x : 1023) * 3;
		int bitVal = 0x80;
		try {
			// iterate through vertical axe splitting the image into blocks of
			// 24 bit rows
			for (int r = 0; r < y; r += 24) {
				byte row[] = new byte[rowSize];
				// iterate through horizontal axe reading image pixels
				for (int i = 0; i < x; i++) {
					if (i % 8 == 0) {
						bitVal = 0x80; // init bit value in row data for new
										// byte in stream
					}
					int ofs = r; // set offset to row to store pixels read for
									// this column of 24 pixel height
					// next three lines loading one pixel based on its bit in
					// data
					for (int j = 0; j < 3; j++) {
						int rd = 0;
						for (int k = 7; k >= 0; k--, ofs++) {
							// load bit value from image data into corresponding
							// byte in row data
							int idx = ofs * imWidth + i / 8;
							// Lines past the image height or bytes past the data end count as 0
							// bits, so the last block is padded with blanks.
							if (ofs < y && idx < data.length) {
								rd += (((data[idx] & 0xff) & bitVal) == 0) ? 0
										: 1 << k;
							}
						}
						int idx = i * 3 + j;
						if (idx < row.length) {
							row[idx] = (byte) rd;
						}
					}

					// set bit mask for next bit in data
					bitVal = bitVal / 2;
				}
				rows.add(row);
			}
		} catch (Exception e) {
			throw new PortOpenException(106);
		}
		return rows;
	}

	private static void checkRange(int n, int max, String s)
			throws PortOpenException {
		if (n < 0 || n > max) {
			throw new PortOpenException(7001,
					s
							+ " value specified is incorrect\nValid values 0<=n<="
							+ max);
		}
	}

	private static byte[] alignCommand(int align) {
		String str = new String(new String(new byte[] { 27, 0x61 }) + align);
		return str.getBytes();
	}
}
