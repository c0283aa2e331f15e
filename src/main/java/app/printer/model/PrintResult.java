/*
 * Declaration order fixes the ordinals: Incomplete 0, Success 1, Failure 2.
 */
package app.printer.model;

public enum PrintResult {
    Incomplete, Success, Failure
}
