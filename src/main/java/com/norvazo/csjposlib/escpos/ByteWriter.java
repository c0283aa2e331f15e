/*
 * Accumulates bytes in an in-memory stream and returns them as one array. The writers append
 * little-endian integers or array slices and report rejected input by returning false, leaving the
 * buffer unchanged.
 */
package com.norvazo.csjposlib.escpos;

import java.io.ByteArrayOutputStream;

final class ByteWriter {
    private ByteArrayOutputStream buffer;

    public ByteWriter() {
        buffer = new ByteArrayOutputStream();
    }

    // little-endian
    public final boolean writeUInt32(long value) {
          // Only the low 32 bits of value are written, so 0x01020304 becomes 04 03 02 01.
          for (int i = 0; i < 4; i++) {
                 byte shiftedValue = (byte)((value >> (i << 3)) & 0xFF);
                 buffer.write(shiftedValue);
        }
        return true;
    }

    public final boolean writeBytes(byte[] data, int offset, int length) {
        // Null or empty data, a negative offset, a length of zero or less, or a slice running past
        // the end all return false and write nothing.
        if (data == null || data.length <= 0 ||
            offset < 0 || length <= 0) {
            return false;
        }
        if (data.length < length) {
             return false;
        }
        if (offset + length > data.length) {
            return false;
        }
               buffer.write(data, offset, length);
        return true;
    }

    // little-endian, 1 to 4 bytes
    public final boolean writeIntBytes(int value, int byteCount) {
        if (byteCount <= 0 || byteCount > 4) {
            return false;
        }
        // With value 0x1234 and byteCount 2 this writes 34 12; the higher bytes of value are
        // dropped.
        for (int i = 0; i < byteCount; i++) {
            buffer.write((byte)(value >> (i << 3)));
        }
        return true;
    }

    public final int size() {
        return buffer.size();
    }

    public final byte[] toByteArray() {
        return buffer.toByteArray();
    }
}
