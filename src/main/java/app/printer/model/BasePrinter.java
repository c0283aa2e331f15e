package app.printer.model;

public abstract class BasePrinter implements PrinterChannel {

    /**
     * The name field is public and mutable, with no null check.
     */
    public String name;

    /**
     * The parsers set the name as commonModel.
     */
    public String getCommonModel() {
        return name;
    }

    public void setCommonModel(String commonModel) {
        name = commonModel;
    }

}
