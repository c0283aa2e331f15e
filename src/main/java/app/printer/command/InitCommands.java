/*
 * Returns the two bytes 27, 29, which also open the align, cut, codepage, model and alternate
 * status sequences; FirmwarePatterns is only another name for ESC_SEQ.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class InitCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getInitSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29);
            return sequence;
        }

        public final List<Byte> bytes() {
            return getInitSequence();
        }
    }

    public static final Provider FirmwarePatterns = ESC_SEQ;
}
