/*
 * Adds no members to BaseModel and is final, so it cannot be subclassed.
 */
package app.printer.model;

public final class PrinterModel extends BaseModel {

}
