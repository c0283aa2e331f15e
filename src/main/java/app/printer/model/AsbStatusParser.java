package app.printer.model;

/**
 * Base of LenientAsbStatusParser and StrictAsbStatusParser, the Star ASB status parsers: an
 * {@link ExtendedStatusParser} whose strictness is {@link #isEnabled()}. The request prefix and the
 * parsed status are reached as prefix and status.
 */
public abstract class AsbStatusParser extends ExtendedStatusParser {
    public abstract boolean isEnabled();

    /**
     * Final, so subclasses set strictness only through isEnabled.
     */
    @Override
    public final boolean isStrict() {
        return isEnabled();
    }

    /**
     * prefix and command are one value: setting either changes both.
     */
    public final java.util.List<Byte> getPrefix() {
        return getCommand();
    }

    public final void setPrefix(java.util.List<Byte> prefix) {
        setCommand(prefix);
    }
}
