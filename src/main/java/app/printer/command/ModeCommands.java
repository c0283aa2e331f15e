/*
 * Yields the four bytes 27, 30, 66, 65, which share their first three bytes with the main
 * StatusCommands sequence and differ only in the last; instance aliases ESC_SEQ.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ModeCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getModeSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 30, (byte) 66, (byte) 65);
            return sequence;
        }

        public final List<Byte> bytes() {
            return getModeSequence();
        }
    }

    public static final Provider instance = ESC_SEQ;
}
