/*
 * Wraps a StarIO10ArgumentException as a lambda that returns its Logger.formatError text when
 * invoked.
 */
package app.connection

import com.starmicronics.stario10.StarIO10ArgumentException
import com.starmicronics.stario10.log.Logger

class ArgumentErrorLogger(private val exception: StarIO10ArgumentException): (() -> Any) {
    override fun invoke(): Any {
        return Logger.formatError(exception)
    }
}
