/*
 * Holds a pair of fixed six-byte sequences, built once into commands and end, that share the
 * prefix 27, 29, 3 and differ only in the fourth byte: 4 for commands and 3 for end.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AlignCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getAlignSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29, (byte) 3, (byte) 4, (byte) 0, (byte) 0);
            return sequence;
        }

        public final List<Byte> getAlignResetSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29, (byte) 3, (byte) 3, (byte) 0, (byte) 0);
            return sequence;
        }
    }

    /**
     * Declared after ESC_SEQ on purpose, because static fields initialize in text order and
     * ESC_SEQ would still be null if read earlier.
     */
    public static final List<Byte> commands = ESC_SEQ.getAlignSequence();
    public static final List<Byte> end = ESC_SEQ.getAlignResetSequence();
}
