/*
 * Holds an 8-bit grayscale image with one byte per pixel in row order. It quantizes the image to
 * 16 levels by ordered dithering and packs it into 4-bit data, either as a bare stream or inside a
 * complete 4-bit BMP file with a gray palette. The constructor accepts the pixels only when their
 * count equals width times height; otherwise the image stays empty and applyDither returns 1104.
 * applyDither changes pixels in place. The static packers read only the high nibble of each byte,
 * and after dithering that nibble is the level index.
 */
package com.norvazo.csjposlib.escpos;

public class RasterImage2 {
    protected byte[] pixels = new byte[0];
    protected int width = 0;
    protected int height = 0;

    /**
     * Returns null when WaterMarkCommand rejects any argument, since its data is then never set.
     */
    public static byte[] buildWatermark(int mode, int number, int xValue, int yValue, int zValue) {
        return new WaterMarkCommand(mode, number, xValue, yValue, zValue).data;
    }

    // 4bit封入
    // forBitmap: 行を4バイト境界に揃え、階調を反転しない
    protected static byte[] packNibbles(byte[] source, int width, int height, boolean forBitmap) {
        // Bitmap rows round 4 bits per pixel up to a multiple of 4 bytes, and stream rows round up
        // to whole bytes. For example, width 5 gives 4 bytes for a bitmap and 3 for a stream.
        int rowBytes = forBitmap ? (((width << 2) + 31) / 32) << 2 : (width + 1) / 2;
        byte[] packed = new byte[(height * rowBytes)];
        for (int row = 0; row < height; row++) {
            int column = 0;
            for (int x = 0; x < width; x++) {
                // Only the top 4 bits of each pixel are kept.
                int nibble = source[(row * width) + x] & 240;
                if (x % 2 == 0) {
                    if (!forBitmap) {
                        // The stream form inverts each level as 240 - nibble, so 0 becomes 240 and
                        // 240 becomes 0.
                        nibble = 240 - nibble;
                    }
                    // Even columns fill the high nibble. With an odd width the last byte's low
                    // nibble stays 0, and padding bytes also stay 0.
                    packed[(rowBytes * row) + column] = (byte) nibble;
                } else {
                    if (!forBitmap) {
                        nibble = 240 - nibble;
                    }
                    int position = (rowBytes * row) + column;
                    // Odd columns shift into the low nibble, then move on to the next byte.
                    packed[position] = (byte) (packed[position] | (nibble >> 4));
                    column++;
                }
            }
        }
        return packed;
    }

    // 4bit BMPデータ作成
    protected static byte[] buildRasterBlock(byte[] source, int width, int height) {
        byte[] packNibbles = packNibbles(source, width, height, true);
        BitmapInfo bitmapInfo = new BitmapInfo();
        // A 14-byte file header, a 40-byte info header and a 64-byte palette together give the
        // 118-byte offset to the pixels.
        bitmapInfo.dataOffset = 118;
        bitmapInfo.fileSize = bitmapInfo.dataOffset + packNibbles.length;
        bitmapInfo.width = width;
        // A negative height marks the rows as stored top to bottom, which matches the order
        // packNibbles writes them in.
        bitmapInfo.height = -height;
        bitmapInfo.bitDepth = 4;
        bitmapInfo.imageSize = packNibbles.length;
        bitmapInfo.colorsUsed = 16;
        bitmapInfo.colorsImportant = 16;

        ByteWriter byteWriter = new ByteWriter();
        byteWriter.writeIntBytes(bitmapInfo.type, 2);
        byteWriter.writeUInt32(bitmapInfo.fileSize);
        byteWriter.writeIntBytes(0, 2);
        byteWriter.writeIntBytes(0, 2);
        byteWriter.writeUInt32(bitmapInfo.dataOffset);
        byteWriter.writeUInt32(bitmapInfo.headerSize);
        byteWriter.writeUInt32(bitmapInfo.width);
        byteWriter.writeUInt32(bitmapInfo.height);
        byteWriter.writeIntBytes(bitmapInfo.planes, 2);
        byteWriter.writeIntBytes(bitmapInfo.bitDepth, 2);
        // The compression field is written as 0, meaning uncompressed.
        byteWriter.writeUInt32(0L);
        byteWriter.writeUInt32(bitmapInfo.imageSize);
        byteWriter.writeUInt32(bitmapInfo.xPixelsPerMeter);
        byteWriter.writeUInt32(bitmapInfo.yPixelsPerMeter);
        byteWriter.writeUInt32(bitmapInfo.colorsUsed);
        byteWriter.writeUInt32(bitmapInfo.colorsImportant);

        byte[] header = new byte[byteWriter.size()];
        System.arraycopy(byteWriter.toByteArray(), 0, header, 0, byteWriter.size());
        // 16階調グレーのパレット
        byte[] palette = new byte[64];
        int position = 0;
        for (int level = 0; level < 16; level++) {
            byte shade = (byte) (level << 4);
            if (level == 15) {
                // Level 15 uses 255 instead of 240, so the last entry is full white. Each entry
                // repeats the shade in its three color bytes, followed by a zero fourth byte.
                shade = -1;
            }
            palette[position++] = shade;
            palette[position++] = shade;
            palette[position++] = shade;
            palette[position] = 0;
            position++;
        }
        byte[] result = new byte[(header.length + 0 + palette.length + packNibbles.length)];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(palette, 0, result, 0 + header.length, palette.length);
        System.arraycopy(packNibbles, 0, result, 0 + header.length + palette.length, packNibbles.length);
        return result;
    }

    public RasterImage2(byte[] source, int width, int height) {
        // Input that fails these checks leaves the empty defaults, which isValid then rejects.
        if (!(source == null || source.length <= 0 || width <= 0 || height <= 0)) {
            if (source.length == width * height) {
                this.pixels = new byte[source.length];
                System.arraycopy(source, 0, this.pixels, 0, source.length);
                this.width = width;
                this.height = height;
            }
        }
    }

    protected final boolean isValid() {
        int width = this.width;
        int height = this.height;
        byte[] pixels = this.pixels;
        return pixels != null && pixels.length > 0 && width > 0 && height > 0 && pixels.length == width * height;
    }

    // 4x4ディザ行列で16階調に量子化
    public final int applyDither() {
        int width = this.width;
        int height = this.height;
        byte[] pixels = this.pixels;
        if (!isValid()) {
            return 1104;
        }
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = pixels[index];
                byte[][] ditherTables = {
                        {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5},
                        {11, 4, 6, 9, 12, 0, 2, 14, 7, 8, 10, 5, 3, 15, 13, 1},
                        {6, 7, 8, 9, 5, 0, 1, 10, 4, 3, 2, 11, 15, 14, 13, 12}
                };
                // The threshold cycles over a 4x4 tile, indexed by row and column modulo 4; for
                // example, x 1 and y 0 pick 8.
                byte threshold = ditherTables[0][((y % 4) << 2) + (x % 4)];
                int level = 255;
                // Adds a bias of 2*threshold - 16, which ranges from -16 to +14. For example,
                // value 100 with threshold 8 gives 100, which quantizes to 96.
                int sum = (value & 0xff) + ((threshold << 1) - 16);
                // Sums at or below 0 become black, and sums at or above 255 become white. A
                // quantized 240 is also raised to 255.
                if (sum <= 0) {
                    level = 0;
                } else if (255 > sum) {
                    int quantized = sum & 0xf0;
                    if (quantized != 240) {
                        level = quantized;
                    }
                }
                pixels[index] = (byte) level;
                index++;
            }
        }
        return 0;
    }
}
