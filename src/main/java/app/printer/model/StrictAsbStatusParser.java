/*
 * isEnabled always returns the final field enabled, which is fixed at true.
 */
package app.printer.model;

public final class StrictAsbStatusParser extends AsbStatusParser {
    public final boolean enabled = true;

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
