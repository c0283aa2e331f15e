/*
 * Holds a communication exception and formats it for logging only when the lambda is invoked.
 */
package app.printer.port

import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.log.Logger

internal class CommunicationExceptionLog(val exception: StarIO10CommunicationException) : () -> String {
    override fun invoke(): String {
        return Logger.formatError(exception)
    }
}
