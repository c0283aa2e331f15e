/*
 * Builds two six-byte sequences beginning 27, 28, 21 in which the fourth byte picks the form: 6
 * for getFeedSequence and 5 for the reverse. The static getter reaches only the forward form; the
 * reverse is available only through ESC_SEQ.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FeedCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getFeedSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 28, (byte) 21, (byte) 6, (byte) 0, (byte) 0);
            return sequence;
        }

        public final List<Byte> getReverseFeedSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 28, (byte) 21, (byte) 5, (byte) 0, (byte) 0);
            return sequence;
        }
    }

    public static List<Byte> getFeedSequence() {
        return ESC_SEQ.getFeedSequence();
    }
}
