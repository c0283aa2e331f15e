/*
 * Offers two four-byte sequences, 27, 30, 66, 49 through bytes and 27, 29, 66, 50 through
 * payloadBytes, which differ in their second and last bytes. DrawerPatterns names the same
 * Provider as ESC_SEQ, and each call builds a new list.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class StatusCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getStatusSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 30, (byte) 66, (byte) 49);
            return sequence;
        }

        public final List<Byte> getStatusAltSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29, (byte) 66, (byte) 50);
            return sequence;
        }

        public final List<Byte> bytes() {
            return getStatusSequence();
        }

        public final List<Byte> payloadBytes() {
            return getStatusAltSequence();
        }
    }

    public static final Provider DrawerPatterns = ESC_SEQ;
}
