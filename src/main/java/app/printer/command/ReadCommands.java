/*
 * Yields the five bytes 27, 35, 42, 10, 0, built fresh by getReadSequence and by bytes, which
 * delegates to it; ModelPatterns is the same object as ESC_SEQ.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ReadCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getReadSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 35, (byte) 42, (byte) 10, (byte) 0);
            return sequence;
        }

        public final List<Byte> bytes() {
            return getReadSequence();
        }
    }

    public static final Provider ModelPatterns = ESC_SEQ;
}
