package app.printer.model;

public abstract class BasePrinter implements PrinterChannel {

    /**
     * The name field is public and mutable, with no null check.
     */
    public String name;

}
