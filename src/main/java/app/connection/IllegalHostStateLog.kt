/*
 * Holds an illegal-host-state error and formats it for the logger only when invoked.
 */
package app.connection

import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.log.Logger

internal class IllegalHostStateLog(
  private val error: StarIO10IllegalHostDeviceStateException
) : () -> Any? {
  override operator fun invoke(): Any? = Logger.formatError(error)
}
