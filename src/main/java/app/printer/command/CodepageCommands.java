/*
 * Offers three six-byte sequences on the shared 27, 29, 3 prefix in which only the fourth byte
 * varies: 2 for the main form, 1 for the alternate and 0 for the reset. No list is cached here, so
 * each getter call builds a new one. instance is just another name for ESC_SEQ.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CodepageCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getCodepageSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29, (byte) 3, (byte) 2, (byte) 0, (byte) 0);
            return sequence;
        }

        public final List<Byte> getCodepageAltSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29, (byte) 3, (byte) 1, (byte) 0, (byte) 0);
            return sequence;
        }

        public final List<Byte> getCodepageResetSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29, (byte) 3, (byte) 0, (byte) 0, (byte) 0);
            return sequence;
        }

        public final List<Byte> bytes() {
            return getCodepageSequence();
        }
    }

    public static final Provider instance = ESC_SEQ;
}
