package app.printer.model;

/**
 * Final. StrictAsbStatusParser is the same class but with isEnabled true.
 */
public final class LenientAsbStatusParser extends AsbStatusParser {
    @Override
    public boolean isEnabled() {
        // Always reports the parsing as not strict, so offsets that fail are skipped.
        return false;
    }
}
