/*
 * Builds printer command byte arrays for each CommandProvider operation, and each method returns a
 * new array. Most commands are a fixed two-byte prefix followed by parameters. A parameter is
 * truncated to one byte, split into low and high bytes, or written as decimal ASCII text.
 * checkRange is the shared validator and raises PortOpenException 7001 naming the setting.
 * rasterImage puts one header in front of rows that are already packed. bitImage re-slices rows
 * through splitIntoStrips into 24-row column strips, each with its own header and trailing feed.
 */
package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.port.exception.PortOpenException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class EscPosCommands2 implements CommandProvider
{
    
    public EscPosCommands2() {
        super();
    }
    
    /**
     * Sends 27 51 and the low byte of value. There is no range check, so 256 wraps to 0.
     */
    @Override
    public final byte[] lineSpacing(final int value) {
        final byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 51;
        array[2] = (byte)value;
        return array;
    }
    
    /**
     * Same shape as lineSpacing with prefix 28 67.
     */
    @Override
    public final byte[] kanjiCode(final int value) {
        final byte[] array = new byte[3];
        array[0] = 28;
        array[1] = 67;
        array[2] = (byte)value;
        return array;
    }
    
    /**
     * Unlike lineSpacing, the value must be in 0..255, so it is never truncated.
     */
    @Override
    public final byte[] rightSpacing(final int value) throws PortOpenException {
        checkRange(value, 255, "Right Spacing");
        final byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 32;
        array[2] = (byte)value;
        return array;
    }
    
    /**
     * n is split into low and high bytes, so 300 gives 44 and 1. No range check is made.
     */
    @Override
    public final byte[] leftMargin(final int n) {
        final byte[] array = new byte[4];
        array[0] = 29;
        array[1] = 76;
        array[2] = (byte)(n % 256);
        array[3] = (byte)(n / 256);
        return array;
    }
    
    @Override
    public final byte[] doubleStrikeOn() {
        final byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 71;
        array[2] = 1;
        return array;
    }
    
    /**
     * Differs from doubleStrikeOn only in the third byte, which keeps Java's default 0.
     */
    @Override
    public final byte[] doubleStrikeOff() {
        final byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 71;
        return array;
    }
    
    /**
     * Gives 27 45 48 28 45 48, because underline writes n as decimal text.
     */
    @Override
    public final byte[] underlineOff() throws PortOpenException {
        return this.underline(0);
    }
    
    /**
     * Returns null, and callers must treat null as nothing to send; alignJustify and smoothingOn
     * do the same.
     */
    @Override
    public final byte[] italicOn() {
        return null;
    }
    
    @Override
    public final byte[] italicOff() {
        return null;
    }
    
    @Override
    public final byte[] reverseOn() {
        final byte[] array = new byte[3];
        array[0] = 29;
        array[1] = 66;
        array[2] = 1;
        return array;
    }
    
    @Override
    public final byte[] reverseOff() {
        final byte[] array = new byte[3];
        array[0] = 29;
        array[1] = 66;
        return array;
    }
    
    /**
     * All three alignments go through alignCommand as the digit text after 27 97. Left, center and
     * right therefore end in bytes 48, 49 and 50.
     */
    @Override
    public final byte[] alignLeft() {
        return alignCommand(0);
    }
    
    @Override
    public final byte[] alignRight() {
        return alignCommand(2);
    }
    
    @Override
    public final byte[] alignCenter() {
        return alignCommand(1);
    }
    
    @Override
    public final byte[] alignJustify() {
        return null;
    }
    
    @Override
    public final byte[] upsideDownOn() {
        final byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 123;
        array[2] = 1;
        return array;
    }
    
    @Override
    public final byte[] upsideDownOff() {
        final byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 123;
        return array;
    }
    
    @Override
    public final byte[] smoothingOn() {
        return null;
    }
    
    @Override
    public final byte[] enableStatusBack() {
        final byte[] array = new byte[3];
        array[0] = 29;
        array[1] = 97;
        array[2] = 15;
        return array;
    }
    
    /**
     * Same bytes as feedDots(0): 27 74 0.
     */
    @Override
    public final byte[] printBuffer() {
        return this.feedDots(0);
    }
    
    /**
     * array must already hold packed rows, and it is appended unchanged without checking its
     * length. The header declares (n+31)/32*4 bytes per row and n2 rows. For n = 100 the row size
     * is 131/32 = 4, times 4 = 16, giving bytes 16 and 0. Header byte 3 stays 0.
     */
    @Override
    public final byte[] rasterImage(final byte[] array, final int n, final int n2) throws PortOpenException {
        if (n > 8184 || n2 > 2303) {
            throw new PortOpenException(206, "Bitmap size is too big.", (byte)0);
        }
        final int n3 = (n + 31) / 32 << 2;
        final int n4 = n3 % 256;
        final int n5 = n3 / 256;
        final int n6 = n2 % 256;
        final int n7 = n2 / 256;
        final byte[] array2 = new byte[8];
        array2[0] = 29;
        array2[1] = 118;
        array2[2] = 48;
        array2[4] = (byte)n4;
        array2[5] = (byte)n5;
        array2[6] = (byte)n6;
        array2[7] = (byte)n7;
        final byte[] array3 = new byte[array.length + 8];
        int i = 0;
        int n8 = 0;
        while (i < array2.length) {
            array3[n8] = array2[i];
            ++i;
            ++n8;
        }
        for (int j = 0; j < array.length; ++j) {
            array3[n8] = array[j];
            ++n8;
        }
        return array3;
    }
    
    /**
     * Only the value 2 has an effect: n == 2 sets 0x10 and n2 == 2 sets 0x01. So (2,2) yields 29
     * 33 17, and any other pair leaves 0.
     */
    @Override
    public final byte[] characterSize(final int n, final int n2) {
        final byte[] array = { 29, 33, 0 };
        if (n == 2) {
            array[2] |= 0x10;
        }
        if (n2 == 2) {
            array[2] |= 0x1;
        }
        return new String(array).getBytes();
    }
    
    /**
     * Each strip is framed as 27 42 33, then its column count (strip length / 3) as low and high
     * bytes, then the data, then 27 74 0. A 100-wide, 50-high image gives three 300-byte strips,
     * so 3 * 308 = 924 bytes.
     */
    @Override
    public final byte[] bitImage(final byte[] array, final int n, final int n2) throws PortOpenException {
        final List splitIntoStrips = splitIntoStrips(array, n, n2);
        int length = 0;
        for (int i = 0; i < splitIntoStrips.size(); ++i) {
            length += ((byte[])splitIntoStrips.get(i)).length + 8;
        }
        final byte[] array3 = new byte[length];
        int j = 0;
        int n3 = 0;
        while (j < splitIntoStrips.size()) {
            final byte[] array2 = (byte[])splitIntoStrips.get(j);
            final byte[] header = { 27, 42, 33, (byte)(array2.length / 3 % 256), (byte)(array2.length / 3 / 256) };
            final byte[] array4 = new byte[3];
            array4[0] = 27;
            array4[1] = 74;
            int k = 0;
            int n4 = n3;
            while (k < header.length) {
                array3[n4] = header[k];
                ++k;
                ++n4;
            }
            for (int l = 0; l < array2.length; ++l) {
                array3[n4] = array2[l];
                ++n4;
            }
            for (int n5 = 0; n5 < array4.length; ++n5) {
                array3[n4] = array4[n5];
                ++n4;
            }
            ++j;
            n3 = n4;
        }
        return array3;
    }
    
    /**
     * Scales are 1-based on input and 0-based in the command. (2, 3) becomes 1 and 2, packed as
     * 0x10 | 0x02 = 0x12, giving 29 33 18. Zero is not decremented, so 0 and 1 give the same
     * nibble. Each adjusted value must be in 0..7.
     */
    @Override
    public final byte[] characterScale(int n, int byteValue) throws PortOpenException {
        if (byteValue > 0) {
            --byteValue;
        }
        if (n > 0) {
            --n;
        }
        checkRange(n, 7, "Horizontal Scale");
        checkRange(byteValue, 7, "Vertical Scale");
        final byte byteValue2 = new Integer(n << 4).byteValue();
        final byte byteValue3 = new Integer(byteValue).byteValue();
        byteValue = new Integer(byteValue2 | byteValue3).byteValue();
        if (byteValue >= 0 && byteValue <= 255) {
            return new String(new byte[] { 29, 33, (byte)byteValue }).getBytes();
        }
        throw new PortOpenException(7001, "Invalid scale value assigned");
    }
    
    @Override
    public final byte[] motionUnits(final int n, final int n2) {
        final byte[] array = new byte[4];
        array[0] = 29;
        array[1] = 80;
        array[2] = (byte)n;
        array[3] = (byte)n2;
        return array;
    }
    
    /**
     * n2 == 1 selects the four-byte form 28 112 n 0. Any other n2 gives an 11-byte sequence
     * carrying n as two ASCII digits: n = 5 becomes "05", so bytes 7 and 8 are 48 and 53.
     */
    @Override
    public final byte[] printLogo(final int n, final int n2) {
        if (n2 == 1) {
            final byte[] array = new byte[4];
            array[0] = 28;
            array[1] = 112;
            array[2] = (byte)n;
            return array;
        }
        byte[] bytes = null;
        try {
            bytes = String.format("%02d", n).getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException ex) {
        }
        final byte[] array2 = new byte[11];
        array2[0] = 29;
        array2[1] = 40;
        array2[2] = 76;
        array2[3] = 6;
        array2[5] = 48;
        array2[6] = 69;
        array2[7] = bytes[0];
        array2[8] = bytes[1];
        array2[9] = 1;
        array2[10] = 1;
        return array2;
    }
    
    /**
     * 0 is treated as 100. A value of 100 ends the sequence with '0' (byte 48), 1..99 ends it with
     * '1' (byte 49), and anything else throws 7001. For example, cut(50) gives 29 86 49.
     */
    @Override
    public final byte[] cut(int n) throws PortOpenException {
        final String s = new String(new byte[] { 29, 86 });
        if (n == 0) {
            n = 100;
        }
        if (n <= 0 || n >= 100) {
            if (n == 100) {
                return new StringBuilder(String.valueOf(s)).append("0").toString().getBytes();
            }
            throw new PortOpenException(7001, "Cut value specified is incorrect\nValid values 1% to 100%");
        }
        return new StringBuilder(String.valueOf(s)).append("1").toString().getBytes();
    }
    
    /**
     * Accepts the same range as cut. The third byte is 65 for 0 or 100 and 66 for 1..99, followed
     * by 0, so feedCut(30) gives 29 86 66 0.
     */
    @Override
    public final byte[] feedCut(final int n) throws PortOpenException {
        byte b;
        if (n == 0 || n == 100) {
            b = 65;
        }
        else {
            if (n <= 0 || n >= 100) {
                throw new PortOpenException(7001, "Cut value specified is incorrect\nValid values 1% to 100%");
            }
            b = 66;
        }
        return new byte[] { 29, 86, b, 0 };
    }
    
    @Override
    public final byte[] feedLines(final int n) throws PortOpenException {
        checkRange(n, 255, "Line feed value");
        final byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 100;
        array[2] = (byte)n;
        return array;
    }
    
    /**
     * n is truncated to a byte without a check, whereas feedLines rejects values outside 0..255.
     */
    @Override
    public final byte[] feedDots(final int n) {
        final byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 74;
        array[2] = (byte)n;
        return array;
    }
    
    /**
     * The check is on n % 48, so 0..2 and 48..50 both pass. n itself is sent, so 49 passes as 1
     * and is sent as 49.
     */
    @Override
    public final byte[] selectFont(final int n) throws PortOpenException {
        checkRange(n % 48, 2, "Font type face values");
        final byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 77;
        array[2] = (byte)n;
        return array;
    }
    
    /**
     * Validated like selectFont. n is then written as decimal text twice, after 27 45 and after 28
     * 45. n = 1 gives 27 45 49 28 45 49, while n = 49 writes the two characters '4' and '9'.
     */
    @Override
    public final byte[] underline(final int n) throws PortOpenException {
        checkRange(n % 48, 2, "Underline thickness");
        return new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new String(new byte[] { 27, 45 }))).append(n).toString())).append(new StringBuilder(String.valueOf(new String(new byte[] { 28, 45 }))).append(n).toString()).toString().getBytes();
    }
    
    /**
     * The nested builders only concatenate 27 123, a digit, 27 86 and a digit. The digits are 0,0
     * for code 1; 0,1 for 257; 1,1 for 258; and 1,0 for 259. Any other code returns null.
     */
    @Override
    public final byte[] rotation(final int n) {
        final byte[] array = { 27, 123 };
        final byte[] array2 = { 27, 86 };
        switch (n) {
            case 1: {
                return new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new String(array))).append(0).append(new String(array2)).append(0).toString())).toString().getBytes();
            }
            case 257: {
                return new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new String(array))).append(0).append(new String(array2)).append(1).toString())).toString().getBytes();
            }
            case 258: {
                return new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new String(array))).append(1).append(new String(array2)).append(1).toString())).toString().getBytes();
            }
            case 259: {
                return new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(new String(array))).append(1).append(new String(array2)).append(0).toString())).toString().getBytes();
            }
            default: {
                return null;
            }
        }
    }
    
    private static byte[] alignCommand(final int i) {
        return new StringBuilder(String.valueOf(new String(new byte[] { 27, 97 }))).append(i).toString().getBytes();
    }
    
    /**
     * Accepts the inclusive range 0..j. On failure the message carries str and the upper bound.
     */
    private static void checkRange(final int i, final int j, final String str) throws PortOpenException {
        if (i < 0 || i > j) {
            throw new PortOpenException(7001, String.valueOf(str) + " value specified is incorrect\nValid values 0<=n<=" + j);
        }
    }
    
    // Converts raster rows into 24-dot vertical strips, three bytes per column
    private static List splitIntoStrips(final byte[] array, final int min, final int i) throws PortOpenException {
        // n is the source row stride in bytes, rounded up to a multiple of 4. Columns beyond 1023
        // are read but not stored.
        final int n = (min + 31) / 32 << 2;
        final ArrayList<byte[]> list = new ArrayList<byte[]>();
        final int stripSize = (min <= 1023 ? min : 1023) * 3;
        int j = 0;
        // n2 is the bit mask for column k within its source byte. It restarts at 128 every 8
        // columns and halves after each one, so column 10 reads byte 1 with mask 32.
        int n2 = 128;
        while (j < i) {
            // Any exception while building a strip is rethrown as PortOpenException 106.
            try {
                final byte[] array2 = new byte[stripSize];
                for (int k = 0; k < min; ++k) {
                    if (k % 8 == 0) {
                        n2 = 128;
                    }
                    int n4 = j;
                    // Each of the three output bytes gathers 8 rows, with the topmost row in the
                    // most significant bit. Rows at or past i, or bytes past the array end, add 0.
                    for (int l = 0; l < 3; ++l) {
                        int n5 = 0;
                        for (int n6 = 7; n6 >= 0; --n6) {
                            final int n8 = n * n4 + k / 8;
                            if (n4 < i && n8 < array.length) {
                                n5 += ((array[n8] & 0xFF & n2) == 0 ? 0 : 1) << n6;
                            }
                            ++n4;
                        }
                        if (k * 3 + l < stripSize) {
                            array2[k * 3 + l] = (byte)n5;
                        }
                    }
                    n2 /= 2;
                }
                list.add(array2);
                // Strips advance 24 rows at a time, so a short last strip is filled out with zero
                // bits.
                j += 24;
            }
            catch (Exception ex) {
                throw new PortOpenException(106);
            }
        }
        return list;
    }
}
