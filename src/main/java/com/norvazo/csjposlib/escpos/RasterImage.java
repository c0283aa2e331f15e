/*
 * Builds printer command byte sequences for one-dimensional barcodes and two-dimensional symbols,
 * and asks the device for a symbol's printed size. The static pdf417 builders only assemble fixed
 * command chunks around caller data. The instance methods first check the text against each
 * symbology's rules in private helpers. Those helpers update the shared counters extraCount and
 * codewordCount, which computeSize then reads to set outWidth. queryDimensions writes a request to
 * the port and parses the reply into outWidth and outHeight, which getWidth and getHeight return;
 * every builder collects its pieces in a CommandBuffer and returns them as one array.
 */
package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.port.util.PortConnection;

public final class RasterImage {
    /**
     * Connection used only by queryDimensions for writing the request and reading the reply; the
     * builders never touch it.
     */
    private PortConnection port = null;
    /**
     * When false, twoDimensional and the barcode symbologies 131, 132, 135 and 136 throw before
     * any data is checked.
     */
    private boolean supported;
    /**
     * Set either by computeSize as a width estimate from the symbology formula, or by
     * queryDimensions from the device reply.
     */
    private int outWidth;
    private int outHeight;
    /**
     * Count of characters that take a wider encoding, such as codabar A to D and some punctuation,
     * or full-ASCII characters outside the code39 set; barcode zeroes it and the data helpers add
     * to it.
     */
    private int extraCount = 0;
    /**
     * Number of code128 codewords, counted by code128Data and used by computeSize for symbology
     * 110.
     */
    private int codewordCount = 0;

    public RasterImage(PortConnection dev, boolean flag) {
        byte abyte0[] = new byte[4];
        abyte0[0] = 29;
        abyte0[1] = 107;
        // The header keeps its first two bytes fixed; barcode fills byte 2 with the type and byte
        // 3 with the data length before each use.
        header = abyte0;
        outWidth = 0;
        outHeight = 0;
        extraCount = 0;
        codewordCount = 0;
        port = dev;
        supported = flag;
    }

    /**
     * Validates the width j in 1..16 and the level k in 48..51, then emits a store-data command
     * followed by three settings commands. Parameter i must be the byte count of databytes,
     * because the declared length is derived from it.
     */
    public static byte[] pdf417(byte databytes[], int i, int j, int k)
            throws PortOpenException {
        CommandBuffer commandBuffer = new CommandBuffer();

        if (j <= 0 || j > 16) {
            throw new PortOpenException(106, "Invalid Barcode Width specified");
        }

        if (k < 48 || 51 < k) {
            throw new PortOpenException(106, "Invalid Barcode ECLevel specified");
        }

        byte[] abyte0 = new byte[8];
        abyte0[0] = 29;
        abyte0[1] = 40;
        abyte0[2] = 107;
        // The length covers the three fixed bytes 49, 80, 48 plus the data, split little-endian
        // into two bytes; for example i = 300 gives 303, sent as 47 then 1.
        int k1 = i + 3;

        abyte0[3] = (byte) (k1 % 256);
        abyte0[4] = (byte) (k1 / 256);
        abyte0[5] = 49;
        abyte0[6] = 80;
        abyte0[7] = 48;

        commandBuffer.addChunk(abyte0);
        commandBuffer.addChunk(databytes);

        byte[] abyte1 = new byte[8];
        abyte1[0] = 29;
        abyte1[1] = 40;
        abyte1[2] = 107;
        // Each settings command declares a length of 3 with its high byte, index 4, left 0 by
        // array initialization.
        abyte1[3] = 3;
        abyte1[5] = 49;
        abyte1[6] = 67;
        abyte1[7] = (byte) j;

        commandBuffer.addChunk(abyte1);
        byte[] abyte2 = new byte[8];
        abyte2[0] = 29;
        abyte2[1] = 40;
        abyte2[2] = 107;
        abyte2[3] = 3;
        abyte2[5] = 49;
        abyte2[6] = 69;
        abyte2[7] = (byte) k;

        commandBuffer.addChunk(abyte2);

        byte[] abyte3 = new byte[8];
        abyte3[0] = 29;
        abyte3[1] = 40;
        abyte3[2] = 107;
        abyte3[3] = 3;
        abyte3[5] = 49;
        abyte3[6] = 81;
        // The final command has function byte 81, which follows the store and the settings so they
        // are in place before it runs.
        abyte3[7] = 48;

        commandBuffer.addChunk(abyte3);
        return commandBuffer.getBytes();
    }

