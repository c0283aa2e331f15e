/*
 * Builds the header bytes of a GS ( z command named "GrayBMP" for a 4-bit image of the given width
 * and height. data holds only these header fields, while totalSize also counts the pixel bytes
 * that follow them.
 */
package com.norvazo.csjposlib.escpos;

final class GraphicHeader {
    private final byte[] prefixBytes = new byte[]{29, '(', 'z'};
    private final byte[] nameBytes = new byte[]{'G', 'r', 'a', 'y', 'B', 'M', 'P', ' ', ' ', ' '};
    private byte[] headerName = this.nameBytes;
    private byte[] headerPrefix = this.prefixBytes;
    private int totalSize = 0;
    private int headerSize = 40;
    private int planes = 4;
    private byte bitDepth = (byte) 1;
    private byte compression = (byte) 1;
    private int width = 0;
    private int height = 0;
    public byte[] data = null;

    public GraphicHeader(int width, int height) {
        // 合計データ長計算：
        // 後続ヘッダ14バイト + 4bit画素データ長
        this.totalSize = (((width + 1) / 2) * height) + 14;
        this.width = width;
        this.height = height;

        ByteWriter byteWriter = new ByteWriter();
        byteWriter.writeBytes(this.headerPrefix, 0, this.headerPrefix.length);
        byteWriter.writeBytes(this.headerName, 0, this.headerName.length);
        byteWriter.writeIntBytes(this.totalSize, 4);
        byteWriter.writeIntBytes(this.headerSize, 2);
        byteWriter.writeIntBytes(this.planes, 2);
        byteWriter.writeIntBytes(this.bitDepth, 1);
        byteWriter.writeIntBytes(this.compression, 1);
        byteWriter.writeIntBytes(this.width, 4);
        byteWriter.writeIntBytes(this.height, 4);
        // Copies the writer's bytes into a fixed-size array, which is exposed as data.
        this.data = new byte[byteWriter.size()];
        System.arraycopy(byteWriter.toByteArray(), 0, this.data, 0, byteWriter.size());
    }
}
