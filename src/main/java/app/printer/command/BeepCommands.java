/*
 * Builds a four-byte sequence starting 27, 30 and a one-byte sequence holding 23, and caches each
 * once in commands and end when the class loads.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class BeepCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getBeepSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 30, (byte) 69, (byte) 0);
            return sequence;
        }

        public final List<Byte> getBeepOffSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 23);
            return sequence;
        }
    }

    /**
     * Relies on ESC_SEQ being initialized first, which its earlier declaration guarantees.
     */
    public static final List<Byte> commands = ESC_SEQ.getBeepSequence();
    public static final List<Byte> end = ESC_SEQ.getBeepOffSequence();
}