    /**
     * Emits the same command family as pdf417 but with function group 48 and more settings: j in
     * 0..30, k either 0 or 3..90, l and i1 each in 2..8, and j1 in 48..56. As in pdf417, i is
     * taken as the length of bytedata.
     */
    public static byte[] pdf417Extended(byte bytedata[], int i, int j, int k, int l, int i1, int j1) throws PortOpenException {
        CommandBuffer obj = new CommandBuffer();

        if (j < 0 || 30 < j) {
            throw new PortOpenException(106, "Invalid Barcode Digits specified");
        }

        // Zero passes even though it lies outside 3..90, so k may be either unset or within range.
        if (k != 0 && (k < 3 || 90 < k)) {
            throw new PortOpenException(106, "Invalid Barcode Steps specified");
        }

        if (l < 2 || 8 < l) {
            throw new PortOpenException(106, "Invalid Barcode ImoduleWidth specified");
        }

        if (i1 < 2 || 8 < i1) {
            throw new PortOpenException(106, "Invalid Barcode StepHeight specified");
        }

        if (j1 < 48 || 56 < j1) {
            throw new PortOpenException(106, "Invalid Barcode ECLevel specified");
        }

        byte[] abyte0 = new byte[8];
        abyte0[0] = 29;
        abyte0[1] = 40;
        abyte0[2] = 107;
        int k1 = i + 3;
        abyte0[3] = (byte) (k1 % 256);
        abyte0[4] = (byte) (k1 / 256);
        abyte0[5] = 48;
        abyte0[6] = 80;
        abyte0[7] = 48;

        obj.addChunk(abyte0);
        obj.addChunk(bytedata);
        byte[] abyte1 = new byte[8];
        abyte1[0] = 29;
        abyte1[1] = 40;
        abyte1[2] = 107;
        abyte1[3] = 3;
        abyte1[5] = 48;
        abyte1[6] = 65;
        abyte1[7] = (byte) j;

        obj.addChunk(abyte1);
        byte[] abyte2 = new byte[8];
        abyte2[0] = 29;
        abyte2[1] = 40;
        abyte2[2] = 107;
        abyte2[3] = 3;
        abyte2[5] = 48;
        abyte2[6] = 66;
        abyte2[7] = (byte) k;

        obj.addChunk(abyte2);
        byte[] abyte3 = new byte[8];
        abyte3[0] = 29;
        abyte3[1] = 40;
        abyte3[2] = 107;
        abyte3[3] = 3;
        abyte3[5] = 48;
        abyte3[6] = 67;
        abyte3[7] = (byte) l;

        obj.addChunk(abyte3);
        byte[] abyte4 = new byte[8];
        abyte4[0] = 29;
        abyte4[1] = 40;
        abyte4[2] = 107;
        abyte4[3] = 3;
        abyte4[5] = 48;
        abyte4[6] = 68;
        abyte4[7] = (byte) i1;

        obj.addChunk(abyte4);
        byte[] abyte5 = new byte[9];
        abyte5[0] = 29;
        abyte5[1] = 40;
        abyte5[2] = 107;
        // This command carries one more parameter byte than the others, so its declared length is
        // 4 rather than 3.
        abyte5[3] = 4;
        abyte5[5] = 48;
        abyte5[6] = 69;
        abyte5[7] = 48;
        abyte5[8] = (byte) j1;

        obj.addChunk(abyte5);
        byte[] abyte6 = new byte[8];
        abyte6[0] = 29;
        abyte6[1] = 40;
        abyte6[2] = 107;
        abyte6[3] = 3;
        abyte6[5] = 48;
        // The value byte at index 7 stays 0, so this command sends a fixed setting and no caller
        // parameter.
        abyte6[6] = 70;

        obj.addChunk(abyte6);
        byte[] abyte7 = new byte[8];
        abyte7[0] = 29;
        abyte7[1] = 40;
        abyte7[2] = 107;
        abyte7[3] = 3;
        abyte7[5] = 48;
        abyte7[6] = 81;
        abyte7[7] = 48;

        obj.addChunk(abyte7);
        return obj.getBytes();
    }

