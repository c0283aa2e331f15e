/*
 * Holds the same two six-byte sequences as AlignCommands, with fourth byte 4 for the cut and 3 for
 * the partial cut. They can be reached three ways: through ESC_SEQ, through instance, which is
 * that same object, or through the static getters. Nothing is cached, so each call returns a new
 * list.
 */
package app.printer.command;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CutCommands {

    public static final Provider ESC_SEQ = new Provider();

    public static final class Provider {
        public final List<Byte> getCutSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29, (byte) 3, (byte) 4, (byte) 0, (byte) 0);
            return sequence;
        }

        public final List<Byte> getPartialCutSequence() {
            List<Byte> sequence = CollectionsKt.listOf((byte) 27, (byte) 29, (byte) 3, (byte) 3, (byte) 0, (byte) 0);
            return sequence;
        }

        public final List<Byte> bytes() {
            return getCutSequence();
        }
    }

    public static final Provider instance = ESC_SEQ;

    public static List<Byte> getCutSequence() {
        return ESC_SEQ.getCutSequence();
    }

    /**
     * The partial form (fourth byte 3), as AlignCommands pairs its sequence with a reset.
     */
    public static List<Byte> getCutResetSequence() {
        return ESC_SEQ.getPartialCutSequence();
    }
}
