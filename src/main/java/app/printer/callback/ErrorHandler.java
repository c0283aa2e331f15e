/*
 * Subclasses receive a StarIO10Exception through their one required onError method.
 */
package app.printer.callback;

import com.starmicronics.stario10.StarIO10Exception;

public abstract class ErrorHandler {

    public abstract void onError(StarIO10Exception e);

}
