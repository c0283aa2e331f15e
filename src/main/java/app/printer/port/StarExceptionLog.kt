/*
 * Holds a StarIO10 exception and formats it through Logger only when the lambda is invoked.
 */
package app.printer.port

import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.log.Logger

internal class StarExceptionLog(val exception: StarIO10Exception) : () -> String {
    override fun invoke(): String {
        return Logger.formatError(exception)
    }
}