    // Stores the estimated printed width for the symbology; unknown symbologies leave it unchanged.
    private int computeSize(int i, int j, int k) {
        int i1 = 0;
        switch (i) {
        case 108: // 'l'
            // Example for code39 with j = 2 and k = 10: 2 * (15 * 12) = 360.
            outWidth = j * (15 * (k + 2));
            i1 = 0;
            break;
        case 106: // 'j'
            outWidth = j * (9 * (k + 1));
            i1 = 0;
            break;
        case 110: // 'n'
            // Code128 width depends on codewordCount from the last code128Data run rather than on
            // k, so escape sequences are not counted as characters.
            outWidth = j * (12 * codewordCount + 24);
            i1 = 0;
            break;
        case 103: // 'g'
            outWidth = j * 68;
            i1 = 0;
            break;
        case 107: // 'k'
            i1 = 1;
            for (; i1 < 9; i1++) {
                if (widthFactors[i1] * extraCount + heightFactors[i1] * (k - extraCount) > j) {
                    break;
                }
            }
            i1 += 3;
            // Both terms use the factor 12, so this equals 12 * j * k whatever extraCount is.
            outWidth = j * (12 * extraCount + 12 * (k - extraCount));
            break;
        case 101: // 'e'
        case 104: // 'h'
            outWidth = j * 96;
            i1 = 0;
            break;
        case 102: // 'f'
            outWidth = j * 54;
            i1 = 0;
            break;
        case 109: // 'm'
            // Wide characters cost 20 units and others cost 9. Example with j = 2, k = 5 and
            // extraCount = 1: 20 + 9 * 6 + 20 = 94, which gives 188.
            outWidth = j * (20 * extraCount + 9 * (k - extraCount + 2) + 20);
            i1 = 0;
            break;
        }
        return i1;
    }

    /**
     * Converts the string through CommandBuffer and accepts only the bytes 48..57, the ASCII
     * digits. An empty string returns an empty array, so callers apply their own length checks.
     */
    private static byte[] numericData(String s)
            throws PortOpenException {
        CommandBuffer commandBuffer = new CommandBuffer();
        CommandBuffer rawData = new CommandBuffer();
        rawData.append(s);
        byte[] abyte0 = rawData.getBytes();
        for (int i = 0; i < abyte0.length; i++) {
            if (abyte0[i] < 48 || abyte0[i] > 57) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology");
            }
            commandBuffer.append(abyte0[i]);
        }

