/*
 * Produces a new 51-byte list on each call, made of the header plus the zeros from the loop;
 * instance aliases ESC_SEQ.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PaddingCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        // A leading 50 followed by fifty zero bytes.
        public final List<Byte> getPaddingSequence() {
            byte header = (byte) 50;
            // mutableListOf gives a growable list, which is needed because the loop appends to it
            // after construction.
            List<Byte> sequence = CollectionsKt.mutableListOf(header);
            for (int i = 0; i < 50; i++) {
                sequence.add((byte) 0);
            }
            return sequence;
        }
    }

    public static final Provider instance = ESC_SEQ;
}
