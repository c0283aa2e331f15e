/*
 * Responds to an error by closing the printer in a launched coroutine, ignoring any exception the
 * close throws.
 */
package app.printer.port

import app.printer.callback.ErrorHandler
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarPrinter
import kotlinx.coroutines.launch

internal class ClosePrinterTask(private val printer: StarPrinter) : ErrorHandler() {
    override fun onError(error: StarIO10Exception) {
        printer.b.launch {
            try {
                printer.closeAsync().await()
            } catch (e: Exception) {
                // no-op
            }
        }
    }
}
