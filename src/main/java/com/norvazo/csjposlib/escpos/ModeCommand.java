/*
 * Builds a command of GS, 'D' and '0', followed by 'C' or 'S' chosen by the flag, '0', two ASCII
 * digits of the number, and then '4' and '1'.
 */
package com.norvazo.csjposlib.escpos;

final class ModeCommand {
    private final byte[] prefixBytes = {29, 'D', '0'};
    private byte[] headerBytes = this.prefixBytes;
    private byte fourCode = (byte) 52;
    private byte oneCode = (byte) 49;
    private byte onesDigit = (byte) 49;
    private byte subCode = (byte) 48;
    private byte tensDigit = (byte) 48;
    private byte typeCode = (byte) 67;
    public byte[] data = null;

    public ModeCommand(boolean typeFlag, int number) {
        // Keeps only the last two decimal digits: 123 gives '2' and '3', and 7 gives '0' and '7'.
        byte tens = (byte) ((number % 100 / 10) + 48);
        byte ones = (byte) ((number % 10) + 48);
        // true selects 'C' and false selects 'S'.
        if (typeFlag) {
            this.typeCode = (byte) 67;
        } else {
            this.typeCode = (byte) 83;
        }
        // A digit byte outside printable ASCII 32 to 126 falls back to '0'.
        if (32 > tens || tens > 126) {
            tens = (byte) 48;
        }
        this.tensDigit = tens;
        if (32 > ones || ones > 126) {
            ones = (byte) 48;
        }
        this.onesDigit = ones;
        this.fourCode = (byte) 52;
        ByteWriter byteWriter = new ByteWriter();
        byteWriter.writeBytes(this.headerBytes, 0, this.headerBytes.length);
        byteWriter.writeIntBytes(this.typeCode, 1);
        byteWriter.writeIntBytes(this.subCode, 1);
        byteWriter.writeIntBytes(this.tensDigit, 1);
        byteWriter.writeIntBytes(this.onesDigit, 1);
        byteWriter.writeIntBytes(this.fourCode, 1);
        byteWriter.writeIntBytes(this.oneCode, 1);
        this.data = new byte[byteWriter.size()];
        System.arraycopy(byteWriter.toByteArray(), 0, this.data, 0, byteWriter.size());
    }
}
