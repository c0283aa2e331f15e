/*
 * Like StarExceptionLog, this formats the held exception through Logger only when the lambda is
 * invoked.
 */
package app.printer.port

import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.log.Logger

internal class StarExceptionLogAlt(val exception: StarIO10Exception) : () -> String {
    override fun invoke(): String {
        return Logger.formatError(exception)
    }
}
