/*
 * Wraps a not-found exception as a no-argument function returning the logger's formatted error
 * text.
 */
package app.connection

import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.log.Logger

class NotFoundErrorLog(val error: StarIO10NotFoundException) : () -> Any? {

    override fun invoke(): Any? {
        return Logger.formatError(error)
    }
}
