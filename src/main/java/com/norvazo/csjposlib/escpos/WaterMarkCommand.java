/*
 * Builds a GS ( z command named "WaterMark" that carries a mode byte, a two-digit number and three
 * 16-bit values written as hex text. Every argument is range-checked first. Any out-of-range value
 * returns early and leaves data null, and buildWatermark passes that null straight through.
 */
package com.norvazo.csjposlib.escpos;

final class WaterMarkCommand {
    private final byte[] prefixBytes = {29, '(', 'z'};
    private final byte[] nameBytes = {'W', 'a', 't', 'e', 'r', 'M', 'a', 'r', 'k', ' '};
    private final byte[] defaultX = new byte[]{'0', '0', '0', '0'};
    private final byte[] defaultY = new byte[]{'0', '0', '0', '0'};
    private final byte[] defaultZ = new byte[]{'0', '0', '0', '0'};

    private byte[] headerPrefix = this.prefixBytes;
    private byte[] headerName = this.nameBytes;
    /**
     * Counts the bytes after this field: 1 for the mode, 2 for the digits and 12 for the three
     * 4-character values, which makes 15.
     */
    private int length = 15;
    private byte mode = 1;
    private byte tensDigit = (byte) 76;
    private byte onesDigit = (byte) 49;
    private byte[] xHex = this.defaultX;
    private byte[] yHex = this.defaultY;
    private byte[] zHex = this.defaultZ;

    public byte[] data = null;

    public WaterMarkCommand(int mode, int number, int xValue, int yValue, int zValue) {
        // Accepted ranges are mode 0 or 1, number 1 to 20, and x, y and z from 0 to 65535.
        if (mode < 0) {
            return;
        }
        if (1 < mode) {
            return;
        }
        if (number <= 0) {
            return;
        }
        if (20 < number) {
            return;
        }
        if (xValue < 0) {
            return;
        }
        if (65535 < xValue) {
            return;
        }
        if (yValue < 0) {
            return;
        }
        if (65535 < yValue) {
            return;
        }
        if (zValue >= 0) {
            if (65535 >= zValue) {
                // The mode is written as a raw byte, not an ASCII digit, while the number becomes
                // two ASCII digits; for example, 7 gives '0' and '7'.
                this.mode = (byte) mode;
                this.tensDigit = (byte) ((number % 100 / 10) + 48);
                this.onesDigit = (byte) ((number % 10) + 48);
                // Gives four uppercase hex digits, zero-padded; 65535 is the largest value
                // accepted and gives FFFF.
                this.xHex = String.format("%1$04X", new Object[]{Integer.valueOf(xValue)}).getBytes();
                this.yHex = String.format("%1$04X", new Object[]{Integer.valueOf(yValue)}).getBytes();
                this.zHex = String.format("%1$04X", new Object[]{Integer.valueOf(zValue)}).getBytes();
                ByteWriter byteWriter = new ByteWriter();
                byteWriter.writeBytes(this.headerPrefix, 0, this.headerPrefix.length);
                byteWriter.writeBytes(this.headerName, 0, this.headerName.length);
                byteWriter.writeIntBytes(this.length, 4);
                byteWriter.writeIntBytes(this.mode, 1);
                byteWriter.writeIntBytes(this.tensDigit, 1);
                byteWriter.writeIntBytes(this.onesDigit, 1);
                // Each value's hex digits are written from last to first, so x 0x12AB goes out as
                // 'B', 'A', '2', '1'.
                byteWriter.writeBytes(this.xHex, 3, 1);
                byteWriter.writeBytes(this.xHex, 2, 1);
                byteWriter.writeBytes(this.xHex, 1, 1);
                byteWriter.writeBytes(this.xHex, 0, 1);
                byteWriter.writeBytes(this.yHex, 3, 1);
                byteWriter.writeBytes(this.yHex, 2, 1);
                byteWriter.writeBytes(this.yHex, 1, 1);
                byteWriter.writeBytes(this.yHex, 0, 1);
                byteWriter.writeBytes(this.zHex, 3, 1);
                byteWriter.writeBytes(this.zHex, 2, 1);
                byteWriter.writeBytes(this.zHex, 1, 1);
                byteWriter.writeBytes(this.zHex, 0, 1);
                this.data = new byte[byteWriter.size()];
                System.arraycopy(byteWriter.toByteArray(), 0, this.data, 0, byteWriter.size());
            }
        }
    }
}
