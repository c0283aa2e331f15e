/*
 * Provides a two-byte sequence, 27, 118, and a three-byte alternate built from the bytes the code
 * names dle and eot, giving 16, 4, 4. instance and BasicPatterns both point at ESC_SEQ, so all
 * three names reach one shared Provider.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DensityCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getDensitySequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 118);
            return sequence;
        }

        public final List<Byte> getDensityAltSequence() {
            byte dle = (byte) 16;
            byte eot = (byte) 4;
            List<Byte> sequence = CollectionsKt.listOf(dle, eot, eot);
            return sequence;
        }

        public final List<Byte> bytes() {
            return getDensitySequence();
        }
    }

    public static final Provider instance = ESC_SEQ;
    public static final Provider BasicPatterns = ESC_SEQ;
}
