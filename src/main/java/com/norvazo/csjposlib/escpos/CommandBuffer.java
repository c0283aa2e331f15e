/*
 * Collects command bytes as a list of chunk arrays with a running total, and flattens them into
 * one array on demand. Every append path keeps length equal to the summed chunk sizes, and
 * getBytes relies on that to size its result.
 */
package com.norvazo.csjposlib.escpos;

import java.util.Vector;

public final class CommandBuffer {
    /**
     * Holds byte[] chunks in append order. Adding to it directly without updating length makes
     * getBytes throw or leave zero bytes at the end.
     */
    Vector chunks = null;
    int length = 0;

    public CommandBuffer() {
        chunks = new Vector();
        length = 0;
    }

    public final void append(byte value) {
        byte[] chunk = { value };
        chunks.addElement(chunk);
        this.length += 1;
    }

    public final void append(char value) {
        char[] charArray = { value };
        // The char is encoded with the platform default charset, so it may yield more than one
        // byte.
        addChunk(new String(charArray).getBytes());
    }

    public final void append(int value) {
        // Values above 255 are dropped without notice. 200 becomes the byte -56, which has the
        // same bit pattern.
        if (value > 255) {
            return;
        }
        else {
            byte data;
            if (value > 127) {
                data = (byte)(value - 256);
            } else {
                data = (byte)value;
            }
            append(data);
        }
    }

    public final void append(String text) {
        addChunk(text.getBytes());
    }

    public final void append(byte[] array, int offset, int length) {
        if (array != null) {
            // Each byte becomes its own one-byte chunk. Indexes are not checked here, so offset
            // and length must lie within array.
            for (int i = offset; i < offset + length; i++) {
                append(array[i]);
            }
        }
    }

    /**
     * Copies the chunks in order into an array of exactly length bytes.
     */
    public final byte[] getBytes() {
        byte[] result = new byte[this.length];
        int index = 0;

        for (int i = 0; i < chunks.size(); i++) {
            byte[] chunk = (byte[]) chunks.elementAt(i);
            for (int j = 0; j < chunk.length; j++) {
                result[index++] = chunk[j];
            }
        }

        return result;
    }

    /** The same as getBytes, under the name the transports use. */
    public final byte[] toByteArray() {
        return getBytes();
    }

    /**
     * Stores the given array itself as one chunk; null is ignored.
     */
    public final void addChunk(byte[] array) {
        if (array != null) {
            chunks.addElement(array);
            this.length += array.length;
        }
    }

    public final int length() {
        return length;
    }

    /**
     * Appends the first count bytes of array, one chunk per byte.
     */
    public final void appendBytes(byte[] array, int count) {
        if (array != null) {
            for (int i = 0; i < count; i++) {
                append(array[i]);
            }
        }
    }
}
