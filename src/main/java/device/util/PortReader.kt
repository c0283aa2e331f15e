/*
 * Sends a parser's command over a port, then polls the port until the parser judges the reply
 * complete and reads the matched byte range back out. The port may be a Connection or a
 * ByteChannel. readRange, readBytes and hasData each dispatch on that type and fall back to an
 * empty list or false for anything else. receive, parseStatus and readAll simply forward to
 * waitForResponse.
 */
package device.util

import android.util.Range
import app.connection.Connection
import app.printer.model.PrintResult
import app.printer.model.PrinterChannel
import a.a.a.status.ByteChannel
import com.starmicronics.stario10.StarIO10BadResponseException
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.log.Logger

class PortReader {
  companion object ops {
    // waitForResponse under the names its callers use.
    fun receive(port: Any, parser: PrinterChannel, timeout: Int) = waitForResponse(port, parser, timeout)

    fun parseStatus(port: Any, parser: PrinterChannel, timeout: Int) = waitForResponse(port, parser, timeout)

    fun readAll(port: Any, parser: PrinterChannel, timeout: Int) = waitForResponse(port, parser, timeout)

    fun waitForResponse(port: Connection, parser: PrinterChannel, timeout: Int)
      = waitForResponse(port = port as Any, parser = parser, timeout = timeout)

    fun waitForResponse(port: Any, parser: PrinterChannel, timeout: Int) {
      val startTime = System.currentTimeMillis()
      val command = parser.command
      // This is measured right after startTime, so the write gets almost the whole timeout; a
      // negative startTime counts as no elapsed time.
      val timeoutDiff = timeout - (if (startTime < 0) 0L else System.currentTimeMillis() - startTime).toInt()

      if (port is Connection) {
        port.write(data = command, timeout = timeoutDiff)
      } else if (port is ByteChannel) {
        port.write(command, timeoutDiff)
      }

      // Poll the port until the parser accepts or rejects the response, or the timeout elapses.
      while (hasData(port = port)) {
        val data = readBytes(port = port, timeout = 65535)

        // Empty reads are skipped. Otherwise the parser sees the whole chunk and reports Success
        // with the range to consume, Failure, or neither, in which case polling continues.
        if (data.isNotEmpty()) {
          val response = parser.execute(data, data.count())

          if (response.state == PrintResult.Success) {
            // On success the parsed range is read from the port so those bytes are consumed; the
            // returned bytes are not used.
            readRange(port = port, range = response.range)

            return
          } else if (response.state == PrintResult.Failure) {
            val exception = StarIO10BadResponseException("Bad response from device.")
            Logger.createLogRecord(this).log { Logger.formatError(exception) }
            throw exception
          }
        }

        // Elapsed time is checked against the full timeout: with timeout 3000 the call gives up
        // once more than 3000 ms have passed since startTime.
        if (timeout.toLong() < (if (startTime < 0) 0L else System.currentTimeMillis() - startTime)) {
          val exception = StarIO10CommunicationException("Request timed out.")
          Logger.createLogRecord(this).log { Logger.formatError(exception) }
          throw exception
        }

        Thread.sleep(10)
      }

      // Reached whenever hasData reports false, including on the very first check or for a port of
      // neither supported type.
      val exception = StarIO10CommunicationException("Open failed.")
      Logger.createLogRecord(this).log { Logger.formatError(exception) }
      throw exception
    }

    fun readRange(port: Any, range: Range<Int>) : List<Byte> {
      var result : List<Byte> = listOf()

      if (port is Connection) {
        result = port.read(range = range)
      } else if (port is ByteChannel) {
        result = port.read(range)
      }

      return result
    }

    fun readBytes(port: Any, timeout: Int) : List<Byte> {
      var result : List<Byte> = listOf()

      if (port is Connection) {
        result = port.readAvailable(timeout)
      } else if (port is ByteChannel) {
        result = port.readBytes(timeout)
      }

      return result
    }

    fun hasData(port: Any) : Boolean {
      if (port is Connection) {
        return port.hasData()
      } else if (port is ByteChannel) {
        return port.hasData()
      }

      return false
    }
  }
}
