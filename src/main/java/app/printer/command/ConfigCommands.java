/*
 * Exposes one four-byte sequence, 27, 42, 114, 66, built once into commands; commands must stay
 * declared after ESC_SEQ because statics initialize in order.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ConfigCommands {
    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getConfigSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 42, (byte) 114, (byte) 66);
            return sequence;
        }
    }

    public static final List<Byte> commands = ESC_SEQ.getConfigSequence();
}
