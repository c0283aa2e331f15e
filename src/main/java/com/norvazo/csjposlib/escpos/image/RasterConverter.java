/*
 * Loads an image from an Android Bitmap, an image file path or encoded image bytes, scales it to
 * an optional target width keeping its aspect ratio, flattens transparency onto white and packs it
 * into a bottom-up, 4-byte-padded 24-bit BGR buffer. That buffer is converted once, during
 * construction, into data: either 1-bit-per-dot rows (ordered dither, or a fixed cut when
 * threshold is set) or, when grayscale is set, one gray byte per pixel, both top row first. The
 * public methods repackage the 1-bit rows for printing: prepare into 8-dot vertical column bytes,
 * toRasterBytes into columns padded to 32 dots, and toBlockRows into 24-dot bands; the first two
 * cache their result. Load and conversion failures become PortOpenException codes, which the
 * constructors rethrow without declaring them.
 */
package com.norvazo.csjposlib.escpos.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.norvazo.csjposlib.escpos.BitmapInfo;
import com.norvazo.csjposlib.port.exception.PortOpenException;

import java.util.ArrayList;
import java.util.List;

/**
 * RasterConverter converts an image to raster form for printing.
 * 
 */
public final class RasterConverter {

	/**
	 * Bytes per row of data, set by the conversion step: the 4-byte-padded 1-bit stride after
	 * dithering or thresholding, the pixel width after grayscale, and 0 when the bit depth is
	 * rejected.
	 */
	private int bytesPerRow = 0;
	/**
	 * Converted image, top row first; filled once during construction and read by every output
	 * method.
	 */
	private byte[] data = null;
	/**
	 * Scaled width and height plus bitDepth, which the load methods always set to 24.
	 */
	private BitmapInfo info = new BitmapInfo();
	/**
	 * Cache for prepare; built on its first call, then returned as the same array.
	 */
	private byte[] columnData = null;
	/**
	 * Cache for toRasterBytes; stays null when the size limits there are not met.
	 */
	private byte[] rowData = null;
	/**
	 * When set, and grayscale is not, a fixed luminance cut replaces the ordered dither.
	 */
	private boolean threshold = false;
	private boolean grayscale = false;
	/**
	 * Scaled pixel size copied from info after loading; returned by getDotWidth and getLeftMargin.
	 */
	private int pixelWidth;
	private int pixelHeight;

	/**
	 * Constructs a RasterConverter Object and loads the image into memory
	 * 
	 * @param bitmap
	 *            A bitmap object
	 * @throws PortOpenException
	 *             If the specifed Bitmap does not represent a supported Bitmap
	 *             file or if an error occurs while opening the file.
	 */
	public RasterConverter(Bitmap bitmap, int maxWidth, boolean threshold, boolean grayscale) {
		// Both flags must be set before loading, because the load method ends by calling the
		// conversion that reads them.
		this.threshold = threshold;
		this.grayscale = grayscale;
		try {
			loadBitmap(bitmap, maxWidth);
		} catch (PortOpenException e) {
			// rethrowUnchecked never returns; the throw keyword only satisfies the compiler, and
			// the original PortOpenException reaches the caller unwrapped.
			throw RasterConverter.<RuntimeException>rethrowUnchecked(e);
		}
		pixelWidth = info.width;
		pixelHeight = info.height;
	}

	/**
	 * Constructs a RasterConverter Object and loads the image into memory
	 * 
	 * @param filename
	 *            A fully qualified filename to an image file.
	 * @throws PortOpenException
	 *             If the specifed file does not represent a supported image
	 *             file or if an error occurs while opening the file.
	 */
	public RasterConverter(String filename, int maxWidth, boolean threshold, boolean grayscale) {
		this.threshold = threshold;
		this.grayscale = grayscale;
		try {
			loadFile(filename, maxWidth);
		} catch (PortOpenException e) {
			throw RasterConverter.<RuntimeException>rethrowUnchecked(e);
		}
		pixelWidth = info.width;
		pixelHeight = info.height;
	}

