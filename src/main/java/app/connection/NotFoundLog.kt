/*
 * Holds a not-found error and formats it for the logger only when invoked.
 */
package app.connection

import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.log.Logger

internal class NotFoundLog(private val error: StarIO10NotFoundException) : () -> Any? {
  override operator fun invoke(): Any? = Logger.formatError(error)
}
