/*
 * Turns the one-byte-per-pixel raster held by the RasterImage2 base into printer graphics data,
 * with optional dithering at construction. When a method must reshape the raster, it works on a
 * new array and leaves this.pixels as is. It then prepends a header: ModeCommand with
 * buildRasterBlock, or GraphicHeader with packNibbles for the cropped form. Each output method
 * returns an empty array when isValid fails.
 */
package com.norvazo.csjposlib.escpos;

import java.util.Arrays;

public final class PrintBitmap extends RasterImage2 {
    public PrintBitmap(byte[] data, int width, int height, boolean dither) {
        super(data, width, height);
        if (dither) {
            super.applyDither();
        }
    }

    public final byte[] toPrintData(int density, boolean forceCompressed) {
        byte[] rasterData;
        byte[] printData = new byte[0];
        int printWidth = this.width;
        int printHeight = this.height;
        rasterData = this.pixels;
        if (!this.isValid()) {
            return printData;
        }
        // Unless forceCompressed is set, rasters shorter than 21 rows are padded to 21. The added
        // rows follow the original pixels and are filled with -1.
        if (!forceCompressed && printHeight < 21) {
            printHeight = 21;
        }
        if (printHeight > this.height) {
            rasterData = new byte[printWidth * printHeight];
            Arrays.fill(rasterData, (byte) -1);
            System.arraycopy(this.pixels, 0, rasterData, 0, this.height * printWidth);
        }
        ModeCommand modeCmd = new ModeCommand(forceCompressed, density);
        byte[] modeBytes = modeCmd.data;
        byte[] rasterBytes = buildRasterBlock(rasterData, printWidth, printHeight);
        int totalSize = modeBytes.length + rasterBytes.length;
        printData = new byte[totalSize];
        if (totalSize > 0) {
            if (modeBytes != null && modeBytes.length > 0) {
                System.arraycopy(modeBytes, 0, printData, 0, modeBytes.length);
            }
            if (rasterBytes != null && rasterBytes.length > 0) {
                System.arraycopy(rasterBytes, 0, printData, modeBytes.length, rasterBytes.length);
            }
            return printData;
        }
        return new byte[0];
    }

    public final byte[] toPrintDataCropped(boolean crop, int mode, int width) {
        byte[] printData = new byte[0];
        int printWidth = this.width;
        int printHeight = this.height;
        byte[] rasterData = this.pixels;
        int cropOffset = 0;
        // cropOffset is the number of columns to drop. With mode 20, a 500-wide image and width
        // 512, 500+20-512 gives 8, leaving 492 columns. Otherwise it is the excess of this.width
        // over width, or 0.
        if (crop) {
            if (mode > 0 && this.width + mode > width) {
                cropOffset = this.width + mode - width;
            } else if (this.width <= width) {
                cropOffset = 0;
            } else {
                cropOffset = this.width - width;
            }
            if (cropOffset >= this.width) {
                return printData;
            }
            printWidth -= cropOffset;
        }
        int padding = printWidth % 2;
        if (!this.isValid()) {
            return printData;
        }
        // An odd printWidth gains one padding column only for mode -1 when cropping, or mode -3
        // when not cropping.
        if ((crop && mode == -1) || (!crop && mode == -3)) {
            printWidth += padding;
        }
        if (crop) {
            // copy rotated by 180 degrees
            rasterData = new byte[printWidth * printHeight];
            Arrays.fill(rasterData, (byte) 0);
            int srcIndex;
            int destIndex;
            int col;
            // Row r lands on row printHeight-1-r and is written right to left from the last
            // column. Only the first width-cropOffset source columns are copied, and a padding
            // column stays 0 at the left edge.
            for (int row = 0; row < printHeight; row++) {
                srcIndex = row * this.width;
                destIndex = (printHeight - 1 - row) * printWidth + (printWidth - 1);
                for (col = 0; col < this.width - cropOffset; col++) {
                    rasterData[destIndex--] = this.pixels[srcIndex++];
                }
            }
        } else if (printWidth > this.width) {
            rasterData = new byte[printWidth * printHeight];
            Arrays.fill(rasterData, (byte) -1);
            int srcIndex;
            int destIndex;
            int col;
            for (int row = 0; row < printHeight; row++) {
                srcIndex = row * this.width;
                destIndex = row * printWidth + padding;
                for (col = 0; col < this.width; col++) {
                    rasterData[destIndex++] = this.pixels[srcIndex++];
                }
            }
        }
        GraphicHeader graphicHeader = new GraphicHeader(printWidth, printHeight);
        byte[] headerBytes = graphicHeader.data;
        byte[] rasterBytes = packNibbles(rasterData, printWidth, printHeight, false);
        int totalSize = headerBytes.length + rasterBytes.length;
        printData = new byte[totalSize];
        if (totalSize > 0) {
            if (headerBytes != null && headerBytes.length > 0) {
                System.arraycopy(headerBytes, 0, printData, 0, headerBytes.length);
            }
            if (rasterBytes != null && rasterBytes.length > 0) {
                System.arraycopy(rasterBytes, 0, printData, headerBytes.length, rasterBytes.length);
            }
            return printData;
        }
        return new byte[0];
    }

