/*
 * Offers a fixed three-byte sequence, 29, 97, 0, and a level-dependent one made of the bytes named
 * dle and eot followed by the caller's level. The static getter reaches only the fixed form.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SpeedCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getSpeedSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 29, (byte) 97, (byte) 0);
            return sequence;
        }

        /**
         * level is passed through unchecked, so any byte value lands last; for example, level 2
         * gives 16, 4, 2.
         */
        public final List<Byte> getSpeedSequence(byte level) {
            byte dle = (byte) 16;
            byte eot = (byte) 4;
            List<Byte> sequence = CollectionsKt.listOf(dle, eot, level);
            return sequence;
        }

        public final List<Byte> bytes(byte level) {
            return getSpeedSequence(level);
        }
    }

    public static final Provider instance = ESC_SEQ;

    public static List<Byte> getSpeedSequence() {
        return ESC_SEQ.getSpeedSequence();
    }
}