	/**
	 * Decodes encoded image bytes in any format BitmapFactory accepts; otherwise the same flow as
	 * the Bitmap and path constructors.
	 */
	public RasterConverter(byte[] bitmapBytes, int maxWidth, boolean threshold, boolean grayscale) {
		this.threshold = threshold;
		this.grayscale = grayscale;
		try {
			loadBytes(bitmapBytes, maxWidth);
		} catch (PortOpenException e) {
			throw RasterConverter.<RuntimeException>rethrowUnchecked(e);
		}
		pixelWidth = info.width;
		pixelHeight = info.height;
	}

	/**
	 * Scales the caller's bitmap, packs it into a local 24-bit buffer and hands that to the dither
	 * or grayscale step; only info and data outlive the call.
	 */
	private void loadBitmap(Bitmap sourceBitmap, int maxWidth) throws PortOpenException {
		Bitmap resizeBitmap = null;
		int stride;
		byte[] pixelBytes;
		try {
			int originalWidth = sourceBitmap.getWidth();
			int originalHeight = sourceBitmap.getHeight();
			int targetWidth;
			int targetHeight;
			// A positive maxWidth fixes the width and keeps the aspect ratio by integer division:
			// 600x300 at maxWidth 384 gives 384x192, and a result of 0 is raised to 1. A larger
			// maxWidth enlarges the image; zero or less keeps the source size.
			if (maxWidth > 0) {
				targetWidth = maxWidth;
				targetHeight = originalHeight * targetWidth / originalWidth;
				if (targetHeight == 0)
					targetHeight = 1;
			} else {
				targetWidth = sourceBitmap.getWidth();
				targetHeight = sourceBitmap.getHeight();
			}

			int sourceWidth = sourceBitmap.getWidth();
			int sourceHeight = sourceBitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(((float) targetWidth / sourceWidth), ((float) targetHeight / sourceHeight));
			// On OutOfMemoryError the heap is collected and the scaling is tried once more; a
			// second failure reaches the outer handler and becomes code 206.
			try {
				resizeBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
			} catch (OutOfMemoryError e) {
				System.gc();
				resizeBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
			}
			if (resizeBitmap == null)
				throw new PortOpenException(207, "createBitmap errort.", (byte) 0);

			int width = resizeBitmap.getWidth();
			int height = resizeBitmap.getHeight();

			info.width = width;
			info.height = height;
			info.bitDepth = 24;

			// Bottom-up 24-bit BGR rows padded to 4 bytes, alpha blended onto white
			stride = ((info.width * info.bitDepth + 31) / 32) << 2;
			pixelBytes = new byte[info.height * stride];
			int[] pixels = new int[width * height];
			resizeBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int color = pixels[(y * width + x)];
					int alpha = color >>> 24;
					// The row index is flipped, so the image's top row is stored last in the
					// buffer.
					int offset = x * 3 + (height - y - 1) * stride;
					// Each channel is composited onto white as c*alpha/255 + (255-alpha): alpha 0
					// gives 255 whatever the color, alpha 128 over a black channel gives 127.
					// Bytes are written blue, green, red.
					pixelBytes[(offset++)] = (byte) (alpha * (color & 0xFF) / 255 + (255 - alpha));
					pixelBytes[(offset++)] = (byte) (alpha * (color >> 8 & 0xFF) / 255 + (255 - alpha));
					pixelBytes[(offset++)] = (byte) (alpha * (color >> 16 & 0xFF) / 255 + (255 - alpha));
				}
			}
		} catch (PortOpenException e) {
			// Rethrown as is so its specific code is not replaced by the generic 106 below.
			throw e;
		} catch (OutOfMemoryError e) {
			throw new PortOpenException(206, "Bitmap size is too big.", (byte) 0);
		} catch (Exception e) {
			throw new PortOpenException(106);
		} finally {
			// The identity check keeps the caller's own bitmap from being recycled when
			// createBitmap returns the source object itself.
			if (resizeBitmap != null && !resizeBitmap.equals(sourceBitmap)) {
				resizeBitmap.recycle();
			}
		}

		// Runs after the finally block, so the scaled bitmap is already recycled when the output
		// buffer is allocated.
		try {
			if (!grayscale)
				this.data = ditherRows(pixelBytes, stride);
			else
				this.data = grayscaleRows(pixelBytes, stride);
		} catch (OutOfMemoryError e) {
			throw new PortOpenException(106);
		} catch (Exception e) {
			throw new PortOpenException(106);
		}
	}

	/**
	 * Decodes in two passes: the first reads only the header size to compute the target, the
	 * second decodes the full image at full resolution.
	 */
	private void loadFile(String filename, int maxWidth) throws PortOpenException {
		BitmapFactory.Options bitmapFactoryOptions = null;
		Bitmap bitmap = null;
		Bitmap resizeBitmap = null;
		int stride;
		byte[] pixelBytes;
		try {
			bitmapFactoryOptions = new BitmapFactory.Options();
			bitmapFactoryOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, bitmapFactoryOptions);

			// BitmapFactory leaves outWidth and outHeight at -1 when it cannot read the header, so
			// unreadable or missing files end here with code 207.
			if (bitmapFactoryOptions.outWidth < 0 || bitmapFactoryOptions.outHeight < 0) {
				throw new PortOpenException(207, "unsupported format.", (byte) 0);
			}

			int targetWidth;
			int targetHeight;
			if (maxWidth > 0) {
				targetWidth = maxWidth;
				targetHeight = bitmapFactoryOptions.outHeight * maxWidth / bitmapFactoryOptions.outWidth;
				if (targetHeight == 0)
					targetHeight = 1;
			} else {
				targetWidth = bitmapFactoryOptions.outWidth;
				targetHeight = bitmapFactoryOptions.outHeight;
			}

			bitmapFactoryOptions.inJustDecodeBounds = false;
			bitmapFactoryOptions.inSampleSize = 1;
			bitmap = BitmapFactory.decodeFile(filename, bitmapFactoryOptions);

			// A null full decode is reported as unsupported format (207) rather than as a scaling
			// error.
			if (bitmap != null) {
				int resizeWidth = targetWidth;
				int resizeHeight = targetHeight;
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale((float) resizeWidth / bitmapWidth, (float) resizeHeight / bitmapHeight);
				try {
					resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
				} catch (OutOfMemoryError e) {
					System.gc();
					resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
				}
			} else
				throw new PortOpenException(207, "unsupported format.", (byte) 0);
			if (resizeBitmap != null) {
				int width = resizeBitmap.getWidth();
				int height = resizeBitmap.getHeight();

				info.width = width;
				info.height = height;
				info.bitDepth = 24;

				// Bottom-up 24-bit BGR rows padded to 4 bytes, alpha blended onto white
				stride = ((info.width * info.bitDepth + 31) / 32) << 2;
				pixelBytes = new byte[info.height * stride];
				int[] pixels = new int[width * height];
				resizeBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						int color = pixels[(y * width + x)];
						int alpha = color >>> 24;
						int offset = x * 3 + (height - y - 1) * stride;
						pixelBytes[(offset++)] = (byte) (alpha * (color & 0xFF) / 255 + (255 - alpha));
						pixelBytes[(offset++)] = (byte) (alpha * (color >> 8 & 0xFF) / 255 + (255 - alpha));
						pixelBytes[(offset++)] = (byte) (alpha * (color >> 16 & 0xFF) / 255 + (255 - alpha));
					}
				}

				// Both bitmaps are released as soon as their pixels are copied, before the
				// conversion step allocates its buffer.
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (resizeBitmap != null) {
					resizeBitmap.recycle();
				}
			} else
				throw new PortOpenException(207, "createBitmap errort.", (byte) 0);
		} catch (PortOpenException e) {
			throw e;
		} catch (OutOfMemoryError e) {
			throw new PortOpenException(206, "Bitmap size is too big.", (byte) 0);
		} catch (Exception e) {
			throw new PortOpenException(106);
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (resizeBitmap != null) {
				resizeBitmap.recycle();
			}
		}

		try {
			if (!grayscale)
				this.data = ditherRows(pixelBytes, stride);
			else
				this.data = grayscaleRows(pixelBytes, stride);
		} catch (OutOfMemoryError e) {
			throw new PortOpenException(106);
		} catch (Exception e) {
			throw new PortOpenException(106);
		}
	}

	/**
	 * Same two-pass decode as loadFile, reading from an array; a null array throws at
	 * bytes.length, which the generic handler maps to code 106.
	 */
	private void loadBytes(byte[] bytes, int maxWidth) throws PortOpenException {
		BitmapFactory.Options bitmapFactoryOptions = null;
		Bitmap bitmap = null;
		Bitmap resizeBitmap = null;
		int stride;
		byte[] pixelBytes;
		try {
			bitmapFactoryOptions = new BitmapFactory.Options();
			bitmapFactoryOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapFactoryOptions);

			if (bitmapFactoryOptions.outWidth < 0 || bitmapFactoryOptions.outHeight < 0) {
				throw new PortOpenException(207, "unsupported format.", (byte) 0);
			}

			int targetWidth;
			int targetHeight;
			if (maxWidth > 0) {
				targetWidth = maxWidth;
				targetHeight = bitmapFactoryOptions.outHeight * maxWidth / bitmapFactoryOptions.outWidth;
				if (targetHeight == 0)
					targetHeight = 1;
			} else {
				targetWidth = bitmapFactoryOptions.outWidth;
				targetHeight = bitmapFactoryOptions.outHeight;
			}

			bitmapFactoryOptions.inJustDecodeBounds = false;
			bitmapFactoryOptions.inSampleSize = 1;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapFactoryOptions);

			if (bitmap != null) {
				int resizeWidth = targetWidth;
				int resizeHeight = targetHeight;
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale((float) resizeWidth / bitmapWidth, (float) resizeHeight / bitmapHeight);
				try {
					resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
				} catch (OutOfMemoryError e) {
					System.gc();
					resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
				}
			} else
				throw new PortOpenException(207, "unsupported format.", (byte) 0);
			if (resizeBitmap != null) {
				int width = resizeBitmap.getWidth();
				int height = resizeBitmap.getHeight();

				info.width = width;
				info.height = height;
				info.bitDepth = 24;

				// Bottom-up 24-bit BGR rows padded to 4 bytes, alpha blended onto white
				stride = ((info.width * info.bitDepth + 31) / 32) << 2;
				pixelBytes = new byte[info.height * stride];
				int[] pixels = new int[width * height];
				resizeBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						int color = pixels[(y * width + x)];
						int alpha = color >>> 24;
						int offset = x * 3 + (height - y - 1) * stride;
						pixelBytes[(offset++)] = (byte) (alpha * (color & 0xFF) / 255 + (255 - alpha));
						pixelBytes[(offset++)] = (byte) (alpha * (color >> 8 & 0xFF) / 255 + (255 - alpha));
						pixelBytes[(offset++)] = (byte) (alpha * (color >> 16 & 0xFF) / 255 + (255 - alpha));
					}
				}

				if (bitmap != null) {
					bitmap.recycle();
				}
				if (resizeBitmap != null) {
					resizeBitmap.recycle();
				}
			} else
				throw new PortOpenException(207, "createBitmap errort.", (byte) 0);
		} catch (PortOpenException e) {
			throw e;
		} catch (OutOfMemoryError e) {
			throw new PortOpenException(206, "Bitmap size is too big.", (byte) 0);
		} catch (Exception e) {
			throw new PortOpenException(106);
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (resizeBitmap != null) {
				resizeBitmap.recycle();
			}
		}

		try {
			if (!grayscale)
				this.data = ditherRows(pixelBytes, stride);
			else
				this.data = grayscaleRows(pixelBytes, stride);
		} catch (OutOfMemoryError e) {
			throw new PortOpenException(106);
		} catch (Exception e) {
			throw new PortOpenException(106);
		}
	}

	/**
	 * Turns the bottom-up BGR buffer into 1 bit per dot, 1 meaning black, with the leftmost pixel
	 * in each byte's high bit; delegates to thresholdRows when threshold is set.
	 */
	private byte[] ditherRows(byte[] pixelBytes, int stride) {
		if (this.threshold)
			return thresholdRows(pixelBytes, stride);
		// Example for width 5: lineBytes 15, padding 1, and outStride 4 bytes, since output rows
		// are padded to 32 dots. Width 384 gives outStride 48 with no spare bits.
		int lineBytes = info.width * info.bitDepth / 8;
		int outStride = ((info.width + 31) / 32) << 2;
		int padding = stride - lineBytes;

		if ((info.bitDepth != 8) && (info.bitDepth != 16) && (info.bitDepth != 24) && (info.bitDepth != 32)) {
			this.bytesPerRow = 0;
			return new byte[0];
		}
		int bytesPerPixel = info.bitDepth / 8;

		this.bytesPerRow = outStride;
		byte[] result = new byte[info.height * outStride];

		// 4x4 ordered dither thresholds, scaled by 16 when compared
		int[][] ditherMatrix = new int[4][4];
		ditherMatrix[0][0] = 10;
		ditherMatrix[0][1] = 4;
		ditherMatrix[0][2] = 6;
		ditherMatrix[0][3] = 8;
		ditherMatrix[1][0] = 12;
		ditherMatrix[1][1] = 0;
		ditherMatrix[1][2] = 2;
		ditherMatrix[1][3] = 14;
		ditherMatrix[2][0] = 7;
		ditherMatrix[2][1] = 9;
		ditherMatrix[2][2] = 11;
		ditherMatrix[2][3] = 5;
		ditherMatrix[3][0] = 3;
		ditherMatrix[3][1] = 15;
		ditherMatrix[3][2] = 13;
		ditherMatrix[3][3] = 1;

		double luminance = 0.0D;
		try {
			// Source row row-1 is the image's row height-row because the buffer is bottom-up, so
			// writing it at rowOffset produces output with the top row first.
			for (int row = 1; row <= info.height; row++) {
				int rowOffset = outStride * (info.height - row);
				int srcIndex = stride * (row - 1);
				long consumed = 0L;

				for (int col = 0; col < info.width; col += 8) {
					int destIndex = col / 8 + rowOffset;
					result[destIndex] = 0;

					for (int bit = 7; bit >= 0; bit--) {
						// Once srcIndex reaches the end of this source row, the remaining bits of
						// the output byte are left 0.
						if (srcIndex < row * stride) {
							byte value = new Integer(0).byteValue();

							// consumed + padding >= stride means every real pixel of the row has
							// been read, so the padding bytes are skipped instead of read as a
							// pixel.
							if ((padding != 0) && (consumed + padding >= stride)) {
								value = new Integer(255).byteValue();
								srcIndex += padding;
							} else {
								switch (info.bitDepth) {
									case 8: {
										// No color table is loaded, so 8-bit data is always rejected
										byte[] colorTable = null;
										int gray = pixelBytes[srcIndex++] & 0xFF;
										if (gray < 0 && colorTable[gray] == 0 && colorTable[gray] == 0 && colorTable[gray] == 0) {
											value = 0;
										} else if (gray < 0 && colorTable[gray] == -1 && colorTable[gray] == -1 && colorTable[gray] == -1) {
											value = -1;
										} else {
											throw new PortOpenException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.", (byte) 0);
										}
										break;
									}
									case 16: {
										byte first = pixelBytes[srcIndex++];
										value = new Integer(pixelBytes[srcIndex++] | first).byteValue();
										break;
									}
									case 24: {
										int red = pixelBytes[(srcIndex + 2)] & 0xFF;
										int green = pixelBytes[(srcIndex + 1)] & 0xFF;
										int blue = pixelBytes[srcIndex] & 0xFF;
										srcIndex += 3;

										// The three weights sum to 1.0, so the result stays on the
										// 0 to 255 scale after the 1/2.2 power below: white stays
										// 255 and black stays 0.
										luminance = 0.222015D * Math.pow(red, 2.2D) + 0.706655D * Math.pow(green, 2.2D) + 0.071330D * Math.pow(blue, 2.2D);

										luminance = Math.pow(luminance, 0.45454545454545453D);
										break;
									}
									case 32: {
										int combined = pixelBytes[srcIndex++];
										combined |= pixelBytes[srcIndex++];
										combined |= pixelBytes[srcIndex++];
										combined |= pixelBytes[srcIndex++];
										value = new Integer(combined).byteValue();
										break;
									}
								}
							}

							int dot;
							if (info.bitDepth == 24) {
								// matrixRow is the image row mod 4 and matrixCol the pixel column
								// mod 4, since col - (bit - 7) is the x of this bit.
								int matrixRow = (info.height - row) % 4;
								int matrixCol = (col - (bit - 7)) % 4;
								// Limits run from 8 to 248. A luminance of 128 turns black only
								// where the entry is 8 or more, which is 8 of the 16 cells, giving
								// a 50% pattern; 255 is never black and 0 always is.
								double limit = (ditherMatrix[matrixRow][matrixCol] << 4) + 8;

								dot = limit > luminance ? 1 : 0;
							} else {
								// For other depths a byte value below 232 prints black.
								dot = (0xFF & value) < 232 ? 1 : 0;
							}

							byte mask = new Integer(dot << bit).byteValue();

							result[destIndex] = new Integer((mask | result[destIndex])).byteValue();

							// Counts source bytes read in this row so the padding test above knows
							// when the pixels run out.
							consumed += bytesPerPixel;
						}
					}
				}
			}
			return result;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same bit layout as ditherRows but with one fixed cut, and only for 24-bit input; other
	 * depths give an empty array and bytesPerRow 0.
	 */
	private byte[] thresholdRows(byte[] pixelBytes, int stride) {
		int lineBytes = info.width * info.bitDepth / 8;
		int outStride = ((info.width + 31) / 32) << 2;
		int padding = stride - lineBytes;

		if (info.bitDepth != 24) {
			this.bytesPerRow = 0;
			return new byte[0];
		}

		int bytesPerPixel = info.bitDepth / 8;
		this.bytesPerRow = outStride;
		byte[] result = new byte[info.height * outStride];
		int weight = 0;

		try {
			for (int row = 1; row <= info.height; row++) {
				int rowOffset = outStride * (info.height - row);
				int srcIndex = stride * (row - 1);
				long consumed = 0L;

				for (int col = 0; col < info.width; col += 8) {
					int destIndex = col / 8 + rowOffset;
					result[destIndex] = 0;

					for (int bit = 7; bit >= 0; bit--) {
						// Stops filling the byte at the end of the source row, leaving the
						// trailing bits 0.
						if (srcIndex >= row * stride) {
							break;
						}

						if ((padding != 0) && (padding + consumed >= stride)) {
							srcIndex += padding;
						} else {
							int red = pixelBytes[srcIndex + 2] & 0xFF;
							int green = pixelBytes[srcIndex + 1] & 0xFF;
							int blue = pixelBytes[srcIndex] & 0xFF;
							// The weights sum to 1002, so the 128000 cut sits near gray 127.7:
							// gray 127 gives 127254 and prints black, gray 128 gives 128256 and
							// stays white.
							weight = 299 * red + 589 * green + 114 * blue;
							srcIndex += 3;
						}

						int dot = weight < 128000 ? 1 : 0;
						byte mask = new Integer(dot << bit).byteValue();

						result[destIndex] = new Integer(mask | result[destIndex]).byteValue();

						consumed += bytesPerPixel;
					}
				}
			}
			return result;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Produces one gray byte per pixel, top row first and unpadded, where 0 is black and 255
	 * white, unlike the 1-bit outputs; pure red becomes 76.
	 */
	private byte[] grayscaleRows(byte[] pixelBytes, int stride) {
		byte[] result = null;
		int width = info.width;
		int height = info.height;
		int srcIndex = 0;
		int gray = 0;
		int bytesPerPixel = info.bitDepth / 8;

		if ((info.bitDepth == 24) || (info.bitDepth == 32)) {
			result = new byte[width * height];
			for (int row = 1; row <= height; row++) {
				int rowOffset = width * (height - row);
				srcIndex = stride * (row - 1);

				for (int x = 0; x < width; x++) {
					int red = pixelBytes[srcIndex + 2] & 0xFF;
					int green = pixelBytes[srcIndex + 1] & 0xFF;
					int blue = pixelBytes[srcIndex] & 0xFF;
					gray = (int) (0.298912F * red + 0.586611F * green + 0.114478F * blue);

					result[x + rowOffset] = (byte) gray;
					srcIndex += bytesPerPixel;
				}
			}
		} else {
			// A null result makes buildBands throw code 106 later.
			this.bytesPerRow = 0;
			return null;
		}

		this.bytesPerRow = width;

		return result;
	}

	/**
	 * Cuts the 1-bit rows into bands of 24 dot rows; each pixel column of a band becomes three
	 * bytes, top dot in the high bit of the first byte.
	 */
	private List buildBands() throws PortOpenException {
		int width = info.width;
		int height = info.height;
		int stride = ((width + 31) / 32) << 2;
		List bands = new ArrayList();

		if (this.data == null)
			throw new PortOpenException(106);
		try {
			int clippedWidth = width > 2040 ? 2040 : width;
			// Three bytes per dot column, with the width clipped to 2040 and rounded up to 8:
			// width 384 gives 1152 bytes.
			int bandSize = (clippedWidth + 7) / 8 * 3 << 3;
			int y;
			int mask = 128;
			// Height 50 gives three bands at rows 0, 24 and 48; the last holds two real rows and
			// zeros below.
			for (int top = 0; top < height; top += 24) {
				byte[] band = new byte[bandSize];
				for (int x = 0; x < width; x++) {
					// The mask walks 128 down to 1 across the eight pixels sharing one source byte
					// and restarts at each byte boundary.
					if (x % 8 == 0)
						mask = 128;
					y = top;
					for (int part = 0; part < 3; part++) {
						int value = 0;
						for (int bit = 7; bit >= 0; bit--) {
							int index = stride * y + x / 8;
							// Rows past the image height read as 0, so partial bands are padded
							// white.
							if ((y < height) && (index < this.data.length))
								value += (((this.data[index] & 0xFF & mask) == 0 ? 0 : 1) << bit);
							y++;
						}
						int pos = x * 3 + part;
						// Columns beyond the clipped width are dropped.
						if (pos < bandSize) {
							band[pos] = (byte) value;
						}
					}
					mask /= 2;
				}
				bands.add(band);
			}
			return bands;
		} catch (Exception ex) {
		}
		throw new PortOpenException(106);
	}

	public final int getHeight() {
		return info.height;
	}

	/**
	 * Returns bytesPerRow, a byte count, not a pixel width: 48 for a 384-dot dithered image.
	 */
	public final int getWidth() {
		return this.bytesPerRow;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public final byte[] toBytes() {
		return this.data;
	}

	/**
	 * Regroups the 1-bit rows into vertical bytes: for each pixel column, one byte per 8-row
	 * block, top row in the high bit. Width 20 and height 10 give 3 byte columns times 2 blocks
	 * times 8, 48 bytes.
	 */
	public final byte[] prepare() throws PortOpenException {
		if (this.columnData == null) {
			try {
				int columns = (info.width + 7) / 8;
				int blocks = (info.height + 7) / 8;
				int stride = ((info.width + 31) / 32) << 2;
				byte[] result = new byte[(columns * blocks << 3)];
				int pos = 0;
				for (int col = 0; col < columns; col++) {
					for (int bit = 0; bit < 8; bit++) {
						// Block is the innermost loop, so all blocks of one pixel column are
						// written next to each other before moving to the next column.
						for (int block = 0; block < blocks; block++) {
							String bits = new String("");

							for (int line = 0; line < 8; line++) {
								int index = (block * 8 * stride + line * stride + col);
								if (this.data.length > index) {
									int value = this.data[index] & 0xFF;
									String binary = Integer.toBinaryString(value);
									String.format("%08d", new Object[] { Integer.valueOf(binary) });
									// Together with the checks below this picks 128 >> bit, the
									// bit of this pixel inside the source byte.
									int mask = bit == 0 ? 128 : 0;
									if (bit == 1) {
										mask = 64;
									}
									if (bit == 2) {
										mask = 32;
									}
									if (bit == 3) {
										mask = 16;
									}
									if (bit == 4) {
										mask = 8;
									}
									if (bit == 5) {
										mask = 4;
									}
									if (bit == 6) {
										mask = 2;
									}
									if (bit == 7) {
										mask = 1;
									}
									if ((value & mask) == mask) {
										bits = bits + "1";
									} else
										bits = bits + "0";
								}
							}
							// Rows missing past the end of data become 0 bits at the bottom of the
							// last block.
							for (int length = bits.length(); length < 8; length++)
								bits = bits + "0";
							result[pos] = (byte) Integer.parseInt(bits, 2);
							pos++;
						}
					}
				}
				this.columnData = result;
			} catch (Exception e) {
				e.printStackTrace();
				throw new PortOpenException(106);
			}
		}
		return this.columnData;
	}

	public final byte[] toRasterBytes() throws PortOpenException {
		if (this.rowData == null) {
			int width = info.width;
			int height = info.height;
			// Each column is padded to a multiple of 32 dots: height 100 gives 16 bytes, room for
			// 128 dots.
			int columnBytes = ((height + 31) / 32) << 2;
			try {
				int dataStride = ((width + 31) / 32) * 4;
				if (this.data != null) {
					int widthBytes = (width + 7) / 8;
					int blockSize = widthBytes * columnBytes;
					int size = widthBytes * columnBytes << 3;
					byte[] result = new byte[size];
					// Outside these limits rowData stays null and null is returned; the next call
					// tries again.
					if (widthBytes <= 255 && columnBytes <= 48 && blockSize <= 1536) {
						int mask = 128;
						int byteColumn = 0;
						for (int x = 0; x < width; x++) {
							int y = 0;
							for (int part = 0; part < columnBytes; part++) {
								int value = 0;
								for (int bit = 7; bit >= 0; bit--) {
									int index = dataStride * y + byteColumn;
									if ((y < height) && (index < this.data.length))
										value += (((this.data[index] & 0xFF & mask) == 0 ? 0 : 1) << bit);
									y++;
								}
								// Columns are stored one after another, columnBytes bytes each,
								// top dot in the high bit.
								int pos = x * columnBytes + part;
								if (pos < size)
									result[pos] = (byte) value;
							}
							mask /= 2;
							// After the lowest bit, 1/2 gives 0, so the mask restarts at 128 and
							// the next source byte is used.
							if (mask <= 0) {
								mask = 128;
								byteColumn++;
							}
						}
						this.rowData = result;
					}
				}
			} catch (Exception ex) {
				throw new PortOpenException(106);
			}
		}
		return this.rowData;
	}

	/**
	 * Not cached: every call builds a new list of bands.
	 */
	public final List toBlockRows() throws PortOpenException {
		return buildBands();
	}

	/**
	 * Returns the scaled pixel height recorded at construction.
	 */
	public final int getLeftMargin() {
		return pixelHeight;
	}

	public final int getDotWidth() {
		return pixelWidth;
	}

	// Lets a checked exception leave a constructor that declares no throws clause.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to the type variable is erased and never checked, and T is inferred as
		// RuntimeException at the call site, so a checked exception passes without a throws
		// clause.
		throw (T) thrown;
	}
}
