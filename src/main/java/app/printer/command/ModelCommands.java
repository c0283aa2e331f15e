/*
 * Yields a seven-byte sequence, 27, 29, 41, 73, 1, 0, 49, built anew on each call to
 * getModelSequence or bytes; SerialPatterns refers to the same Provider as ESC_SEQ.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ModelCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getModelSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29, (byte) 41, (byte) 73, (byte) 1, (byte) 0, (byte) 49);
            return sequence;
        }

        public final List<Byte> bytes() {
            return getModelSequence();
        }
    }

    public static final Provider SerialPatterns = ESC_SEQ;
}
