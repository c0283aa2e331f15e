package app.printer.model;

/**
 * Base of PrinterModel, the Star ASB status parser that TcpPrinter reads port 9101 with: an
 * {@link ExtendedStatusParser} that skips offsets that fail, as LenientAsbStatusParser does.
 */
public abstract class BaseModel extends ExtendedStatusParser {
    /**
     * Not final, so a PrinterModel subclass may parse strictly instead.
     */
    @Override
    public boolean isStrict() {
        return false;
    }
}
