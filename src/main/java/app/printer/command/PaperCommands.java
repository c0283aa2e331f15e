/*
 * Builds byte sequences from one shared Provider, which instance and DetailPatterns also name. The
 * no-argument getPaperSequence, bytes, closeCommand and the cached end field all yield the single
 * byte 4. getCommands maps two flags onto a four-byte sequence, and getPaperResetSequence gives
 * 27, 6, 1.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PaperCommands {
    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getPaperSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 4);
            return sequence;
        }

        public final List<Byte> getPaperSequence(boolean insert, boolean remove) {
            // 0 = neither flag, 1 = insert only, 2 = remove only, 3 = both
            int mode = (insert || remove) ? (insert && !remove) ? 1 : (!insert && remove) ? 2 : 3 : 0;
            byte escape = (byte) 27;
            byte recordSeparator = (byte) 30;
            byte modeValue = (byte) mode;
            byte subCommand = (byte) 97;
            // The list puts subCommand before modeValue, so the flag-dependent byte is always
            // last.
            List<Byte> sequence = CollectionsKt.listOf(escape, recordSeparator, subCommand, modeValue);
            return sequence;
        }

        public final List<Byte> getPaperResetSequence() {
            byte value = (byte) 1;
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 6, value);
            return sequence;
        }

        public final List<Byte> bytes() {
            return getPaperSequence();
        }

        /**
         * EOT, the single byte sent before an accessory port closes.
         */
        public final List<Byte> closeCommand() {
            return getPaperSequence();
        }
    }

    public static final Provider instance = ESC_SEQ;
    public static final Provider DetailPatterns = ESC_SEQ;
    public static final List<Byte> end = ESC_SEQ.getPaperSequence();

    public static List<Byte> getCommands(boolean insert, boolean remove) {
        return ESC_SEQ.getPaperSequence(insert, remove);
    }
}