        return commandBuffer.getBytes();
    }

    /**
     * Accepts digits, A to D, the characters : / . + $ and -, and rejects anything else. A to D
     * and : / . + each add one to extraCount, so the count builds on whatever value barcode left
     * in the field. The result is limited to 255 bytes because the length is sent as a single
     * byte.
     */
    private byte[] codabarData(String s) throws PortOpenException {
        CommandBuffer commandBuffer = new CommandBuffer();
        CommandBuffer rawData = new CommandBuffer();
        rawData.append(s);
        byte[] abyte0 = rawData.getBytes();
        for (int i = 0; i < abyte0.length; i++) {
            if (abyte0[i] >= 48 && abyte0[i] <= 57) {
                commandBuffer.append(abyte0[i]);
                continue;
            }
            if (abyte0[i] >= 65 && abyte0[i] <= 68) {
                commandBuffer.append(abyte0[i]);
                extraCount = extraCount + 1;
                continue;
            }
            if (abyte0[i] == 58 || abyte0[i] == 47 || abyte0[i] == 46
                    || abyte0[i] == 43) {
                commandBuffer.append(abyte0[i]);
                extraCount = extraCount + 1;
                continue;
            }
            if (abyte0[i] == 36 || abyte0[i] == 45) {
                commandBuffer.append(abyte0[i]);
                continue;
            }
            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
        }

        if (commandBuffer.length > 255) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
        }
        return commandBuffer.getBytes();
    }

    /**
     * Accepts 45..57, which covers - . / and the digits, plus A to Z, space, $, % and +. The
     * static method leaves extraCount unchanged.
     */
    private static byte[] code39Data(String s)
            throws PortOpenException {
        CommandBuffer commandBuffer = new CommandBuffer();
        CommandBuffer rawData = new CommandBuffer();
        rawData.append(s);
        byte[] abyte0 = rawData.getBytes();
        for (int i = 0; i < abyte0.length; i++) {
            if (abyte0[i] >= 45 && abyte0[i] <= 57) {
                commandBuffer.append(abyte0[i]);
                continue;
            }
            if (abyte0[i] >= 65 && abyte0[i] <= 90) {
                commandBuffer.append(abyte0[i]);
                continue;
            }
            if (abyte0[i] == 32 || abyte0[i] == 36 || abyte0[i] == 37
                    || abyte0[i] == 43) {
                commandBuffer.append(abyte0[i]);
                continue;
            }
            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
        }

        if (commandBuffer.length > 255) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
        }
        return commandBuffer.getBytes();
    }

    /**
     * Accepts any byte in 0..127. It adds one to extraCount for every byte outside the set
     * code39Data accepts directly, which is space, $, %, +, - . /, the digits and A to Z. Example:
     * "Ab1" counts only the b, so extraCount rises by 1.
     */
    private byte[] fullAsciiData(String s)
            throws PortOpenException {
        CommandBuffer commandBuffer = new CommandBuffer();
        CommandBuffer rawData = new CommandBuffer();
        rawData.append(s);
        byte[] abyte0 = rawData.getBytes();
        for (int i = 0; i < abyte0.length; i++) {
            if (abyte0[i] < 0 || abyte0[i] > 127) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology");
            }
            commandBuffer.append(abyte0[i]);
            if ((abyte0[i] >= 0 && abyte0[i] <= 31)
                    || (abyte0[i] >= 33 && abyte0[i] <= 35)
                    || (abyte0[i] >= 38 && abyte0[i] <= 42)
                    || abyte0[i] == 44
                    || (abyte0[i] >= 58 && abyte0[i] <= 64)
                    || (abyte0[i] >= 91 && abyte0[i] <= 127)) {
                extraCount = extraCount + 1;
            }
        }

        if (commandBuffer.length > 255) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
        }
        return commandBuffer.getBytes();
    }

    /**
     * Walks the data as a code-set state machine kept in byte0. The value 0 means no set has been
     * chosen yet, and in that state every plain byte passes. A '{' marks the next byte as an
     * escape: A, B or C switch sets, which fails if the set is already current; S shifts for one
     * character from A or B; 1 adds a codeword; 2, 3 and 4 fail in set C; and a second '{' is
     * allowed only in set B. Each counted item increments codewordCount.
     */
    private byte[] code128Data(String s) throws PortOpenException {
        CommandBuffer commandBuffer = new CommandBuffer();
        CommandBuffer rawData = new CommandBuffer();
        rawData.append(s);
        byte[] abyte0 = rawData.getBytes();
        boolean flag = false;
        int byte0 = 0;
        // At least two bytes are required, and a leading '{' must be followed by A, B or C, so an
        // escape is never left without its code-set letter.
        if (abyte0.length < 2) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
        }
        if (abyte0[0] == 123 && abyte0[1] != 65 && abyte0[1] != 66
                && abyte0[1] != 67) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
        }
        codewordCount = 0;
        byte0 = 0;
        for (int i = 0; i < abyte0.length; i++) {
            if (abyte0[i] < 0 || abyte0[i] > 127) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology");
            }
            commandBuffer.append(abyte0[i]);
            if (flag) {
                if (abyte0[i] == 65) {
                    if (byte0 == MODE_A) {
                        throw new PortOpenException(106, "Not all characters in data are supported by symbology");
                    }
                    codewordCount = codewordCount + 1;
                    byte0 = MODE_A;
                } else if (abyte0[i] == 66) {
                    if (byte0 == MODE_B) {
                        throw new PortOpenException(106, "Not all characters in data are supported by symbology");
                    }
                    codewordCount = codewordCount + 1;
                    byte0 = MODE_B;
                } else if (abyte0[i] == 67) {
                    if (byte0 == MODE_C) {
                        throw new PortOpenException(106, "Not all characters in data are supported by symbology");
                    }
                    codewordCount = codewordCount + 1;
                    byte0 = MODE_C;
                } else {
                    // A shift from set A checks the next byte by set B's rules and a shift from
                    // set B checks it by set A's rules. The two shift states are reset to their
                    // base set once that byte is consumed.
                    if (abyte0[i] == 83) {
                        if (byte0 == MODE_A) {
                            byte0 = MODE_SHIFT_A;
                        } else if (byte0 == MODE_B) {
                            byte0 = MODE_SHIFT_B;
                        } else {
                            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
                        }
                    }
                    if (abyte0[i] == 49) {
                        codewordCount = codewordCount + 1;
                    } else if (abyte0[i] >= 50 && abyte0[i] <= 52) {
                        if (byte0 == MODE_C) {
                            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
                        }
                        codewordCount = codewordCount + 1;
                    } else if (abyte0[i] == 83) {
                        if (byte0 == MODE_C) {
                            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
                        }
                        codewordCount = codewordCount + 1;
                    } else if (abyte0[i] == 123) {
                        if (byte0 != MODE_B) {
                            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
                        }
                    } else {
                        throw new PortOpenException(106, "Not all characters in data are supported by symbology");
                    }
                }
                flag = false;
                continue;
            }
            if (abyte0[i] == 123) {
                flag = true;
                continue;
            }
            // Example "{A{Sa": {A selects set A with 1 codeword; {S moves to the shift-A state
            // with 2; 'a' (97) passes the set B rules, becomes the 3rd codeword, and the state
            // returns to A.
            if ((byte0 == MODE_A || byte0 == MODE_SHIFT_B)
                    && abyte0[i] >= 96 && abyte0[i] <= 127) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology");
            }
            if ((byte0 == MODE_B || byte0 == MODE_SHIFT_A)
                    && abyte0[i] >= 0 && abyte0[i] <= 31) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology");
            }
            if (byte0 == MODE_C && abyte0[i] >= 100 && abyte0[i] <= 127) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology");
            }
            codewordCount = codewordCount + 1;
            if (byte0 == MODE_SHIFT_A) {
                byte0 = MODE_A;
            } else if (byte0 == MODE_SHIFT_B) {
                byte0 = MODE_B;
            }
            flag = false;
        }

        if (commandBuffer.length > 255) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
        } else {
            return commandBuffer.getBytes();
        }
    }

    /**
     * Applies the same range check and extraCount rule as fullAsciiData, and also requires at
     * least 2 bytes.
     */
    private byte[] fullAsciiMinData(String s)
            throws PortOpenException {
        CommandBuffer commandBuffer = new CommandBuffer();
        CommandBuffer rawData = new CommandBuffer();
        rawData.append(s);
        byte[] abyte0 = rawData.getBytes();
        for (int i = 0; i < abyte0.length; i++) {
            if (abyte0[i] < 0 || abyte0[i] > 127) {
                throw new PortOpenException(106, "Not all characters in data are supported by symbology");
            }
            commandBuffer.append(abyte0[i]);
            if ((abyte0[i] >= 0 && abyte0[i] <= 31)
                    || (abyte0[i] >= 33 && abyte0[i] <= 35)
                    || (abyte0[i] >= 38 && abyte0[i] <= 42)
                    || abyte0[i] == 44
                    || (abyte0[i] >= 58 && abyte0[i] <= 64)
                    || (abyte0[i] >= 91 && abyte0[i] <= 127)) {
                extraCount = extraCount + 1;
            }
        }

        if (commandBuffer.length < 2 || commandBuffer.length > 255) {
            throw new PortOpenException(106, "Not all characters in data are supported by symbology");
        } else {
            return commandBuffer.getBytes();
        }
    }

    /**
     * Requires supported. It encodes s for symbol type 137 or 133, which need exactly 13 digits,
     * or for type 134, which takes full ASCII of 2 to 255 bytes. The size j must be in 2..8, and
     * type 134 also needs k in 106..39528, sent as two little-endian bytes. The output is the size
     * command, any extra setting, the stored data and a closing command with function 81.
     */
    public final byte[] twoDimensional(String s, int i, int j, int k)
            throws PortOpenException {
        CommandBuffer obj = new CommandBuffer();

        if (!supported) {
            throw new PortOpenException(106);
        }

        int byte0;
        byte[] data;
        switch (i) {
        case 137:
            // The byte0 value chosen here is both the type byte at the end of the store command
            // and the switch that decides whether the k setting is emitted.
            byte byte1 = 73;

            data = numericData(s);
            if (data.length != 13) {
                throw new PortOpenException(106);
            }
            byte0 = byte1;
            break;

        case 133:
            byte1 = 72;
            data = numericData(s);
            if (data.length != 13) {
                throw new PortOpenException(106);
            }
            byte0 = byte1;
            break;

        case 134:
            byte byte2 = 76;
            data = fullAsciiMinData(s);
            byte0 = byte2;
            break;

        default:
            throw new PortOpenException(106);

        }

        if (2 > j || j > 8) {
            throw new PortOpenException(106);
        }

        byte[] abyte2 = new byte[8];
        abyte2[0] = 29;
        abyte2[1] = 40;
        abyte2[2] = 107;
        abyte2[3] = 3;
        abyte2[5] = 51;
        abyte2[6] = 67;
        abyte2[7] = (byte) j;

        obj.addChunk(abyte2);
        if (byte0 == 76) {
            if (106 > k || k > 39528) {
                throw new PortOpenException(106);
            }

            byte[] abyte3 = new byte[9];
            abyte3[0] = 29;
            abyte3[1] = 40;
            abyte3[2] = 107;
            abyte3[3] = 4;
            abyte3[5] = 51;
            abyte3[6] = 71;
            abyte3[7] = (byte) (k % 256);
            abyte3[8] = (byte) (k / 256);

            obj.addChunk(abyte3);
        }

        // The declared length is data.length + 4, for the bytes 51, 80, 48 and the type byte; 13
        // digits therefore give 17, sent as 17 and 0.
        byte[] abyte4 = {
            29, 40, 107, (byte) ((data.length + 4) % 256), (byte) ((data.length + 4) / 256), 51, 80, 48, (byte) byte0
        };
        obj.addChunk(abyte4);
        obj.addChunk(data);
        byte[] abyte5 = new byte[8];
        abyte5[0] = 29;
        abyte5[1] = 40;
        abyte5[2] = 107;
        abyte5[3] = 3;
        abyte5[5] = 51;
        abyte5[6] = 81;
        abyte5[7] = 48;

        obj.addChunk(abyte5);
        return obj.getBytes();
    }

    /**
     * Emits four settings commands with the height j in 1..255, the width k in 2..6, the text
     * position l and the font i1. It then checks s for symbology i, updates outWidth through
     * computeSize and appends the header and data. The settings are checked and added in order, so
     * an invalid value later on throws after earlier chunks were built, but nothing is returned.
     */
    public final byte[] barcode(String s, int i, int j, int k, int l, int i1)
            throws PortOpenException {
        CommandBuffer commandBuffer = new CommandBuffer();
        // Must be zeroed before a data helper runs, because codabarData, fullAsciiData and
        // fullAsciiMinData only ever add to it.
        extraCount = 0;
        if (j <= 0 || j > 255) {
            throw new PortOpenException(106, "Invalid Barcode Height specified");
        }
        byte abyte0[] = new byte[3];
        abyte0[0] = 29;
        abyte0[1] = 104;
        abyte0[2] = (new Integer(j)).byteValue();
        commandBuffer.addChunk(abyte0);
        if (k < 2 || k > 6) {
            throw new PortOpenException(106, "Invalid Barcode Width specified");
        }
        byte abyte1[] = new byte[3];
        abyte1[0] = 29;
        abyte1[1] = 119;
        abyte1[2] = (new Integer(k)).byteValue();
        commandBuffer.addChunk(abyte1);
        // Only the remainder mod 48 is checked while l itself is sent, so both 0..3 and 48..51
        // pass. For example, 49 gives 1 and is accepted, while -1 gives -1 and is rejected.
        int k1 = l % 48;
        if (k1 < 0 || k1 > 3) {
            throw new PortOpenException(106, "Invalid Barcode text position specified");
        }
        byte abyte2[] = new byte[3];
        abyte2[0] = 29;
        abyte2[1] = 72;
        abyte2[2] = (new Integer(l)).byteValue();
        commandBuffer.addChunk(abyte2);
        k1 = i1 % 48;
        if (k1 < 0 || k1 > 3) {
            throw new PortOpenException(106, "Invalid Font type specified");
        }
        byte abyte3[] = new byte[3];
        abyte3[0] = 29;
        abyte3[1] = 102;
        abyte3[2] = (new Integer(i1)).byteValue();
        commandBuffer.addChunk(abyte3);
        // symbology 109 keeps this default type
        int l1 = 72;
        byte[] data;
        switch (i) {
            default:
                throw new PortOpenException(106, "Symbology not supported");
            case 132: // '\204'
                if (!supported) {
                    throw new PortOpenException(106);
                }
                data = fullAsciiMinData(s);
                l1 = 78;
                break;
            case 131: // '\203'
                if (!supported) {
                    throw new PortOpenException(106);
                }
                data = numericData(s);
                if (data.length != 13) {
                    throw new PortOpenException(106,
                            "Not all characters in data are supported by symbology");
                }
                l1 = 75;
                break;
            case 108: // 'l'
                data = code39Data(s);
                l1 = 69;
                for (int j1 = 1; j1 < 9
                        && stepSizes[j1] * (data.length + 2) <= k;) {
                    j1++;
                }

                break;
            case 103: // 'g'
                data = numericData(s);
                if (data.length < 7 || data.length > 8) {
                    throw new PortOpenException(106,
                            "Not all characters in data are supported by symbology");
                }
                l1 = 68;
                break;
            case 106: // 'j'
                data = numericData(s);
                // Symbology 106 requires an even, non-zero digit count no greater than 255; for
                // example, 12 digits pass and 11 fail.
                if (data.length <= 0 || data.length > 255 || data.length % 2 == 1) {
                    throw new PortOpenException(106,
                            "Not all characters in data are supported by symbology");
                }
                l1 = 70;
                for (int j1 = 1; j1 < 9
                        && baseSizes[j1] + sizeSteps[j1] * data.length <= k; j1++) {
                }

                break;
            case 109: // 'm'
                data = fullAsciiData(s);
                int ratio = k / (9 * ((data.length - extraCount) + 2) + 19 + 18 * extraCount);
                break;
            case 107: // 'k'
                data = codabarData(s);
                l1 = 71;
                break;
            case 104: // 'h'
                data = numericData(s);
                if (data.length < 12 || data.length > 13) {
                    throw new PortOpenException(106,
                            "Not all characters in data are supported by symbology");
                }
                l1 = 67;
                break;
            case 101: // 'e'
                data = numericData(s);
                if (data.length < 11 || data.length > 12) {
                    throw new PortOpenException(106,
                            "Not all characters in data are supported by symbology");
                }
                l1 = 65;
                break;
            case 110: // 'n'
                data = code128Data(s);
                l1 = 73;
                break;
            case 136: // '\210'
                if (!supported) {
                    throw new PortOpenException(106);
                }
                data = numericData(s);
                if (data.length != 13) {
                    throw new PortOpenException(106,
                            "Not all characters in data are supported by symbology");
                }
                l1 = 77;
                break;
            case 135: // '\207'
                if (!supported) {
                    throw new PortOpenException(106);
                }
                data = numericData(s);
                if (data.length != 13) {
                    throw new PortOpenException(106,
                            "Not all characters in data are supported by symbology");
                }
                l1 = 76;
                break;
            case 102: // 'f'
                // Checks the first character before the digit scan runs, so an empty string throws
                // StringIndexOutOfBoundsException here instead of the symbology error.
                char c0 = s.charAt(0);
                if (c0 != '0') {
                    throw new PortOpenException(106,
                            "Not all characters in data are supported by symbology");
                }
                data = numericData(s);
                if (data.length < 11 || data.length > 12) {
                    throw new PortOpenException(106,
                            "Not all characters in data are supported by symbology");
                }
                l1 = 66;
                break;
        }
        // Runs after validation so that extraCount and codewordCount reflect this call's data.
        computeSize(i, k, data.length);
        header[2] = (byte) l1;
        // The length fits in one byte because each branch limits data to 255 bytes or fewer.
        header[3] = (byte) data.length;
        commandBuffer.addChunk(header);
        commandBuffer.addChunk(data);
        return commandBuffer.getBytes();
    }

    /**
     * Sends a store command carrying abyte0 followed by a 16-byte block built from four 4-byte
     * parts, then reads up to 64 reply bytes within about five seconds. It then extracts two
     * decimal numbers into outWidth and outHeight. Write errors, read errors and malformed replies
     * all throw code 111, and running out of time throws 112.
     */
    public final void queryDimensions(byte[] abyte0, int i, int j)
            throws PortOpenException {
        CommandBuffer commandBuffer = new CommandBuffer();
        byte abyte1[] = new byte[16];
        byte abyte2[] = new byte[65];
        byte abyte3[] = new byte[8];
        abyte3[0] = 29;
        abyte3[1] = 40;
        abyte3[2] = 107;
        int i1 = i + 3;
        abyte3[3] = (byte) (i1 % 256);
        abyte3[4] = (byte) (i1 / 256);
        abyte3[5] = 49;
        abyte3[6] = 80;
        abyte3[7] = 48;
        commandBuffer.addChunk(abyte3);
        commandBuffer.addChunk(abyte0);
        byte abyte4[] = {};
        System.arraycopy(abyte4, 0, abyte1, 0, 4);
        abyte4 = new byte[4];
        abyte4[1] = 0x31;
        abyte4[2] = 0x43;
        abyte4[3] = (byte) j;
        System.arraycopy(abyte4, 0, abyte1, 4, 4);
        abyte4 = new byte[0];
        System.arraycopy(abyte4, 0, abyte1, 8, 4);
        abyte4 = new byte[4];
        abyte4[1] = 49;
        abyte4[2] = 82;
        abyte4[3] = 48;
        System.arraycopy(abyte4, 0, abyte1, 12, 4);
        commandBuffer.addChunk(abyte1);
        byte[] abyte5 = commandBuffer.getBytes();
        // This offset lands on byte 7 of the trailing block, the slot for j, when abyte0 holds
        // exactly i bytes.
        abyte5[i + 8 + 7] = (byte) j;
        try {
            port.write(abyte5);
        } catch (JposException portexception) {
            throw new PortOpenException(111, "");
        }
        long l = System.currentTimeMillis() + 5000L;
        int received = 0;
        int markerIndex = 0;
        while (received < 64) {
            byte abyte6[] = new byte[64];
            int count;
            try {
                count = port.read(abyte6, 64 - received);
                // Accepts a count from 0 up to the space left, which keeps the copy inside the
                // 65-byte reply buffer.
                if (count < 0 || count > 64 - received) {
                    throw new PortOpenException(111, "");
                }
                System.arraycopy(abyte6, 0, abyte2, received, count);
            } catch (JposException portexception1) {
                throw new PortOpenException(111, "");
            }
            received += count;
            int last = received - 1;
            // Places the sentinel 127, which is never 0, after the received bytes, so the NUL
            // search below stops there without a match when no terminator has arrived yet.
            abyte2[received] = 127;
            int pos = 0;
            // look for the "76" or "7/" reply marker
            while (true) {
                if (pos >= last) {
                    markerIndex = 65535;
                    break;
                }
                if (abyte2[pos] == 55 && abyte2[pos + 1] == 54
                        || abyte2[pos] == 55 && abyte2[pos + 1] == 47) {
                    markerIndex = pos;
                    break;
                }
                pos++;
            }
            // A reply counts only if a NUL follows the marker within the received bytes and the
            // byte just before that NUL is 48. Otherwise the loop keeps reading.
            if (markerIndex != 65535) {
                // the reply must be terminated by "0" followed by a NUL byte
                last++;
                for (; pos < last && abyte2[pos] != 0; pos++) {
                }
                if (abyte2[pos] == 0) {
                    pos--;
                    if (abyte2[pos] != 48) {
                        markerIndex = 65535;
                    }
                } else {
                    markerIndex = 65535;
                }
            } else {
                markerIndex = 65535;
            }
            if (markerIndex != 65535) {
                break;
            }
            // The deadline is checked only after a read, so a read that blocks is not cut short at
            // the five-second mark.
            if (l - System.currentTimeMillis() < 0L) {
                throw new PortOpenException(112, "");
            }
        }
        // Reached when 64 bytes arrived without a valid reply.
        if (markerIndex == 65535) {
            throw new PortOpenException(111, "");
        }
        // Width digits start right after the two marker bytes, and height digits start one byte
        // after the first non-digit. Example reply "76384,120" then NUL: width reads 3, 8, 4 as
        // 384, the comma is skipped, and height reads 1, 2, 0 as 120, stopping at the NUL.
        int k1 = (byte) (markerIndex + 2);
        int width = 0;
        for (; k1 < received && abyte2[k1] >= 48 && 57 >= abyte2[k1]; k1++, k1 = (byte) k1) {
            width = width * 10 + (abyte2[k1] - 48);
        }
        int height = 0;
        for (int l1 = (byte) (k1 + 1); l1 < received && abyte2[l1] >= 48 && 57 >= abyte2[l1]; l1++, l1 = (byte) l1) {
            height = height * 10 + (abyte2[l1] - 48);
        }
        outWidth = width;
        outHeight = height;
    }

    /**
     * Returns the value set by the last queryDimensions call, or 0 if none has run.
     */
    public final int getHeight() {
        return outHeight;
    }

    /**
     * Returns the result of whichever of barcode or queryDimensions ran last.
     */
    public final int getWidth() {
        return outWidth;
    }

    private byte[] header;
    private static int[] baseSizes = {
    };
    private static int[] sizeSteps = {
    };
    private static int[] widthFactors = {
    };
    private static int[] heightFactors = {
    };
    private static int[] stepSizes = {
    };
    /**
     * Code-set states for code128Data, where 0 means no set has been chosen. The shift states last
     * for exactly one plain character.
     */
    private static int MODE_A = 1;
    private static int MODE_B = 2;
    private static int MODE_C = 3;
    private static int MODE_SHIFT_A = 4;
    private static int MODE_SHIFT_B = 5;

}