    public final byte[] toPrintDataTrimmed(boolean width, int heightMode, int maxWidth) {
        byte[] printData = new byte[0];
        int printWidth = this.width;
        int printHeight = this.height;
        byte[] rasterData = this.pixels;
        if (!this.isValid()) {
            return printData;
        }
        // Here the height is padded to 21 rows unconditionally, before any cropping.
        if (printHeight < 21) {
            printHeight = 21;
        }
        if (printHeight > this.height) {
            rasterData = new byte[printWidth * printHeight];
            Arrays.fill(rasterData, (byte) -1);
            System.arraycopy(this.pixels, 0, rasterData, 0, this.height * printWidth);
        }
        int cropOffset = 0;
        if (width) {
            if (heightMode > 0 && this.width + heightMode > maxWidth) {
                cropOffset = this.width + heightMode - maxWidth;
            } else if (this.width <= maxWidth) {
                cropOffset = 0;
            } else {
                cropOffset = this.width - maxWidth;
            }
            if (cropOffset >= this.width) {
                return printData;
            }
            printWidth -= cropOffset;
        }
        int padding = printWidth % 2;
        if (!this.isValid()) {
            return printData;
        }
        if ((width && heightMode == -1) || (!width && heightMode == -3)) {
            printWidth += padding;
        }
        // When cropping, the padded copy is replaced. Only this.height source rows are rotated
        // into a zero-filled buffer, so the added rows end up at the top with 0 instead of -1.
        if (width) {
            rasterData = new byte[printWidth * printHeight];
            Arrays.fill(rasterData, (byte) 0);
            int srcIndex;
            int destIndex;
            int col;
            for (int row = 0; row < this.height; row++) {
                srcIndex = row * this.width;
                destIndex = (printHeight - 1 - row) * printWidth + (printWidth - 1);
                for (col = 0; col < this.width - cropOffset; col++) {
                    rasterData[destIndex--] = this.pixels[srcIndex++];
                }
            }
        } else if (printWidth > this.width) {
            rasterData = new byte[printWidth * printHeight];
            Arrays.fill(rasterData, (byte) -1);
            int srcIndex;
            int destIndex;
            int col;
            for (int row = 0; row < this.height; row++) {
                srcIndex = row * this.width;
                destIndex = row * printWidth + padding;
                for (col = 0; col < this.width; col++) {
                    rasterData[destIndex++] = this.pixels[srcIndex++];
                }
            }
        }
        // The mode header here is always uncompressed with density 99.
        ModeCommand modeCmd = new ModeCommand(false, 99);
        byte[] modeBytes = modeCmd.data;
        byte[] rasterBytes = buildRasterBlock(rasterData, printWidth, printHeight);
        int totalSize = modeBytes.length + rasterBytes.length;
        printData = new byte[totalSize];
        if (totalSize > 0) {
            if (modeBytes != null && modeBytes.length > 0) {
                System.arraycopy(modeBytes, 0, printData, 0, modeBytes.length);
            }
            if (rasterBytes != null && rasterBytes.length > 0) {
                System.arraycopy(rasterBytes, 0, printData, modeBytes.length, rasterBytes.length);
            }
            return printData;
        }
        return new byte[0];
    }
}
