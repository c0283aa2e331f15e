package app.printer.model;

public final class DisabledFeature extends Feature {
    @Override
    public boolean isEnabled() {
        // Always reports the feature as disabled.
        return false;
    }
}
