/*
 * Keeps a receipt printer's settings (unit, line spacing and width, page-mode area, rotation,
 * bitmap options) and turns text, barcode and bitmap requests into command bytes for the inherited
 * connection. Each request takes one of four routes, depending on state: into commandBuffer while
 * printMode is 1 (sent or dropped by pageModePrint); into pendingChunks while batchMode is on
 * (sent by transactionPrint(12)); into pendingPrintData while the relevant rotation value is 257
 * or 258 (rendered by rotatePrint); or straight to sendBytes. Every send ends in sendCommand,
 * which writes in 3072-byte pieces. When a reply is expected, sendWithTimeout polls the connection
 * for status within baseTimeout plus the estimatedTime that addDelay and setDelay build up.
 * Lengths from callers are in mapMode units and are converted through context before they go into
 * commands.
 */
package com.norvazo.csjposlib.escpos;

import android.graphics.Bitmap;

import com.norvazo.csjposlib.device.FileLogger;
import com.norvazo.csjposlib.escpos.image.RasterConverter;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.util.JposException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class PrinterSettings extends PrinterBase2 {
	/**
	 * One 3-by-16 table shared by every instance because it is static; each constructor call
	 * zeroes the first 14 bytes of every row, so creating another printer object clears those
	 * bytes for all of them.
	 */
	private static byte[][] tableBuffer = (byte[][])Array.newInstance(Byte.TYPE, new int[] { 3, 16 });
	private static volatile boolean initialized = false;
	protected PrintContext context;
	/**
	 * Current rotation as accepted by rotatePrint (1, 257, 258 or 259); printNormal, cutPaper and
	 * pageModePrint read it, and clearBuffer puts it back to 1.
	 */
	protected int rotation = 1;
	/**
	 * Equals rotation when the rotatePrint argument had bit 0x1000, otherwise 1; only
	 * printBarcodeData consults it, so barcodes are queued or turned only when that bit was given.
	 */
	private int rotationFlagA = 1;
	/**
	 * Same as rotationFlagA but driven by bit 0x2000; consulted by sendBitmap and by the three
	 * bitmap command builders.
	 */
	private int rotationFlagB = 1;
	private volatile boolean running = false;
	private volatile boolean closing = false;
	/**
	 * Set by selectFont from fontTable; printBarcodeData passes it to the barcode renderer and
	 * uses it to index alignTable.
	 */
	protected int fontIndex = 0;
	/**
	 * Comma-separated list that printBarcodeData tokenizes to decide whether a symbology is
	 * accepted; it is also handed to every EscPosBuilder this class creates.
	 */
	private String allowedSymbologies = null;
	/**
	 * Read only for symbology 110, where cases 0, 1 and 2 are handled; the initial 110 matches
	 * none of them.
	 */
	private int hriSelection = 110;
	protected CommandProvider statusSource = null;
	/**
	 * Command byte arrays held back while batchMode is on; transactionPrint(12) joins and sends
	 * them in insertion order, and clearBuffer discards them.
	 */
	protected Vector pendingChunks = new Vector();
	/**
	 * Set by transactionPrint(11); while true, printing methods append to pendingChunks and add to
	 * estimatedTime instead of sending.
	 */
	protected boolean batchMode = false;
	private boolean pendingFlag = false;
	private boolean pendingBuffer = false;
	/**
	 * Chooses how setNVBitmap stores and deletes. With 0, bitmaps stay only in context slots. With
	 * 1, every slot up to the index is sent again. Any other value uses the keyed path that calls
	 * sendBitmapSelect and readBitmapSize. The constructor sets 1.
	 */
	protected int bitmapAction = 0;
	/**
	 * Byte limit that setNVBitmap checks stored bitmap data against before anything is sent.
	 */
	protected int maxBitmapBytes = 393216;
	/**
	 * When 0, setNVBitmap rounds each slot's length to whole blocks. For example, 2000 bytes gives
	 * (2000+1019)/1020 = 2, and shifting left by 10 gives 2048.
	 */
	protected int bitmapVersion = 1;
	protected int charUnit = 12;
	/**
	 * These four comma-separated tables are parsed with parseIntList and indexed by font number in
	 * selectFont. widthTable supplies the HRI spacing in unit 1. alignTable supplies the divisor
	 * for charactersPerLine and an extra barcode feed. fontTable supplies fontIndex, and
	 * spacingTable supplies fontSpacing.
	 */
	protected String heightTable = null;
	protected String widthTable = null;
	protected String alignTable = null;
	private String fontTable = null;
	protected int fontSpacing = 0;
	String spacingTable = null;
	private int barcodeParam1 = 0;
	private int barcodeParam2 = 0;
	private int barcodeParam3 = 0;
	protected int barcodeOption = 0;
	private int barcodeArgA = 0;
	private int barcodeArgB = 0;
	/**
	 * Decides how sendWithTimeout waits. When false and the connection reports ready, it sends
	 * without waiting. When false otherwise, it scans the reply for the bytes of terminator.
	 */
	protected boolean expectReply = true;
	protected boolean legacy = true;
	protected boolean extendedBitmapAllowed = false;
	protected boolean optionFlag = false;
	protected String terminator = null;
	protected int optionValue = 0;
	/**
	 * Paper width figure in unit 1; charactersPerLine divides it, and applySettings converts it
	 * into the page-mode area height.
	 */
	protected int paperDots = 936;
	protected boolean barcodeSupported = false;
	protected boolean imageSupported = false;
	/**
	 * Bit 0x2 is the only bit read here; it allows markFeed option 2.
	 */
	protected int cutFlags = 0;
	protected boolean cutSupported = false;
	protected boolean rasterSupported = false;
	protected int offset = 0;
	private int mapMode = 0;
	protected int measureUnit = 0;
	protected String codeTable = null;
	/** code page of the encoding (932, 65001 or 0), set by the printers' setEncoding */
	protected int codePage = 0;
	/** read by EscPosBuilder (2 underlines the text, density goes to setPrintDensity) */
	protected int lineMode = 0;
	protected int density = 0;
	protected int hriSpacing = 0;
	protected int recLineSpacing = 0;
	protected int fontWidthScale = 0;
	protected int recLineWidth = 0;
	protected int fontSize = 0;
	protected int layoutMode = 0;
	protected boolean pageModeSupported = true;
	/**
	 * Page-mode area as width and height in mapMode units, filled by applySettings;
	 * setPageModePrintArea uses it as the bounds.
	 */
	protected int[] pageModeArea = new int[2];
	private int pageModeDescriptor = 0;
	protected int pageModeHorizontal = 0;
	/**
	 * The four page-mode print-area values as given to setPageModePrintArea; clearPrintArea
	 * encodes them in this order.
	 */
	protected int[] pageModePrintArea = new int[4];
	/** the same array, under the name EscPosBuilder reads */
	protected final int[] areaBounds = pageModePrintArea;
	protected int printDirection = 0;
	/**
	 * Stays 0 until applySettings sets it to 2; every page-mode setter, clearPrintArea and
	 * pageModePrint refuse to run at any other value.
	 */
	private int pageModeStation = 0;
	protected int pageModeVertical = 0;
	/**
	 * Used here only to log each payload that sendBytes sends.
	 */
	private FileLogger transport = null;
	/**
	 * Maps with keys "PrintData" and "RecLineSpacing", collected while text, barcodes or bitmaps
	 * are rotated; rotatePrint renders them through EscPosBuilder.printReceipt, and clearBuffer
	 * drops them.
	 */
	protected List pendingPrintData = new ArrayList();
	public boolean rotationChanged = false;
	/**
	 * 3 means direct output; 1 makes text, barcodes and bitmaps collect in commandBuffer until
	 * pageModePrint sends or clears them.
	 */
	protected int printMode = 3;
	protected Vector commandBuffer = new Vector();
	/**
	 * True when EscPosBuilder last reported the printer at the start of a line; the image builders
	 * emit a line feed first when it is false, then set it.
	 */
	private boolean startSent = true;
	protected String encoding = "";
	/**
	 * Reply timeout in milliseconds; sendBytesWait adds estimatedTime to it unless customTimeout
	 * is non-zero, which replaces both.
	 */
	protected long baseTimeout = 8000L;
	private long estimatedTime = 0L;
	protected long customTimeout = 0L;
	/**
	 * Chooses which form buildRasterCommand emits; sendBitmap sets it from the type just before
	 * building (16 sets true, 8 sets false).
	 */
	boolean useRaster = false;
	
	/**
	 * Turns on barcode, image, cut and raster support, sets mapMode and layoutMode to 1 and
	 * bitmapAction to 1, installs three-entry font and spacing tables, and zeroes the shared
	 * tableBuffer.
	 */
	public PrinterSettings() {
		this.transport = new FileLogger("");
		this.barcodeSupported = true;
		this.imageSupported = true;
		this.cutFlags = 0;
		this.cutSupported = true;
		this.rasterSupported = true;
		this.fontWidthScale = 0;
		this.measureUnit = 1;
		this.offset = 0;
		this.mapMode = 1;
		this.layoutMode = 1;
		this.pageModeSupported = true;
		this.pageModeArea[0] = 0;
		this.pageModeArea[1] = 0;
		this.pageModeDescriptor = 0;
		this.pageModeHorizontal = 0;
		this.pageModePrintArea[0] = 0;
		this.pageModePrintArea[1] = 0;
		this.pageModePrintArea[2] = 0;
		this.pageModePrintArea[3] = 0;
		this.printDirection = 0;
		this.pageModeStation = 0;
		this.pageModeVertical = 0;
		this.bitmapAction = 1;
		this.heightTable = "";
		this.widthTable = "";
		this.alignTable = "";
		this.fontTable = "0,1,2";
		this.spacingTable = "0,0,0";
		for (int i = 0; i < 3; i++)
			for (int k = 0; k < 14; k++)
				tableBuffer[i][k] = 0;
		this.customTimeout = 0L;
		this.useRaster = false;
	}
	
	/**
	 * Wraps every buffered page-mode command between a fixed prefix and suffix and produces a
	 * single payload. commandBuffer itself is left as it is, so callers that need it emptied must
	 * clear it themselves.
	 */
	private void flushCommandBuffer() {
		int cmdCount = this.commandBuffer.size();
		// Nothing buffered means nothing is sent, not even the prefix.
		if (cmdCount == 0)
			return;
		CommandBuffer buffer = new CommandBuffer();
		byte[] feed = { 27, 74, 0 };
		buffer.addChunk(feed);
		buffer.addChunk(new byte[0]);
		buffer.addChunk(new byte[0]);
		for (int i = 0; i < cmdCount; i++)
			buffer.addChunk((byte[])this.commandBuffer.elementAt(i));
		buffer.addChunk(new byte[0]);
		byte[] payload = buffer.getBytes();
		// In batch mode the payload waits in pendingChunks. Otherwise it is sent at once, and the
		// time estimate is reset because that print is now finished.
		if (this.batchMode) {
			this.pendingChunks.add(payload);
			return;
		}
		sendBytes(this, payload);
		this.estimatedTime = 0L;
	}
	
	/**
	 * Sends a fixed query and reads the reply as a decimal number. The reply must start with bytes
	 * 55 and 49 and have at least 3 bytes. The digits are the bytes from index 2 up to, but not
	 * including, the last byte. For example, 55,49 followed by the ASCII digits 1234 and a final 0
	 * gives 1234.
	 */
	private int readBitmapSize() throws PortOpenException {
		byte[] request = { 27, 61, 1, 29, 40, 76, 2, 0, 48, 51 };
		int bitmapCount = 0;
		byte[] response = exchangeWithPrinter(request, request.length);
		if (response.length < 3 || response[0] != 55 || response[1] != 49)
			throw new PortOpenException(111);
		CommandBuffer buffer = new CommandBuffer();
		buffer.append(response, 2, response.length - 3);
		String str2 = new String(buffer.getBytes());
		// Text that is not a number leaves 0, which makes the size checks in setNVBitmap reject
		// any non-empty bitmap.
		try {
			bitmapCount = Integer.parseInt(str2);
		} catch (NumberFormatException nfe) {
		}
		return bitmapCount;
	}
	
	/**
	 * Reads a multi-block reply whose blocks start with bytes 55 and 114. From each block, the
	 * bytes from index 3 up to the second-to-last are appended; a 10-byte block contributes 6
	 * bytes. While byte 2 is not 64, a one-byte reply asks for the next block. When byte 2 is 64,
	 * or that request returns nothing, the same byte is sent once more and the collected data is
	 * returned.
	 */
	private byte[] readBitmapData() throws PortOpenException {
		byte[] command = { 27, 61, 1, 29, 40, 76, 4, 0, 48, 64, 75, 67 };
		byte[] reply = { 6 };
		CommandBuffer buffer = new CommandBuffer();
		byte[] output = exchangeWithPrinter(command, command.length);
		while (output[0] == 55 && output[1] == 114) {
			if (output.length > 4)
				buffer.append(output, 3, output.length - 4);
			if (output[2] != 64) {
				output = exchangeWithPrinter(reply, 1);
				if (output.length != 0)
					continue;
			}
			try {
				// lets the catch below accept the checked exception
				if (false)
					throw (JposException)null;
				sendCommand(reply);
			} catch (JposException je) {
				// Connection errors 1009 and 1010 become result codes 108 and 112; anything else
				// becomes 111.
				if (je.getResultCode() == 1009)
					throw new PortOpenException(108, "The device can not perform the requested operation");
				if (je.getResultCode() == 1010)
					throw new PortOpenException(112, "The device can not perform the requested operation");
				throw new PortOpenException(111, "The device can not perform the requested operation");
			}
			return (byte[])buffer.getBytes().clone();
		}
		// A block without the expected header ends the exchange with code 106.
		throw new PortOpenException(106);
	}
	
	/**
	 * Converts a horizontal length from unit from to unit to through context.scaleToSource;
	 * setMapMode uses it for every horizontal value.
	 */
	private int toDotsMapped(int from, int to, int length) {
		return this.context.scaleToSource(from, to, length);
	}
	
	/**
	 * Builds the PrintSettings for an in-memory Bitmap. The width is converted from mapMode to
	 * unit 1 and then divided by the context's Y scale. Negative width and alignment values pass
	 * through unconverted, which keeps the alignment codes -1 to -3 intact.
	 */
	private PrintSettings createBitmapData(Bitmap preProcessedImage, int width, int align, boolean compressInFull, boolean oneDimension) {
		try {
			if (preProcessedImage == null)
				throw new PortOpenException(106);
			PrintSettings settings = new PrintSettings();
			if (width >= 0) {
				width = toDots(width);
				width /= this.context.getScaleY();
			}
			if (align >= 0)
				align = toDots(align);
			try {
				if (false)
					throw (PortOpenException)null;
				// oneDimension picks the representation. When false, the RasterConverter itself is
				// kept in font and the height is recomputed as data length divided by getWidth, so
				// getWidth acts as the row length in bytes. When true, a PrintBitmap is built for
				// the raster builders.
				settings.reverse = oneDimension;
				RasterConverter bmp = new RasterConverter(preProcessedImage, width, compressInFull, oneDimension);
				byte[] data = bmp.toBytes();
				int rawDots = bmp.getWidth();
				int hDots = bmp.getHeight();
				if (!settings.reverse) {
					hDots = data.length / rawDots;
					settings.font = bmp;
				} else {
					settings.bitmap = new PrintBitmap(data, rawDots, hDots, !compressInFull);
				}
				settings.height = hDots;
				settings.width = rawDots;
				settings.leftMargin = bmp.getLeftMargin();
				settings.dotWidth = bmp.getDotWidth();
				// The alignment, either a converted margin or a negative code, is carried in
				// printDensity; the bitmap builders read it back from there.
				settings.printDensity = align;
				return settings;
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				// Any failure other than PortOpenException inside the conversion is reported as
				// code 207.
				throw new PortOpenException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.", (byte)0);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Loads an image file into PrintSettings in the same way as createBitmapData. The path may be
	 * a URL or a plain file name. Existence and extension are checked before any conversion.
	 */
	private PrintSettings loadBitmapFile(String filePath, int width, int align, boolean inversion, boolean wScale) {
		try {
			if (filePath == null)
				throw new PortOpenException(106, "File name not found.");
			
			boolean flg = false;
			File dest;
			try {
				new URL(filePath);
				flg = true;
			} catch (Exception e) {
			}
			if (flg) {
				String alt = filePath.replaceAll("file://", "file:///");
				String urlPath = alt.replaceAll(" ", "%20");
				URI uri;
				try {
					uri = (new URI(urlPath)).parseServerAuthority();
				} catch (Exception e) {
					throw new PortOpenException(109, "File name not found.");
				}
				dest = new File(uri);
			} else {
				dest = new File(filePath);
			}
			boolean exists = dest.exists();
			if (!exists)
				throw new PortOpenException(109, "File name not found.");
			// The extension is whatever follows the last dot. A name without a dot is compared as
			// a whole, so it is rejected unless the whole name is one of the five accepted
			// extensions.
			String name = dest.getName();
			int i = name.lastIndexOf('.');
			name = name.substring(i + 1, name.length());
			String extension = name.toLowerCase();
			if (!extension.equalsIgnoreCase("bmp") &&
					!extension.equalsIgnoreCase("jpg") &&
					!extension.equalsIgnoreCase("jpeg") &&
					!extension.equalsIgnoreCase("png") &&
					!extension.equalsIgnoreCase("gif"))
				throw new PortOpenException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.", (byte)0);
			PrintSettings settings = new PrintSettings();
			if (width >= 0) {
				width = toDots(width);
				width /= this.context.getScaleY();
			}
			if (align >= 0)
				align = toDots(align);
			try {
				if (false)
					throw (PortOpenException)null;
				String filePath2 = dest.getPath();
				settings.reverse = wScale;
				RasterConverter bitmap = new RasterConverter(filePath2, width, inversion, wScale);
				byte[] data = bitmap.toBytes();
				int bWidth = bitmap.getWidth();
				int bHeight = bitmap.getHeight();
				if (!settings.reverse) {
					bHeight = data.length / bWidth;
					settings.font = bitmap;
				} else {
					settings.bitmap = new PrintBitmap(data, bWidth, bHeight, !inversion);
				}
				settings.height = bHeight;
				settings.width = bWidth;
				settings.leftMargin = bitmap.getLeftMargin();
				settings.dotWidth = bitmap.getDotWidth();
				settings.printDensity = align;
				return settings;
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.", (byte)0);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Same conversion as createBitmapData, but from encoded image bytes; null input is rejected
	 * with code 106 before any conversion.
	 */
	private PrintSettings loadBitmapBytes(byte[] bytesImage, int width, int printDensity, boolean isWidth, boolean bufferWriteMode) {
		try {
			if (bytesImage == null)
				throw new PortOpenException(106);
			PrintSettings settings = new PrintSettings();
			if (width >= 0) {
				width = toDots(width);
				width /= this.context.getScaleY();
			}
			if (printDensity >= 0)
				printDensity = toDots(printDensity);
			try {
				if (false)
					throw (PortOpenException)null;
				settings.reverse = bufferWriteMode;
				RasterConverter bitmap = new RasterConverter(bytesImage, width, isWidth, bufferWriteMode);
				byte[] data = bitmap.toBytes();
				int bWidth = bitmap.getWidth();
				int bHeight = bitmap.getHeight();
				if (!settings.reverse) {
					bHeight = data.length / bWidth;
					settings.font = bitmap;
				} else {
					settings.bitmap = new PrintBitmap(data, bWidth, bHeight, !isWidth);
				}
				settings.height = bHeight;
				settings.width = bWidth;
				settings.leftMargin = bitmap.getLeftMargin();
				settings.dotWidth = bitmap.getDotWidth();
				settings.printDensity = printDensity;
				return settings;
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.", (byte)0);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Routes one prepared bitmap. In page mode (printMode 1) it goes into commandBuffer through
	 * EscPosBuilder. When rotationFlagB is 257 or 258 it is parked in a context slot and a
	 * PrintData entry is queued. Otherwise the type picks the builder, and the result is sent now
	 * or queued for the batch.
	 */
	private void sendBitmap(PrintSettings printSettings, int type) {
		try {
			try {
				if (this.printMode == 1) {
					EscPosBuilder encoder = new EscPosBuilder(this.context.source, this.connection, this.legacy);
					encoder.initialize(this.mapMode, 1, this.allowedSymbologies, this.context, this.encoding);
					encoder.setSettings(this);
					byte[] result = encoder.printImage(printSettings);
					this.commandBuffer.add(result);
					addDelay(6, result.length);
					return;
				}
				// The slot number comes from context.slotLimit and is then incremented, so queued
				// bitmaps get consecutive slots; rotatePrint resets the counter to 900 after
				// rendering the queue.
				if (this.rotationFlagB == 258 || this.rotationFlagB == 257) {
					int slotNum = this.context.slotLimit;
					this.context.putSlot(slotNum, printSettings);
					HashMap<Object,Object> map = new HashMap<Object,Object>();
					String strSlot = String.format("", new Object[] { Integer.valueOf(slotNum) });
					map.put("PrintData", strSlot);
					map.put("RecLineSpacing", Integer.valueOf(this.recLineSpacing));
					this.pendingPrintData.add(map);
					this.context.slotLimit++;
				} else {
					boolean flag = true;
					byte[] command;
					// Type 8 and type 16 both use buildRasterCommand and differ only in useRaster.
					// Type 2 uses buildBitmapCommand, and every other type uses buildBitmapData
					// without the rotation check.
					if (type == 8) {
						this.useRaster = false;
						command = buildRasterCommand(printSettings);
					} else if (type != 16) {
						if (type == 2) {
							command = buildBitmapCommand(printSettings);
						} else {
							command = buildBitmapData(printSettings, false);
						}
						flag = false;
					} else {
						this.useRaster = true;
						command = buildRasterCommand(printSettings);
					}
					if (this.batchMode) {
						this.pendingChunks.add(command);
						// pendingFlag is true only for the raster types.
						this.pendingFlag = flag;
						addDelay(6, command.length);
					} else {
						// setDelay replaces the estimate, while the batch path adds to it, so a
						// batch send can wait for the sum of every queued item.
						setDelay(6, command.length);
						sendBytes(this, command);
					}
				}
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(111, "The device can not perform the requested operation");
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Logs the payload and sends it with a reply expected, so the call blocks until status arrives
	 * or the timeout passes.
	 */
	private void sendBytes(Object src, byte[] data) {
		this.transport.logMethodCallBytes("sendRaw", data);
		sendBytesWait(src, data, true);
	}
	
	/**
	 * Timeout rule: a non-zero customTimeout wins; otherwise baseTimeout plus estimatedTime is
	 * used. For example, 8000 + 1500 gives 9500 ms.
	 */
	private void sendBytesWait(Object src, byte[] command, boolean expectedResponse) {
		long timeout = this.customTimeout;
		if (timeout == 0L)
			timeout = this.baseTimeout + this.estimatedTime;
		sendWithTimeout(src, command, expectedResponse, timeout);
	}
	
	/**
	 * Sends under connection.lock so no other exchange can interleave, then, when a reply is
	 * expected, polls the connection until status is known or the timeout runs out.
	 */
	private void sendWithTimeout(Object caller, byte[] payload, boolean expectResponse, long timeout) {
		try {
			synchronized (this.connection.lock) {
				// The wait is skipped only when the connection is ready and expectReply is false;
				// in that case the payload goes out unframed through sendCommand.
				boolean flg = this.connection.ready && !this.expectReply ? false : expectResponse;
				SimpleDateFormat sdf = new SimpleDateFormat("");
				try {
					if (false)
						throw (JposException)null;
					if (flg) {
						this.connection.errorCode = 0;
						CommandBuffer buffer = new CommandBuffer();
						buffer.addChunk(payload);
						byte[] terminatorBytes;
						if (this.expectReply) {
							byte[] buf = new byte[0];
							buffer.addChunk(new byte[0]);
							byte[] ack = { 6, 0, 48, 48 };
							buffer.addChunk(ack);
							buffer.addChunk(buf);
							terminatorBytes = new byte[0];
						} else {
							buffer.addChunk(new byte[0]);
							// Without expectReply, the reply is recognised by the bytes of the
							// terminator string.
							terminatorBytes = this.terminator.getBytes();
						}
						sendCommand(buffer.getBytes());
						long t = System.currentTimeMillis();
						int timeoutMillis = (int)timeout;
						String sTimer = Integer.toString(timeoutMillis);
						int statusCode;
						// Each pass reads up to 256 bytes, appends them to connection.buffer and
						// searches the buffer backwards from its last byte for the terminator.
						// Status 112 means keep waiting.
						do {
							byte[] bytes = new byte[256];
							int byteCount = 0;
							try {
								byteCount = this.connection.read(bytes, 256);
							} catch (JposException je) {
							}
							this.connection.bufferLength += byteCount;
							for (int u = 0; u < byteCount; u++)
								this.connection.buffer.append(bytes[u]);
							int dropLength = this.connection.bufferLength;
							int statusLength = this.connection.bufferLength;
							if (this.connection.bufferLength > 0) {
								// search backwards for the terminator in the received data
								int k = this.connection.bufferLength - 1;
								while (true) {
									if (k < 0) {
										statusCode = 112;
										break;
									}
									int i = 0;
									boolean term = false;
									while (i < terminatorBytes.length) {
										if (k + i >= this.connection.bufferLength)
											break;
										if ((this.connection.buffer.getBytes())[k + i] != terminatorBytes[i]) {
											term = false;
											break;
										}
										i++;
										term = true;
									}
									if (!term) {
										k--;
										continue;
									}
									// Full match at position k: the bytes before k and the bytes
									// after the terminator are kept, and the terminator itself is
									// removed. Status becomes 0, and only the first k bytes are
									// parsed for status.
									if (i == terminatorBytes.length) {
										int endIndex = i + k;
										if (this.connection.bufferLength > endIndex) {
											byte[] tmpBuffer = (byte[])this.connection.buffer.getBytes().clone();
											this.connection.buffer = new CommandBuffer();
											for (int m = 0; m < k; m++)
												this.connection.buffer.append(tmpBuffer[m]);
											for (; endIndex < tmpBuffer.length; endIndex++)
												this.connection.buffer.append(tmpBuffer[endIndex]);
											this.connection.bufferLength = this.connection.buffer.length;
											dropLength = this.connection.bufferLength;
										} else {
											dropLength = k;
										}
										statusCode = 0;
										statusLength = k;
										break;
									}
									// A partial match that runs off the end of the buffer stops
									// the search but keeps waiting, because the rest of the
									// terminator may still arrive.
									statusCode = 112;
									dropLength = k;
									statusLength = dropLength;
									break;
								}
								if (dropLength > 0)
									this.connection.dropBuffered(this.connection.buffer.getBytes(), dropLength);
								// A non-zero code from parseStatus ends the wait immediately, even
								// while a terminator is still missing.
								if (statusLength > 0) {
									int[] statusArray = this.connection.parseStatus(this.connection.buffer.getBytes(), statusLength);
									if (statusArray[0] != 0) {
										statusCode = statusArray[0];
										break;
									}
								}
							} else {
								statusCode = 112;
							}
						} while (statusCode == 112 && System.currentTimeMillis() - t < timeout);
						int ms1 = (int)(System.currentTimeMillis() - t);
						sTimer = Integer.toString(ms1);
						sTimer = Integer.toString(timeoutMillis - ms1);
						// Codes 201 and 203 get the messages "Cover open" and "Paper empty"; any
						// other non-zero code, including a 112 left when time ran out, is reported
						// with the message "Timeout".
						if (statusCode != 0) {
							if (statusCode == 201)
								throw new PortOpenException(201, "Cover open", (byte)0);
							if (statusCode == 203)
								throw new PortOpenException(203, "Paper empty", (byte)0);
							throw new PortOpenException(statusCode, "Timeout");
						}
					} else {
						sendCommand(payload);
					}
				} catch (JposException je) {
					// Connection errors are mapped to result codes: 1009 becomes 108, 1010 becomes
					// 112, 201 and 203 are wrapped under 114, 108 stays 108, and everything else
					// becomes 111.
					if (je.getResultCode() == 1009)
						throw new PortOpenException(108, "The device can not perform the requested operation");
					if (je.getResultCode() == 1010)
						throw new PortOpenException(112, "The device can not perform the requested operation");
					if (je.getResultCode() == 201)
						throw new PortOpenException(114, 201);
					if (je.getResultCode() == 203)
						throw new PortOpenException(114, 203);
					if (je.getResultCode() == 108)
						throw new PortOpenException(108);
					throw new PortOpenException(111, "The device can not perform the requested operation");
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Builds the command for the stored-font bitmap form. If needed, it first adds a line feed to
	 * reach a line start. Then it adds image start, alignment, zero line spacing and the image
	 * itself. It finishes by restoring left alignment and margin 0, so text that follows is not
	 * shifted.
	 */
	private byte[] buildBitmapCommand(PrintSettings settings) {
		try {
			CommandBuffer buffer = new CommandBuffer();
			try {
				byte[] buf;
				if (!this.startSent) {
					buf = this.context.source.lineFeed();
					buffer.addChunk(buf);
					this.startSent = true;
				}
				buf = this.context.source.beginImage();
				buffer.addChunk(buf);
				byte[] image = settings.font.toBytes();
				int i = settings.printDensity;
				int k = this.context.getScaleY();
				// When bitmaps are rotated by rotationFlagB 259, the rows are shifted and the
				// whole buffer is bit-reversed. The codes -1 and -3 then swap sides, and a numeric
				// margin is measured from the other edge.
				if (this.rotationFlagB == 259) {
					image = reverseBitOrder(shiftBitmapRows(image, settings.dotWidth, settings.width));
					if (i == -2) {
						buf = this.context.source.alignCenter();
						buffer.addChunk(buf);
					} else if (i == -1) {
						buf = this.context.source.alignRight();
						buffer.addChunk(buf);
					} else if (i == -3) {
						buf = this.context.source.alignLeft();
						buffer.addChunk(buf);
					} else {
						if (i < 0)
							throw new PortOpenException(106, "Alignment is invalid or too long");
						// Mirrored margin example: line width 576 dots, dotWidth 200, scale 1 and
						// margin 50 give 576 - 200 - 50 = 326. A negative result is clamped to 0.
						int amount = toDots(this.recLineWidth) - settings.dotWidth * k - i;
						if (amount < 0)
							amount = 0;
						buf = this.context.source.leftMargin(amount);
						buffer.addChunk(buf);
					}
				} else if (i == -2) {
					buf = this.context.source.alignCenter();
					buffer.addChunk(buf);
				} else if (i == -1) {
					buf = this.context.source.alignLeft();
					buffer.addChunk(buf);
				} else if (i == -3) {
					buf = this.context.source.alignRight();
					buffer.addChunk(buf);
				} else {
					if (i < 0)
						throw new PortOpenException(106, "Alignment is invalid or too long");
					buf = this.context.source.leftMargin(i);
					buffer.addChunk(buf);
				}
				buf = this.context.source.lineSpacing(0);
				buffer.addChunk(buf);
				buf = this.context.source.bitImage(image, settings.dotWidth, settings.leftMargin);
				// A null result from bitImage means the image could not be encoded and is reported
				// as code 106.
				if (buf == null)
					throw new PortOpenException(106);
				buffer.addChunk(buf);
				buf = this.context.source.alignLeft();
				buffer.addChunk(buf);
				buf = this.context.source.leftMargin(0);
				buffer.addChunk(buf);
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.", (byte)0);
			}
			return buffer.getBytes();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Moves every row right by the padding bits between the row's byte width and its dot count,
	 * and carries the low bits of each byte into the next byte. Example: a 4-byte row of 27 dots
	 * has 32 - 27 = 5 padding bits, so byteShift is 0, bitShift is 5 and mask is 31. Each output
	 * byte is the current byte shifted right 5, ORed with the previous byte's low 5 bits shifted
	 * left 3.
	 */
	private static byte[] shiftBitmapRows(byte[] raster, int currentDots, int dotWidth) {
		int totalBits = dotWidth * 8 - currentDots;
		int bitShift = totalBits % 8;
		int byteShift = totalBits / 8;
		int k = raster.length;
		byte[] output = new byte[k];
		int mask;
		switch (bitShift) {
			case 1:
				mask = 1;
				break;
			case 2:
				mask = 3;
				break;
			case 3:
				mask = 7;
				break;
			case 4:
				mask = 15;
				break;
			case 5:
				mask = 31;
				break;
			case 6:
				mask = 63;
				break;
			case 7:
				mask = 127;
				break;
			default:
				mask = 0;
				break;
		}
		int invMask = 255 - mask;
		// Bytes beyond the last full row stay zero, and the first byteShift bytes of each row are
		// zero-filled. Bits pushed past the end of a row are dropped.
		int rowCount = k / dotWidth;
		int pos = 0;
		for (int m = 0; m < rowCount; m++) {
			for (int b = 0; b < dotWidth; b++) {
				if (b < byteShift) {
					output[pos] = 0;
				} else {
					int srcLeft = b - byteShift;
					byte first = (srcLeft >= 0) ? raster[pos - byteShift]  : 0;
					int srcRight = b - 1 - byteShift;
					byte second = (srcRight >= 0) ? raster[pos - byteShift - 1]  : 0;
					byte shiftedLeft = (byte)((first & invMask) >> bitShift);
					byte shiftedRight = (byte)((second & mask) << 8 - bitShift);
					byte merged = (byte)(shiftedLeft | shiftedRight);
					output[pos] = merged;
				} 
				pos++;
			} 
		} 
		return output;
	}
	
	private int toDotsMappedY(int from, int to, int length) {
		return this.context.scaleToTarget(from, to, length);
	}
	
	/**
	 * Replaces, rather than adds to, the time estimate that sendBytesWait adds to the timeout.
	 */
	private void setDelay(int printerCount, int imageHeight) {
		this.estimatedTime = this.context.computeLength(printerCount, imageHeight);
	}
	
	/**
	 * Fixed 60-second timeout that ignores customTimeout and estimatedTime; setNVBitmap uses it
	 * for its longer storage transfers.
	 */
	private void sendTimedBytes(Object src, byte[] data) {
		long finish = 60 * 1000;
		sendWithTimeout(src, data, true, finish);
	}
	
	/**
	 * Builds the command for a PrintBitmap. It rejects widths above 8192 and heights above 26208
	 * before building, and otherwise follows the same prefix and suffix order as
	 * buildBitmapCommand. Rotation is not applied here; it is passed as a flag to the PrintBitmap
	 * conversion.
	 */
	private byte[] buildRasterCommand(PrintSettings reversedSettings) {
		try {
			if (reversedSettings.width > 8192 || reversedSettings.height > 26208)
				throw new PortOpenException(114, 206);
			CommandBuffer buffer = new CommandBuffer();
			try {
				byte[] stdBytes;
				if (!this.startSent) {
					stdBytes = this.context.source.lineFeed();
					buffer.addChunk(stdBytes);
					this.startSent = true;
				}
				stdBytes = this.context.source.beginImage();
				buffer.addChunk(stdBytes);
				int i = reversedSettings.printDensity;
				int scaleY = this.context.getScaleY();
				int maxWidth = toDots(this.recLineWidth);
				boolean bl;
				if (this.rotationFlagB == 259) {
					if (i == -2) {
						stdBytes = this.context.source.alignCenter();
						buffer.addChunk(stdBytes);
					} else if (i == -1) {
						stdBytes = this.context.source.alignRight();
						buffer.addChunk(stdBytes);
					} else if (i == -3) {
						stdBytes = this.context.source.alignLeft();
						buffer.addChunk(stdBytes);
					} else {
						if (i < 0)
							throw new PortOpenException(106, "Alignment is invalid or too long");
						int sh = maxWidth - reversedSettings.dotWidth * scaleY - i;
						if (sh < 0)
							sh = 0;
						stdBytes = this.context.source.leftMargin(sh);
						buffer.addChunk(stdBytes);
					}
					bl = true;
				} else {
					if (i == -2) {
						stdBytes = this.context.source.alignCenter();
						buffer.addChunk(stdBytes);
					} else if (i == -1) {
						stdBytes = this.context.source.alignLeft();
						buffer.addChunk(stdBytes);
					} else if (i == -3) {
						stdBytes = this.context.source.alignRight();
						buffer.addChunk(stdBytes);
					} else {
						if (i < 0)
							throw new PortOpenException(106, "Alignment is invalid or too long");
						stdBytes = this.context.source.leftMargin(i);
						buffer.addChunk(stdBytes);
					}
					bl = false;
				}
				stdBytes = this.context.source.lineSpacing(0);
				buffer.addChunk(stdBytes);
				// With useRaster, the data is placed between two fixed sequences and limited to
				// 393216 bytes; without it, the cropped form is added directly.
				if (this.useRaster) {
					stdBytes = new byte[10];
					stdBytes[0] = 29;
					stdBytes[1] = 40;
					stdBytes[2] = 76;
					stdBytes[3] = 5;
					stdBytes[4] = 0;
					stdBytes[5] = 48;
					stdBytes[6] = 81;
					stdBytes[7] = 67;
					stdBytes[8] = 76;
					stdBytes[9] = 82;
					buffer.addChunk(stdBytes);
					byte[] bytes = reversedSettings.bitmap.toPrintDataTrimmed(bl, i, maxWidth);
					if (bytes.length > 393216)
						throw new PortOpenException(206, "Bitmap size is too big.", (byte)0);
					buffer.addChunk(bytes);
					stdBytes = new byte[11];
					stdBytes[0] = 29;
					stdBytes[1] = 40;
					stdBytes[2] = 76;
					stdBytes[3] = 6;
					stdBytes[4] = 0;
					stdBytes[5] = 48;
					stdBytes[6] = 85;
					stdBytes[7] = 57;
					stdBytes[8] = 57;
					stdBytes[9] = 1;
					stdBytes[10] = 1;
					buffer.addChunk(stdBytes);
				} else {
					buffer.addChunk(reversedSettings.bitmap.toPrintDataCropped(bl, i, maxWidth));
				}
				stdBytes = this.context.source.alignLeft();
				buffer.addChunk(stdBytes);
				stdBytes = this.context.source.leftMargin(0);
				buffer.addChunk(stdBytes);
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				// Unexpected failures while building are reported as code 114 with reason 207.
				throw new PortOpenException(114, 207);
			}
			return buffer.getBytes();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Reverses the whole array end to end, mirroring each byte's bits: output byte b is input byte
	 * length-1-b with bit 7 moved to bit 0 and so on. Applied after shiftBitmapRows, this turns
	 * the image so the padding that the shift moved to the row start ends up at the row end again.
	 */
	private static byte[] reverseBitOrder(byte[] data) {
		int k = data.length;
		int kLast = k - 1;
		byte[] dest = new byte[k];
		for (int b = 0; b < k; b++) {
			byte bit = 0;
			byte source = data[kLast - b];
			if ((source & 0x80) != 0)
				bit = (byte)(bit | 0x1);
			if ((source & 0x40) != 0)
				bit = (byte)(bit | 0x2);
			if ((source & 0x20) != 0)
				bit = (byte)(bit | 0x4);
			if ((source & 0x10) != 0)
				bit = (byte)(bit | 0x8);
			if ((source & 0x8) != 0)
				bit = (byte)(bit | 0x10);
			if ((source & 0x4) != 0)
				bit = (byte)(bit | 0x20);
			if ((source & 0x2) != 0)
				bit = (byte)(bit | 0x40);
			if ((source & 0x1) != 0)
				bit = (byte)(bit | 0x80);
			dest[b] = bit;
		} 
		return dest;
	}
	
	/**
	 * Holds connection.lock around a query and its reply, so it cannot interleave with
	 * sendWithTimeout.
	 */
	private byte[] exchangeWithPrinter(byte[] command, int readLength) throws PortOpenException {
		synchronized (this.connection.lock) {
			return readResponse(command, readLength);
		}
	}
	
	/**
	 * Converts a horizontal length from mapMode to unit 1, the unit every command byte is built
	 * in.
	 */
	private int toDots(int length) {
		return this.context.scaleToSource(this.mapMode, 1, length);
	}
	
	/**
	 * Sends a command and collects one framed reply for up to 2000 ms. The frame starts at the
	 * first byte 55 and ends at the first 0 after it, inclusive. Bytes before or after the frame
	 * are put in connection.buffer and passed to dropBuffered. For example, a chunk of
	 * 1,2,55,49,53,0,9 returns 55,49,53,0 and hands 1,2 and 9 to dropBuffered.
	 */
	private byte[] readResponse(byte[] command, int readLength) throws PortOpenException {
		this.connection.buffer = new CommandBuffer();
		this.connection.bufferLength = 0;
		CommandBuffer allowedChars = new CommandBuffer();
		int startIndex = -1;
		int endIndex = -1;
		try {
			if (false)
				throw (JposException)null;
			sendCommand(command);
			long t = System.currentTimeMillis();
			while (true) {
				byte[] bytes = new byte[256];
				int n = 0;
				try {
					n = this.connection.read(bytes, 256);
				} catch (JposException je) {
				}
				if (n > 0) {
					int k;
					if (startIndex < 0) {
						for (k = 0; k < n; k++) {
							if (bytes[k] == 55) {
								startIndex = k;
								break;
							}
						}
						if (startIndex < 0) {
							this.connection.buffer.appendBytes(bytes, n);
							this.connection.bufferLength += n;
							this.connection.dropBuffered(this.connection.buffer.getBytes(), this.connection.bufferLength);
						} else {
							if (startIndex > 0) {
								this.connection.buffer.appendBytes(bytes, startIndex);
								this.connection.bufferLength += startIndex;
								this.connection.dropBuffered(this.connection.buffer.getBytes(), this.connection.bufferLength);
							}
							for (k = startIndex + 1; k < n; k++) {
								if (bytes[k] == 0) {
									endIndex = k + 1;
									break;
								}
							}
							// The terminator arrived in the same chunk as the start; anything that
							// follows it belongs to later traffic and is set aside.
							if (startIndex < endIndex) {
								allowedChars.append(bytes, startIndex, endIndex - startIndex);
								if (endIndex < n) {
									this.connection.buffer = new CommandBuffer();
									this.connection.buffer.append(bytes, endIndex, n - endIndex);
									this.connection.bufferLength = n - endIndex;
									this.connection.dropBuffered(this.connection.buffer.getBytes(), this.connection.bufferLength);
								}
							} else {
								allowedChars.append(bytes, startIndex, n - startIndex);
							}
						}
					} else {
						for (k = 0; k < n; k++) {
							if (bytes[k] == 0) {
								endIndex = k + 1;
								break;
							}
						}
						if (endIndex < 0) {
							allowedChars.appendBytes(bytes, n);
						} else {
							allowedChars.appendBytes(bytes, endIndex);
							if (endIndex < n) {
								this.connection.buffer = new CommandBuffer();
								this.connection.buffer.append(bytes, endIndex, n - endIndex);
								this.connection.bufferLength = n - endIndex;
								this.connection.dropBuffered(
										this.connection.buffer.getBytes(), this.connection.bufferLength);
							}
						}
					}
				}
				if (endIndex >= 0)
					break;
				// While no frame end has been seen, any bytes set aside are checked for status, so
				// a printer error ends the wait with an exception instead of a timeout.
				if (this.connection.bufferLength > 0) {
					int statusParts[] = this.connection.parseStatus(
							this.connection.buffer.getBytes(), this.connection.bufferLength);
					if (statusParts[0] != 0) {
						if (statusParts[0] == 201)
							throw new PortOpenException(201, "Cover open", (byte)0);
						if (statusParts[0] == 203)
							throw new PortOpenException(203, "Paper empty", (byte)0);
						throw new PortOpenException(statusParts[0], "Timeout");
					}
				}
				// Running out of time returns whatever was collected, possibly empty, without an
				// exception; callers check the header themselves.
				if (System.currentTimeMillis() - t >= 2000L)
					break;
			}
		} catch (JposException je) {
			if (je.getResultCode() == 1009)
				throw new PortOpenException(108, "The device can not perform the requested operation");
			if (je.getResultCode() == 1010)
				throw new PortOpenException(112, "The device can not perform the requested operation");
			if (je.getResultCode() == 201)
				throw new PortOpenException(114, 201);
			if (je.getResultCode() == 203)
				throw new PortOpenException(114, 203);
			if (je.getResultCode() == 108)
				throw new PortOpenException(108);
			throw new PortOpenException(111, "The device can not perform the requested operation");
		}
		return (byte[])allowedChars.getBytes().clone();
	}
	
	/**
	 * Looks up index among the two-character keys read by readBitmapData, where index 7 becomes
	 * the ASCII digits 0 and 7 through the 0x30 OR. If the key is absent, nothing is sent. If it
	 * is the only key present, a fixed command without the key is sent; otherwise a command ending
	 * in the key is sent, with the 60-second timeout.
	 */
	private void sendBitmapSelect(int selectIndex) throws PortOpenException {
		byte[] b = readBitmapData();
		byte[] arrayOfByte = { (byte)(selectIndex / 10 | 0x30), (byte)(selectIndex % 10 | 0x30) };
		int i;
		for (i = 0; i < b.length && (b[i] != arrayOfByte[0] || b[i + 1] != arrayOfByte[1]); i += 2) {
		}
		if (i >= b.length)
			return;
		byte[] commandResponse;
		if (b.length == 2 && i == 0) {
			commandResponse = new byte[13];
			commandResponse[0] = 27;
			commandResponse[1] = 61;
			commandResponse[2] = 1;
			commandResponse[3] = 29;
			commandResponse[4] = 40;
			commandResponse[5] = 76;
			commandResponse[6] = 5;
			commandResponse[7] = 0;
			commandResponse[8] = 48;
			commandResponse[9] = 65;
			commandResponse[10] = 67;
			commandResponse[11] = 76;
			commandResponse[12] = 82;
		} else {
			commandResponse = new byte[12];
			commandResponse[0] = 27;
			commandResponse[1] = 61;
			commandResponse[2] = 1;
			commandResponse[3] = 29;
			commandResponse[4] = 40;
			commandResponse[5] = 76;
			commandResponse[6] = 4;
			commandResponse[7] = 0;
			commandResponse[8] = 48;
			commandResponse[9] = 66;
			commandResponse[10] = arrayOfByte[0];
			commandResponse[11] = arrayOfByte[1];
		}
		sendTimedBytes(this, commandResponse);
	}
	
	/**
	 * Returns 102 divided by the spacing, rounded. For example, spacing 30 gives 3.4, which rounds
	 * to 3. Spacing 0 gives float infinity, which Math.round turns into Integer.MAX_VALUE.
	 */
	public static int calcFontScale(int rlSpacing) {
		float fMax = 102.0F;
		Float f1 = Float.valueOf(rlSpacing);
		fMax = fMax / f1.floatValue();
		int recWidth = Math.round(fMax);
		return recWidth;
	}
	
	/**
	 * Encodes the four print-area values, converted to unit 1, as low byte then high byte; 300
	 * becomes 44, 1. The command is only appended to commandBuffer and goes out with the next
	 * page-mode flush.
	 */
	public final void clearPrintArea() throws PortOpenException {
		if (this.pageModeStation != 2)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		CommandBuffer buffer = new CommandBuffer();
		int x1 = this.pageModePrintArea[0];
		x1 = toDots(x1);
		int y1 = this.pageModePrintArea[1];
		y1 = toDotsY(y1);
		int x2 = this.pageModePrintArea[2];
		x2 = toDots(x2);
		int y2 = this.pageModePrintArea[3];
		y2 = toDotsY(y2);
		byte[] b = { 27, 87,
				(byte)(x1 % 256), (byte)(x1 / 256),
				(byte)(y1 % 256), (byte)(y1 / 256),
				(byte)(x2 % 256), (byte)(x2 / 256),
				(byte)(y2 % 256), (byte)(y2 / 256) };
		buffer.addChunk(b);
		b = new byte[0];
		buffer.addChunk(b);
		this.commandBuffer.add(buffer.getBytes());
	}
	
	/**
	 * Resets mapMode to 1 without rescaling stored lengths, unlike setMapMode; it also zeroes the
	 * spacings and empties the symbology list.
	 */
	protected final void initDefaults() {
		this.mapMode = 1;
		this.layoutMode = 1;
		this.hriSpacing = 0;
		this.recLineSpacing = 0;
		char[] s = new char[0];
		this.allowedSymbologies = new String(s);
	}
	
	/**
	 * Sends control byte 1 while the connection is alive and ignores any failure. The reference is
	 * dropped only if the connection is no longer alive afterwards.
	 */
	protected final void stopWorker() {
		if (this.connection == null)
			return;
		try {
			if (this.connection.isAlive())
				this.connection.sendControl((byte)1);
		} catch (Exception ex) {
		} 
		if (!this.connection.isAlive())
			this.connection = null;
	}
	
	/**
	 * Computes floor((container - (data - offset)) / alignment) in float. For example, (576 - (24
	 * - 0)) / 30 = 18.4 gives 18. Without image or raster support it returns 0.
	 */
	public final int calcAlignedPos(int containerSize, int dataSize, int offsetSize, int alignment) {
		int res = 0;
	    if(this.imageSupported || this.rasterSupported)
	        res= (int)Math.floor((containerSize - (dataSize - offsetSize)) / (float)alignment);
	    return res;
	}
	
	/**
	 * Adds the context's estimate for this print type and height to estimatedTime; used by the
	 * batch and page-mode paths so the eventual send waits long enough.
	 */
	public final void addDelay(int printType, int height) {
		long t = this.context.computeLength(printType, height);
		this.estimatedTime += t;
	}
	
	/**
	 * Stores or deletes bitmap number index, 1 to 20, using the path chosen by bitmapAction. Type
	 * 8 needs extendedBitmapAllowed and selects the PrintBitmap form. An empty file name means
	 * delete. Any other name is loaded, checked against size limits and stored.
	 */
	public final synchronized void setNVBitmap(int index, String fileName, int width, int type, boolean dualColor) {
		try {
			boolean b = false;
			if (type == 8) {
				if (!this.extendedBitmapAllowed)
					throw new PortOpenException(106);
				b = true;
			} 
			if (index <= 0 || index > 20)
				throw new PortOpenException(106, "Bitmap number is invalid.");
			if (this.bitmapAction == 2)
				this.useRaster = false;
			try {
				// A null name is not a delete; it reaches loadBitmapFile and is rejected there
				// with code 106.
				if (fileName != null && fileName.length() == 0) {
					if (this.bitmapAction != 0) {
						if (this.bitmapAction != 2)
							throw new PortOpenException(106, "Delete is not supported.");
						sendBitmapSelect(index);
						return;
					} 
					this.context.removeSlot(index);
					return;
				}
				PrintSettings settings = loadBitmapFile(fileName, width, -1, dualColor, b);
				if (this.bitmapAction == 0) {
					// Limits for context-only storage: dotWidth up to 8184 and leftMargin up to
					// 2303 for the ordinary form, 8192 and 26208 for the extended form.
					if ((!b && (settings.dotWidth > 8184 || settings.leftMargin > 2303)) || (b && (settings.dotWidth > 8192 || settings.leftMargin > 26208)))
						throw new PortOpenException(206, "Bitmap size is too big.", (byte)0);
					this.context.putSlot(index, settings);
					return;
				}
				if (this.bitmapAction == 1) {
					int dots = settings.dotWidth;
					int rows = settings.leftMargin;
					if (dots > 8184 || rows > 2304)
						throw new PortOpenException(206, "Bitmap size is too big.", (byte)0);
					// The slot is filled before the transfer is built, because the loop below
					// reads every slot from 1 to index, including this one.
					settings.font.prepare();
					Thread.sleep(500L);
					this.context.putSlot(index, settings);
					CommandBuffer buffer = new CommandBuffer();
					byte[] command = { 27, 123, 0 };
					buffer.addChunk(command);
					byte[] payload = { 28, 113, (byte)index };
					buffer.addChunk(payload);
					int slot = 0;
					int total = 0;
					// every stored bitmap up to this index is sent again
					while (slot < index) {
						int widthLow;
						int widthHigh;
						int heightLow;
						int heightHigh;
						byte[] slotData;
						int length;
						try {
							Properties slots = this.context.slots;
							slot++;
							PrintSettings entry = (PrintSettings)slots.get(slot);
							int count = (entry.dotWidth + 7) / 8;
							int lines = (entry.leftMargin + 7) / 8;
							widthLow = count % 256;
							widthHigh = count / 256;
							heightLow = lines % 256;
							heightHigh = lines / 256;
							slotData = entry.font.prepare();
							length = slotData.length;
							if (this.bitmapVersion == 0) {
								length += 1019;
								length = length / 1020 << 10;
							}
						} catch (Exception ex) {
							this.context.removeSlot(index);
							throw new PortOpenException(106, "Bitmap number is invalid.");
						} 
						total += length;
						buffer.append((byte)widthLow);
						buffer.append((byte)widthHigh);
						buffer.append((byte)heightLow);
						buffer.append((byte)heightHigh);
						buffer.addChunk(slotData);
					} 
					// The total is checked only after all slots are gathered, so nothing is sent
					// when the sum reaches maxBitmapBytes.
					if (total >= this.maxBitmapBytes)
						throw new PortOpenException(206, "Bitmap size is too big.", (byte)0);
					sendTimedBytes(this, buffer.getBytes());
					Thread.sleep(500L);
					return;
				} 
				// Keyed storage path. The data is prefixed with a two-digit key and its size. The
				// existing key is handled by sendBitmapSelect, and the length is then compared
				// with the capacity that readBitmapSize reports.
				CommandBuffer buffer = new CommandBuffer();
				if (!b) {
					byte[] selection = new byte[0];
					CommandBuffer cmds = new CommandBuffer();
					byte[] bs = { (byte)(index / 10 | 0x30), (byte)(index % 10 | 0x30) };
					cmds.addChunk(new byte[0]);
					cmds.addChunk(new byte[] { bs[0], bs[1], 1 });
					int dots = settings.dotWidth;
					int rows = settings.leftMargin;
					// Row width is rounded up to a multiple of 32 dots because the division binds
					// before the shifts: 200 dots gives 231/32 = 7, and 7 shifted left by 5 gives
					// 224.
					int count = (dots + 31) / 32 << 2 << 3;
					cmds.addChunk(new byte[] { (byte)(count % 256), (byte)(count / 256), (byte)(rows % 256), (byte)(rows / 256) });
					cmds.addChunk(new byte[0]);
					cmds.addChunk(settings.font.toBytes());
					if (cmds.length > this.maxBitmapBytes || count > 8192 || rows > 2304)
						throw new PortOpenException(206, "Bitmap size is too big.", (byte)0);
					sendBitmapSelect(index);
					if (cmds.length > readBitmapSize())
						throw new PortOpenException(206, "Bitmap size is too big.", (byte)0);
					buffer.addChunk(selection);
					int k = cmds.length;
					// The block length is written as four little-endian bytes before the block.
					buffer.addChunk(new byte[] { (byte)k, (byte)(k >> 8), (byte)(k >> 16), (byte)(k >> 24) });
					buffer.addChunk(cmds.getBytes());
				} else {
					byte[] bitmapData = null;
					if (settings.bitmap != null) {
						bitmapData = settings.bitmap.toPrintData(index, true);
						if (bitmapData.length > 393216)
							throw new PortOpenException(114, 206);
					} 
					if (bitmapData.length > this.maxBitmapBytes)
						throw new PortOpenException(206, "Bitmap size is too big.", (byte)0);
					sendBitmapSelect(index);
					if (bitmapData.length > readBitmapSize())
						throw new PortOpenException(206, "Bitmap size is too big.", (byte)0);
					buffer.addChunk(bitmapData);
				} 
				sendTimedBytes(this, buffer.getBytes());
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(111, "The device can not perform the requested operation");
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Prints an in-memory Bitmap. Types 8 and 16 need extendedBitmapAllowed and produce the
	 * PrintBitmap form; other types produce the stored-font form. sendBitmap then picks the
	 * builder by the same type.
	 */
	public final void printBitmap(Bitmap bmp, int width, int alignment, int type, boolean inversion) {
		try {
			boolean bl = false;
			if (type == 8 || type == 16) {
				if (!this.extendedBitmapAllowed)
					throw new PortOpenException(106);
				bl = true;
			} 
			try {
				if (false)
					throw (PortOpenException)null;
				PrintSettings settings = createBitmapData(bmp, width, alignment, inversion, bl);
				sendBitmap(settings, type);
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(111, "The device can not perform the requested operation");
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Keeps option in barcodeOption for the symbology-204 branch of printBarcodeData, which
	 * encodes with height 1 and text position -11.
	 */
	public final void printQRCode(String data, int width, int option, int alignment) {
		try {
			this.barcodeOption = option;
			try {
				printBarcodeData(data, 204, 1, width, alignment, -11);
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(111, "The device can not perform the requested operation");
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * argA and argB are read only for symbologies 133, 134 and 137, where printBarcodeData
	 * converts them to unit 1.
	 */
	public final void printGS1DataBarStacked(String data, int symbology, int argA, int argB, int alignment) {
		try {
			this.barcodeArgA = argA;
			this.barcodeArgB = argB;
			try {
				printBarcodeData(data, symbology, 1, 1, alignment, -11);
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(111, "The device can not perform the requested operation");
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Validates a barcode request, renders it through RasterImage and then routes it: into
	 * commandBuffer in page mode, into pendingPrintData when rotationFlagA is 257 or 258, or as
	 * direct or batched commands. Height is converted as a vertical length and width as a
	 * horizontal one.
	 */
	public final void printBarcodeData(String data, int symbology, int height, int width, int alignment, int textPosition) throws PortOpenException {
		if (!this.barcodeSupported)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		if (data == null)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		StringTokenizer tokens = new StringTokenizer("");
		// Only 201, 202, 204, 501, 101 to 123 and 131 to 137 get a token list. Other values from
		// 502 to 505 pass the range check but keep the empty tokenizer, so they fail the lookup
		// below.
		if (symbology == 201 || symbology == 202 || symbology == 204 || symbology == 501) {
			String str = this.allowedSymbologies;
			tokens = new StringTokenizer(str, ",");
		} else {
			switch (symbology) {
			case 101,102,103,104,105,106,107,108,109,110,111,112,113,114,115,116,117,118,119,120,121,122,123-> {
					String str = this.allowedSymbologies;
					tokens = new StringTokenizer(str, ",");
				}
			default-> {
					switch (symbology) {
					case 131,132,133,134,135,136,137-> {
							String str = this.allowedSymbologies;
							tokens = new StringTokenizer(str, ",");
						}
					default-> {
							if (symbology <= 501 || symbology > 505)
								throw new PortOpenException(106, "Symbology not supported"); }
					}
				}
			}
		}
		boolean found = false;
		// Each token is compared with a one-character string whose character code equals the
		// symbology number; the first equal token accepts the request.
		while (tokens.hasMoreElements()) {
			String type = (String)tokens.nextElement();
			char[] res = new char[1];
			res[0] = (char)symbology;
			String item = new String(res);
			if (type.equals(item)) {
				found = true;
				break;
			}
			if (!tokens.hasMoreElements()) {
				found = false;
				break;
			}
		}
		if (!found)
			throw new PortOpenException(106, "Symbology not supported");
		if (height <= 0)
			throw new PortOpenException(106, "Barcode Height is Invalid");
		if (width <= 0)
			throw new PortOpenException(106, "Barcode Width is Invalid");
		// With this condition, only alignments below -3 are rejected; -1 to -3 are codes, and
		// values of 0 or more are margins.
		if (alignment < 0 && (alignment >= 0 || alignment < -3))
			throw new PortOpenException(106, "Barcode Alignment is Invalid");
		String text = data.trim();
		int hDots = toDotsY(height);
		int wDots = toDots(width);
		// Negative codes are kept as they are; only a margin is converted to unit 1.
		int position = alignment < 0 ? alignment : toDots(alignment);
		int lineWidth = toDots(this.recLineWidth);
		int vDots = toDotsY(this.hriSpacing);
		if (symbology == 110) {
			if (text.length() == 0)
				throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
			if (!text.startsWith("") && !text.startsWith("") && !text.startsWith("")) {
				String prefix = new String("");
				switch (this.hriSelection) {
					case 0:
						prefix="";
						break;
					case 1:
						prefix="";
						break;
					case 2:
						prefix="";
						break;
					default:
						break;
				} 
				text = prefix + text;
			}
		} 
		RasterImage image = new RasterImage(this.connection, this.legacy);
		CommandBuffer buffer = new CommandBuffer();
		if (text.length() == 0)
			throw new PortOpenException(106, "Not all characters in data are supported by symbology.");
		byte[] payload = { 27, 74, 0 };
		buffer.addChunk(payload);
		payload = this.context.source.barcodeStart();
		buffer.addChunk(payload);
		payload = this.context.source.barcodeMode();
		buffer.addChunk(payload);
		int hriPosition;
		// -12 and -13 select HRI positions 1 and 2; every other value, including -11, gives 0.
		if (textPosition == -12)
			hriPosition = 1;
		else if (textPosition == -13)
			hriPosition = 2;
		else
			hriPosition = 0;
		if (alignment == -1) {
			payload = this.context.source.alignLeft();
			buffer.addChunk(payload);
		} else if (alignment == -2) {
			payload = this.context.source.alignCenter();
			buffer.addChunk(payload);
		} else if (alignment == -3) {
			payload = this.context.source.alignRight();
			buffer.addChunk(payload);
		} else if (alignment >= 0) {
			payload = this.context.source.leftMargin(position);
			buffer.addChunk(payload);
		} 
		byte[] contents;
		try {
			// If the text cannot be encoded in the configured encoding, contents stay null.
			if (symbology == 204) {
				contents = RasterImage.pdf417(
						text.getBytes(this.encoding), text.getBytes(this.encoding).length, wDots, this.barcodeOption);
			} else if (symbology == 201) {
				contents = RasterImage.pdf417Extended(
						text.getBytes(this.encoding), text.getBytes(this.encoding).length,
						this.barcodeParam1, this.barcodeParam2, wDots, height, this.barcodeParam3);
			} else if (symbology == 133 || symbology == 134 || symbology == 137) {
				contents = image.twoDimensional(text, symbology, toDots(this.barcodeArgA), toDots(this.barcodeArgB));
			} else {
				contents = image.barcode(text, symbology, hDots, wDots, hriPosition, this.fontIndex);
			} 
		} catch (UnsupportedEncodingException e) {
			contents = null;
		} 
		if (this.printMode == 1) {
			EscPosBuilder encoder = new EscPosBuilder(this.context.source, this.connection, this.legacy);
			encoder.initialize(this.mapMode, 1, this.allowedSymbologies, this.context, this.encoding);
			encoder.setSettings(this);
			// In page mode, center and right are both passed to printRaw as -1.
			int nArr = alignment != -2 && alignment != -3 ? alignment : -1;
			byte[] result = encoder.printRaw(contents, height, image.getWidth(), nArr, textPosition);
			this.commandBuffer.add(result);
			return;
		} 
		// The rendered contents are not used on this path; the text is queued and rendered later
		// by rotatePrint.
		if (this.rotationFlagA == 258 || this.rotationFlagA == 257) {
			String prefix = String.valueOf(String.format("", new Object[] { Integer.valueOf(symbology), Integer.valueOf(height), Integer.valueOf(width), Integer.valueOf(textPosition) }));
			text = prefix + text;
			HashMap<Object,Object> map = new HashMap<Object,Object>();
			prefix = String.valueOf(String.format("", new Object[] { Integer.valueOf(text.length()) }));
			prefix = prefix + text + "";
			map.put("PrintData", prefix);
			map.put("RecLineSpacing", Integer.valueOf(this.recLineSpacing));
			this.pendingPrintData.add(map);
		} else {
			// Outside layout and rotation values 1 and 259, a region command carries the line
			// width and the barcode width as little-endian byte pairs. A feed of hDots - vDots - 3
			// follows; 162 - 24 - 3 gives 135, and the byte cast keeps only the low byte of values
			// above 255.
			if ((this.layoutMode != 1 && this.layoutMode != 259) || (this.rotationFlagA != 1 && this.rotationFlagA != 259)) {
				payload = this.context.source.printDirection(1);
				buffer.addChunk(payload);
				buffer.addChunk(new byte[0]);
				buffer.addChunk(new byte[0]);
				int barcodeWidth = image.getWidth();
				payload = new byte[10];
				payload[0] = 27;
				payload[1] = 87;
				payload[2] = 0;
				payload[3] = 0;
				payload[4] = 0;
				payload[5] = 0;
				payload[6] = (byte)(lineWidth % 256);
				payload[7] = (byte)(lineWidth / 256);
				payload[8] = (byte)(barcodeWidth % 256);
				payload[9] = (byte)(barcodeWidth / 256);
				buffer.addChunk(payload);
				if (this.layoutMode == 258)
					buffer.addChunk(new byte[0]);
				if (this.layoutMode == 257)
					buffer.addChunk(new byte[0]);
				int feed = hDots - vDots - 3;
				if (feed > 0) {
					payload = new byte[] { 27, 74, (byte)feed };
					buffer.addChunk(payload);
				} 
			} else {
				int number = this.layoutMode != 259 && this.rotationFlagA != 259 ? 1 : 259;
				payload = this.context.source.printDirection(number);
				buffer.addChunk(payload);
			} 
			// hriPosition is 0, 1 or 2, so the remainder by 48 equals it; position 1 gets an extra
			// feed of the font's alignTable entry plus the HRI spacing before the barcode.
			if ((this.layoutMode == 257 || this.layoutMode == 258) && hriPosition % 48 == 1) {
				payload = new byte[] { 27, 74, (byte)(parseIntList(this.alignTable)[this.fontIndex] + vDots) };
				buffer.addChunk(payload);
			} 
			buffer.addChunk(contents);
			if (this.layoutMode == 257 || this.layoutMode == 258) {
				if (hriPosition % 48 > 0) {
					payload = new byte[] { 27, 74, (byte)vDots };
					buffer.addChunk(payload);
				} 
				payload = new byte[] { 27, 74, 0 };
				buffer.addChunk(payload);
				buffer.addChunk(new byte[0]);
				buffer.addChunk(new byte[0]);
			} 
			// Left alignment and margin 0 are restored so later text is not affected by the
			// barcode's alignment.
			payload = this.context.source.alignLeft();
			buffer.addChunk(payload);
			payload = this.context.source.leftMargin(0);
			buffer.addChunk(payload);
			if (this.batchMode) {
				addDelay(5, 1);
				this.pendingChunks.add(buffer.getBytes());
			} else {
				setDelay(5, 1);
				sendBytes(this, buffer.getBytes());
			} 
		} 
	}
	
	/**
	 * The three parameters are stored in fields for the 201 branch, which receives height both as
	 * converted dots for validation and as the raw value for encoding.
	 */
	public final void printPDF417(String data, int param1, int param2, int width, int height, int param3, int alignment) {
		try {
			this.barcodeParam1 = param1;
			this.barcodeParam2 = param2;
			this.barcodeParam3 = param3;
			try {
				printBarcodeData(data, 201, height, width, alignment, -11);
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception x) {
				throw new PortOpenException(111, "The device can not perform the requested operation");
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * File-based counterpart of the Bitmap overload, with the same type rules and error mapping.
	 */
	public final void printBitmap(String fileName, int width, int alignment, int type, boolean inversion) {
		try {
			boolean oneDimension = false;
			if (type == 8 || type == 16) {
				if (!this.extendedBitmapAllowed)
					throw new PortOpenException(106);
				oneDimension = true;
			} 
			try {
				if (false)
					throw (PortOpenException)null;
				PrintSettings settings = loadBitmapFile(fileName, width, alignment, inversion, oneDimension);
				sendBitmap(settings, type);
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception x) {
				throw new PortOpenException(111, "The device can not perform the requested operation");
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Byte-array counterpart; the bytes are decoded by RasterConverter.
	 */
	public final void printBitmap(byte[] data, int width, int alignment, int type, boolean inversion) {
		try {
			boolean requireReverse = false;
			if (type == 8 || type == 16) {
				if (!this.extendedBitmapAllowed)
					throw new PortOpenException(106);
				requireReverse = true;
			} 
			try {
				if (false)
					throw (PortOpenException)null;
				PrintSettings settings = loadBitmapBytes(data, width, alignment, inversion, requireReverse);
				sendBitmap(settings, type);
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception x) {
				throw new PortOpenException(111, "The device can not perform the requested operation");
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Builds the raster-image form of a stored-font bitmap and aligns it by shifting pixels as
	 * well as by command. Centering shifts the row by half the padding. Right alignment shifts it
	 * by the full padding. checkRotation adds rotation 259 as a trigger for the turned layout.
	 */
	public final byte[] buildBitmapData(PrintSettings settings, boolean checkRotation) {
		try {
			CommandBuffer buffer = new CommandBuffer();
			try {
				byte[] command;
				if (!this.startSent) {
					command = this.context.source.lineFeed();
					buffer.addChunk(command);
					this.startSent = true;
				}
				command = this.context.source.beginImage();
				buffer.addChunk(command);
				byte[] image = settings.font.toBytes();
				int i = settings.printDensity;
				int j = this.context.getScaleY();
				if (this.rotationFlagB == 259 || (checkRotation && this.rotation == 259)) {
					image = reverseBitOrder(shiftBitmapRows(image, settings.dotWidth, settings.width));
					if (i == -2) {
						command = this.context.source.alignCenter();
						buffer.addChunk(command);
						// Center example: a 4-byte row of 27 dots has 5 padding bits. Passing 27 +
						// 5/2 = 29 as the dot count shifts by 32 - 29 = 3 bits and leaves 2 bits
						// on the right.
						image = shiftBitmapRows(image, settings.dotWidth + (settings.width * 8 - settings.dotWidth) / 2, settings.width);
					} else if (i == -1) {
						command = this.context.source.alignRight();
						buffer.addChunk(command);
						image = shiftBitmapRows(image, settings.dotWidth, settings.width);
					} else if (i == -3) {
						command = this.context.source.alignLeft();
						buffer.addChunk(command);
					} else {
						if (i < 0)
							throw new PortOpenException(106, "Alignment is invalid or too long");
						int k = toDots(this.recLineWidth) - settings.dotWidth * j - i;
						if (k < 0)
							k = 0;
						command = this.context.source.leftMargin(k);
						buffer.addChunk(command);
					} 
				} else if (i == -2) {
					command = this.context.source.alignCenter();
					buffer.addChunk(command);
					image = shiftBitmapRows(image, settings.dotWidth + (settings.width * 8 - settings.dotWidth) / 2, settings.width);
				} else if (i == -1) {
					command = this.context.source.alignLeft();
					buffer.addChunk(command);
				} else if (i == -3) {
					command = this.context.source.alignRight();
					buffer.addChunk(command);
					image = shiftBitmapRows(image, settings.dotWidth, settings.width);
				} else {
					if (i < 0)
						throw new PortOpenException(106, "Alignment is invalid or too long");
					command = this.context.source.leftMargin(i);
					buffer.addChunk(command);
				} 
				command = this.context.source.lineSpacing(0);
				buffer.addChunk(command);
				command = this.context.source.rasterImage(image, settings.dotWidth, settings.leftMargin);
				buffer.addChunk(command);
				command = this.context.source.alignLeft();
				buffer.addChunk(command);
				command = this.context.source.leftMargin(0);
				buffer.addChunk(command);
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.", (byte)0);
			} 
			return buffer.getBytes();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Accepts units 1 to 4 and silently ignores other values. Every stored length is converted
	 * from the old unit to the new one, so its physical size stays the same. mapMode is assigned
	 * last because the conversions read the old value.
	 */
	public final synchronized void setMapMode(int mode) {
		if (mode != 1 && mode != 2 && mode != 3 && mode != 4)
			return;
		int current = this.mapMode;
		if (mode != current) {
			this.recLineWidth = toDotsMapped(current, mode, this.recLineWidth);
			this.hriSpacing = toDotsMappedY(this.mapMode, mode, this.hriSpacing);
			this.recLineSpacing = toDotsMapped(this.mapMode, mode, this.recLineSpacing);
			this.pageModeArea[0] = toDotsMapped(this.mapMode, mode, this.pageModeArea[0]);
			this.pageModeArea[1] = toDotsMappedY(this.mapMode, mode, this.pageModeArea[1]);
			this.pageModePrintArea[0] = toDotsMapped(this.mapMode, mode, this.pageModePrintArea[0]);
			this.pageModePrintArea[1] = toDotsMappedY(this.mapMode, mode, this.pageModePrintArea[1]);
			this.pageModePrintArea[2] = toDotsMapped(this.mapMode, mode, this.pageModePrintArea[2]);
			this.pageModePrintArea[3] = toDotsMappedY(this.mapMode, mode, this.pageModePrintArea[3]);
			this.pageModeHorizontal = toDotsMapped(this.mapMode, mode, this.pageModeHorizontal);
			this.pageModeVertical = toDotsMappedY(this.mapMode, mode, this.pageModeVertical);
			this.mapMode = mode;
		} 
	}
	
	/**
	 * Stores the position in mapMode units only; no command is sent here.
	 */
	public final void setPageModeHorizontalPosition(int position) throws PortOpenException {
		if (this.pageModeStation != 2 || position < 0)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		this.pageModeHorizontal = position;
	}
	
	public final void setPageModePrintDirection(int direction) throws PortOpenException {
		boolean bl = false;
		if (this.pageModeStation == 2 &&
				(direction == 1 || direction == 2 || direction == 3 || direction == 4))
			bl = true;
		if (!bl)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		this.printDirection = direction;
	}
	
	/**
	 * Accepts "x,y,width,height" and ignores fields after the fourth. Fewer than four fields is
	 * rejected, and a non-numeric field throws NumberFormatException. The corner and the far edge
	 * x+width, y+height must both lie inside pageModeArea. For example, with an area of 576 by
	 * 936, "100,0,500,0" fails because 600 is greater than 576.
	 */
	public final void setPageModePrintArea(String area) throws PortOpenException {
		boolean bl = false;
		int[] values = new int[4];
		if (this.pageModeStation == 2) {
			String[] parts = area.split(",");
			int count = 0;
			for (int k = 0; k < parts.length; k++) {
				values[count] = Integer.parseInt(parts[k]);
				count++;
				if (count >= values.length)
					break;
			}
			if (count == values.length) {
				int x = values[0];
				int y = values[1];
				if (x >= 0 && this.pageModeArea[0] >= x && y >= 0 &&
						this.pageModeArea[1] >= y)
					bl = true;
				int right = x + values[2];
				int bottom = y + values[3];
				if (right < 0 || this.pageModeArea[0] < right || bottom < 0 ||
						this.pageModeArea[1] < bottom)
					bl = false;
			} 
		} 
		if (!bl)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		this.pageModePrintArea[0] = values[0];
		this.pageModePrintArea[1] = values[1];
		this.pageModePrintArea[2] = values[2];
		this.pageModePrintArea[3] = values[3];
		String str1 = new String(String.valueOf(this.pageModePrintArea[0]));
		str1 = new String(String.valueOf(this.pageModePrintArea[1]));
		str1 = new String(String.valueOf(this.pageModePrintArea[2]));
		str1 = new String(String.valueOf(this.pageModePrintArea[3]));
	}
	
	/**
	 * Clears connection.buffer and reads from the connection until readBlock returns nothing, so
	 * earlier replies are not mistaken for this command's. Then it writes the command in pieces of
	 * at most 3072 bytes, sleeping 30 ms before each. A null command only performs the clearing.
	 */
	protected final void sendCommand(byte[] command) {
		try {
			int[] status = new int[2];
			this.connection.buffer = new CommandBuffer();
			this.connection.bufferLength = 0;
			byte[] discard = new byte[256];
			// drains whatever is still waiting on the connection
			for (int i = 256; i > 0; i = this.connection.readBlock(discard, i)) {
			}
			if (command == null)
				return;
			int remaining = command.length;
			int pos = 0;
			boolean bl = false;
			int sent = 0;
			while (remaining > 0) {
				try {
					Thread.sleep(30L);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				int chunkLength;
				try {
					chunkLength = (remaining >= 3072) ? 3072 : remaining;
					byte[] chunk = new byte[chunkLength];
					System.arraycopy(command, pos, chunk, 0, chunkLength);
					// The second argument is false only for the first piece of a command.
					this.connection.writeBytes(chunk, bl);
					sent += chunkLength;
					// After each full 3072 bytes, up to 256 reply bytes are read and parsed. Bytes
					// past status[1] are kept. A non-zero status stops the transfer. For example,
					// 7000 bytes go out as 3072, 3072 and 856, with status reads after the first
					// two.
					if (3072 <= sent) {
						byte[] reply = new byte[256];
						int received = this.connection.readBlock(reply, 256);
						for (int b = 0; b < received; b++)
							this.connection.buffer.append(reply[b]);
						this.connection.bufferLength += received;
						if (this.connection.bufferLength > 0) {
							status[0] = 0;
							status[1] = 0;
							status = this.connection.parseStatus(
									this.connection.buffer.getBytes(), this.connection.bufferLength);
							this.connection.dropBuffered(
									this.connection.buffer.getBytes(), this.connection.bufferLength);
							int rest = this.connection.bufferLength - status[1];
							byte[] remainder = new byte[rest];
							System.arraycopy(this.connection.buffer.getBytes(), status[1], remainder, 0, rest);
							this.connection.buffer = new CommandBuffer();
							this.connection.buffer.addChunk(remainder);
							this.connection.bufferLength = rest;
							if (status[0] != 0)
								throw new JposException(status[0]);
						} 
						sent -= 3072;
					} 
				} catch (JposException je) {
					throw je;
				} catch (Exception ex) {
					// Any other failure while writing is reported as connection error 1009, which
					// the callers map to result code 108.
					throw new JposException(1009);
				} 
				pos += chunkLength;
				remaining -= chunkLength;
				bl = true;
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	public final void setPageModeVerticalPosition(int position) throws PortOpenException {
		if (this.pageModeStation != 2 || position < 0)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		this.pageModeVertical = position;
	}
	
	/**
	 * Prints text by the same routes as barcodes, but chooses by rotation. In page mode, text goes
	 * to commandBuffer. Under rotation 257 or 258, it is queued with the current line spacing.
	 * Otherwise, EscPosBuilder encodes it with the current rotation, and it is sent or batched.
	 * Empty text is rejected only on that last path.
	 */
	public final void printNormal(String text) {
		try {
			if (text == null)
				throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
			int k = 1;
			this.pendingBuffer = true;
			if (this.printMode == 1) {
				EscPosBuilder encoder = new EscPosBuilder(this.context.source, this.connection, this.legacy);
				encoder.initialize(this.mapMode, 1, this.allowedSymbologies, this.context, this.encoding);
				encoder.setSettings(this);
				byte[] result = encoder.printPage(text);
				this.commandBuffer.add(result);
				return;
			} 
			if (this.rotation == 258 || this.rotation == 257) {
				byte[] empty = new byte[0];
				String printData = new String(empty).concat(text);
				HashMap<String,Object> m = new HashMap<String,Object>();
				m.put("PrintData", printData);
				m.put("RecLineSpacing", Integer.valueOf(this.recLineSpacing));
				this.pendingPrintData.add(m);
			} else {
				if (text == null)
					throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
				if (text.length() <= 0)
					throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
				EscPosBuilder encoder = new EscPosBuilder(this.context.source, this.connection, this.legacy);
				if (this.pendingBuffer)
					k = this.rotation;
				encoder.initialize(this.mapMode, k, this.allowedSymbologies, this.context, this.encoding);
				encoder.setSettings(this);
				byte[] result = encoder.printText(text, this.startSent);
				// pendingBuffer is set at the start of every call, so in batch mode text is always
				// queued and its estimate is added; otherwise the estimate is replaced just before
				// sending.
				if (this.batchMode && this.pendingBuffer) {
					this.pendingBuffer = false;
					this.pendingChunks.add(result);
					this.estimatedTime += encoder.getEstimatedTime();
				} else {
					this.estimatedTime = encoder.getEstimatedTime();
					sendBytes(this, result);
				} 
				// Records where the encoded text left the print position, so the next image knows
				// whether to start with a line feed.
				this.startSent = encoder.isAtLineStart();
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Sends with no reply wait and without the logging that sendBytes does.
	 */
	protected final void sendNoWait(byte[] command) {
		sendBytesWait(null, command, false);
	}
	
	public final int getMapMode() {
		return this.mapMode;
	}
	
	public final String getPageModeArea() {
		String res = "";
		if (this.pageModeStation == 2)
		    res = String.valueOf(this.pageModeArea[0]) + "," +
		    		String.valueOf(this.pageModeArea[1]);
		return res;
	}
	
	public final int getPageModeDescriptor() {
		return this.pageModeDescriptor;
	}
	
	public final int getPageModeHorizontalPosition() {
		return this.pageModeHorizontal;
	}
	
	public final String getPageModePrintArea() {
		String res = "";
		if (this.pageModeStation == 2)
			res = String.valueOf(this.pageModePrintArea[0]) + "," +
					String.valueOf(this.pageModePrintArea[1]) + "," +
					String.valueOf(this.pageModePrintArea[2]) + "," +
					String.valueOf(this.pageModePrintArea[3]);
		return res;
	}
	
	public final int getPageModePrintDirection() {
		return this.printDirection;
	}
	
	public final int getPageModeStation() {
		return this.pageModeStation;
	}
	
	public final int getPageModeVerticalPosition() {
		return this.pageModeVertical;
	}
	
	public final int getRecLineSpacing() {
		return this.recLineSpacing;
	}
	
	public final int getRecLineWidth() {
		return this.recLineWidth;
	}
	
	/**
	 * Applies font fontNumber from the parsed tables; a number past the end of a table throws
	 * ArrayIndexOutOfBoundsException. hriSpacing is set from widthTable before it is read back, so
	 * the new value feeds the later conversions. fontSize becomes charactersPerLine of the font's
	 * alignTable entry.
	 */
	public final synchronized void selectFont(int fontNumber) {
		parseIntList(this.codeTable);
		int widths[] = parseIntList(this.widthTable);
		int aligns[] = parseIntList(this.alignTable);
		int fonts[] = parseIntList(this.fontTable);
		int spacings[] = parseIntList(this.spacingTable);
		this.fontIndex = fonts[fontNumber];
		this.hriSpacing = toDotsMappedY(1, this.mapMode, widths[fontNumber]);
		this.fontSpacing = spacings[fontNumber];
		int i = this.recLineSpacing;
		i = toDotsY(i);
		int j = this.recLineWidth;
		j = toDots(j);
		int k = this.hriSpacing;
		k = toDotsY(k);
		this.fontWidthScale = calcFontScale(i);
		this.fontSize = charactersPerLine(aligns[fontNumber]);
		calcAlignedPos(j, widths[0], k, i);
	}
	
	/** parseIntList, under the name EscPosBuilder calls */
	static int[] toTable(String s) {
		return parseIntList(s);
	}
	
	/**
	 * Sends with a reply expected and logs the payload; unlike printing, it does not touch the
	 * estimate.
	 */
	protected final void sendSync(byte[] command) {
		sendBytes(null, command);
	}
	
	/**
	 * Rejects heights of 0 or less. A height that converts to more than 255 in unit 1 is capped at
	 * 255 and converted back to mapMode. fontWidthScale is then recomputed from the spacing in
	 * unit 1.
	 */
	public final synchronized void setRecLineSpacing(int height) throws PortOpenException {
		if (height <= 0)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		this.recLineSpacing = height;
		if (toDotsY(this.recLineSpacing) > 255)
			this.recLineSpacing = toDotsMappedY(1, this.mapMode, 255);
		int i = this.recLineSpacing;
		i = toDotsY(i);
		int j = this.recLineWidth;
		j = toDots(j);
		int k = this.hriSpacing;
		k = toDotsY(k);
		int[] widths = parseIntList(this.widthTable);
		this.fontWidthScale = calcFontScale(i);
		calcAlignedPos(j, widths[0], k, i);
	}
	
	/**
	 * A feed of 0 means 100; other values must be 1 to 100. The request only goes out under
	 * rotation 1 or 259, and since rotatePrint allows only 1, 257, 258 and 259, the 0x103 mask
	 * matches 259 alone. It is sent as text through printNormal, so page-mode and batch routing
	 * apply.
	 */
	public final void cutPaper(int feedAmount) throws PortOpenException {
		if (!this.cutSupported)
			throw new PortOpenException(106, "The receipt printer does not have paper cutting ability");
		if (feedAmount == 0)
			feedAmount = 100;
		if (feedAmount < 0 || feedAmount > 100)
			throw new PortOpenException(106, "The invalid percentage was specified");
		if (this.rotation == 1 || (this.rotation & 0x103) == 259) {
			String str = new String("" + feedAmount + "");
			printNormal(str);
		} 
	}
	
	/**
	 * Option 2 needs bit 0x2 of cutFlags, option 8 is always allowed, and every other option is
	 * rejected. Direct sends leave estimatedTime unchanged.
	 */
	public final void markFeed(int option) throws PortOpenException {
		byte[] data;
		switch (option) {
			case 2:
				if ((this.cutFlags & 0x2) != 2)
					throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
				data = new byte[] { 29, 12 };
				break;
			case 8:
				data = new byte[] { 12 };
				break;
			default:
				throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		} 
		if (this.batchMode) {
			this.pendingChunks.add(data);
			addDelay(10, 1);
		} else {
			sendBytes(this, data);
		} 
	}
	
	/**
	 * Requires page-mode support, station 2 and rotation 1; a mode equal to the current one does
	 * nothing. Mode 1 starts a new buffer. Mode 2 sends the buffer but stays in mode 1 and keeps
	 * it. Mode 3 sends and then clears. Mode 4 clears without sending. Other values are ignored.
	 */
	public final void pageModePrint(int mode) throws PortOpenException {
		if (!this.pageModeSupported)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		if (this.pageModeStation != 2 || this.rotation != 1)
			throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
		if (mode != this.printMode)
			switch (mode) {
				case 1:
					this.printMode = mode;
					this.commandBuffer = new Vector();
					break;
				case 2:
					if (this.printMode != 1)
						throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
					flushCommandBuffer();
					break;
				case 3:
					flushCommandBuffer();
					// falls through to clear the buffer
				case 4:
					// Reached by mode 4, and by mode 3 after its flush. Since a mode equal to
					// printMode never gets here, this rejects mode 4 only when page mode was not
					// active.
					if (this.printMode == 3)
						throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
					this.commandBuffer.removeAllElements();
					this.printMode = 3;
					break;
			}  
	}
	
	/**
	 * Control 11 starts a batch and keeps the existing queue if one is already running. Control 12
	 * sends every queued chunk as one payload and then ends the batch. Other values give code 106.
	 */
	public final void transactionPrint(int control) {
		try {
			try {
				if (control != 11 && control != 12)
					throw new PortOpenException(106);
				if (control == 11) {
					if (!this.batchMode) {
						this.batchMode = true;
						this.pendingChunks = new Vector();
					} 
					return;
				} 
				if (control == 12) {
					int j = this.pendingChunks.size();
					if (j > 0) {
						CommandBuffer buffer = new CommandBuffer();
						for (int k = 0; k < j; k++)
							buffer.addChunk((byte[])this.pendingChunks.elementAt(k));
						// Sent before estimatedTime is reset, so the timeout covers everything the
						// batch added.
						sendBytes(this, buffer.getBytes());
					} 
					this.batchMode = false;
					this.pendingFlag = false;
					this.pendingChunks.removeAllElements();
					this.estimatedTime = 0L;
				} 
			} catch (PortOpenException pe) {
				throw pe;
			} catch (Exception ex) {
				throw new PortOpenException(111, "The device can not perform the requested operation");
			} 
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * The low 12 bits pick the rotation: 1, 257 (needs raster support), 258 (needs image support)
	 * or 259. Bit 0x1000 applies it to barcodes and bit 0x2000 to bitmaps. For example, 0x3102
	 * gives rotation 258 for text, barcodes and bitmaps.
	 */
	public final void rotatePrint(int inRotate) throws PortOpenException {
		int oldRotate = this.rotation;
		int rotate = inRotate & 0xfff;
		switch (rotate) {
			case 1:
				break;
			case 257:
				if (!this.rasterSupported)
					throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
				break;
			case 258:
				if (!this.imageSupported)
					throw new PortOpenException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
				break;
			case 259:
				break;
			default:
				throw new PortOpenException(106, "Invalid value specified for rotation");
		} 
		int rotationA = ((inRotate & 0x1000) != 0) ? rotate : 1;
		int rotationB = ((inRotate & 0x2000) != 0) ? rotate : 1;
		// Switching to 1 or 259 in the middle of a line marks the change and treats the position
		// as a line start.
		if ((rotate == 1 || rotate == 259) && rotate != oldRotate && !this.startSent) {
			this.rotationChanged = true;
			this.startSent = true;
		} 
		// Queued rotated data is rendered with the old rotation before the new one is stored;
		// rendering it after the assignment would use the wrong orientation.
		if (this.pendingPrintData.size() > 0) {
			EscPosBuilder encoder = new EscPosBuilder(this.context.source, this.connection, this.legacy);
			encoder.initialize(this.mapMode, this.rotation, this.allowedSymbologies, this.context, this.encoding);
			encoder.setSettings(this);
			byte[] result = encoder.printReceipt(this.pendingPrintData, oldRotate);
			if (this.batchMode) {
				this.pendingChunks.add(result);
			} else {
				sendBytes(this, result);
			} 
			this.pendingPrintData.clear();
			this.pendingPrintData = new ArrayList();
			this.context.slotLimit = 900;
		} 
		this.rotation = rotate;
		this.rotationFlagA = rotationA;
		this.rotationFlagB = rotationB;
	}
	
	/**
	 * Converts a vertical length from mapMode to unit 1 through context.scaleToTarget.
	 */
	protected final int toDotsY(int length) {
		return this.context.scaleToTarget(this.mapMode, 1, length);
	}
	
	/**
	 * The division is integer division and happens before Math.round, so the result is truncated:
	 * 936/25 gives 37. A width of 0 throws ArithmeticException.
	 */
	public final int charactersPerLine(int width) {
		int res = 0;
		if(this.imageSupported || this.rasterSupported)
			res = Math.round(this.paperDots / width);
		return res;
	}
	
	protected void onInit() {
	}
	
	/**
	 * Enters page mode: station 2, origin and direction reset, and print area zeroed. The area
	 * width is recLineWidth, already in mapMode units. The height is paperDots converted from unit
	 * 1 to mapMode. With bitmapAction 0 the descriptor becomes 10 | 5 = 15.
	 */
	public final void applySettings() {
		this.pageModeStation = 2;
		this.pageModeDescriptor = 10;
		this.pageModeVertical = 0;
		this.pageModeHorizontal = 0;
		this.printDirection = 1;
		this.pageModeArea[0] = this.recLineWidth;
		this.pageModeArea[1] = toDotsMapped(1, this.mapMode, this.paperDots);
		this.pageModePrintArea[0] = 0;
		this.pageModePrintArea[1] = 0;
		this.pageModePrintArea[2] = 0;
		this.pageModePrintArea[3] = 0;
		if (this.bitmapAction == 0)
			this.pageModeDescriptor |= 0x5;
	}
	
	/**
	 * Drops all held output: page-mode buffer, batch queue, rotated queue and rotation, none of
	 * which is sent. It then sends the status source's cancel command, if any, and calls
	 * sleep(500L). The initialize command follows only when that step threw no connection error,
	 * and errors from the initialize command are ignored as well.
	 */
	public final void clearBuffer() {
		this.estimatedTime = 0L;
		if (this.printMode != 3 || this.commandBuffer.size() > 0) {
			this.printMode = 3;
			this.commandBuffer.removeAllElements();
		} 
		if (this.batchMode || this.pendingChunks.size() > 0) {
			this.batchMode = false;
			this.pendingFlag = false;
			this.pendingChunks.removeAllElements();
		} 
		boolean reset = false;
		if (this.rotation != 1 || this.pendingPrintData.size() > 0) {
			this.rotationFlagB = this.rotationFlagA = this.rotation = 1;
			this.pendingPrintData.clear();
			this.pendingPrintData = new ArrayList();
		} 
		try {
			if (false)
				throw (JposException)null;
			byte[] statusCommand = this.statusSource.cancelCommand();
			if (statusCommand != null) {
				sendCommand(statusCommand);
				sleep(500L);
			} 
			reset = true;
		} catch (JposException je) {
		} 
		if (reset) {
			byte[] resetCommand = this.statusSource.initializeCommand();
			try {
				if (false)
					throw (JposException)null;
				sendCommand(resetCommand);
			} catch (JposException je) {
			}
		} 
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
