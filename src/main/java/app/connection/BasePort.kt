/*
 * Gives each connection a shared open/closed guard. Most operations check the `opened` flag first
 * and throw a logged invalid-operation exception if the port is in the wrong state. They then hand
 * off to an abstract hook that the subclass supplies. `open`, `write` and the timed `read` also
 * run `checkConnection` before touching the port. The timed `read` calls the single-size `read`
 * repeatedly, sleeping between tries, until it holds exactly the requested count or the timeout
 * passes.
 */
package app.connection

import android.util.Range
import device.util.TextUtils
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10InvalidOperationException
import com.starmicronics.stario10.log.Logger

abstract class BasePort(override val identifier: String) : Connection {
  /**
   * Set only by `open` and cleared only by `close`; every guarded call reads it.
   */
  private var opened = false

  override fun close() {
    if (!opened) {
      StarIO10InvalidOperationException("Not opened.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    }

    // If `closePort` throws, `opened` stays true, so `close` can be tried again.
    closePort()

    opened = false
  }

  override fun drain() {
    if (!opened) {
      StarIO10InvalidOperationException("Not opened.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    }
    // Drains the port by reading in chunks of up to 1024 until a read returns nothing.
    @Suppress("ControlFlowWithEmptyBody")
    while (read(1024).isNotEmpty()) {
    }
  }

  override fun open(timeoutMs: Int) {
    if (opened) {
      StarIO10InvalidOperationException("Already Opened.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    }

    // `opened` is set only after both calls return, so a failed check or open leaves the port
    // closed and `open` can be retried.
    checkConnection()
    openPort(timeoutMs)
    opened = true
  }

  override fun read(size: Int): List<Byte> {
    if (!opened) {
      StarIO10InvalidOperationException("Not opened.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    }

    return readBytes(size)
  }

  override fun matches(
    interfaceType: InterfaceType,
    hostIdentifier: String?
  ): Boolean {
    // The host identifier is normalized before lookup, so the comparison depends on `portNames`
    // holding normalized forms.
    val hostPortName = TextUtils.ops.normalizeIdentifier(hostIdentifier)
    return this.interfaceType == interfaceType && portNames.contains(hostPortName)
  }

  override fun read(range: Range<Int>): List<Byte> {
    if (!opened) {
      StarIO10InvalidOperationException("Not opened.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    }

    return readRange(range)
  }

  override fun readAvailable(size: Int): List<Byte> {
    if (!opened) {
      StarIO10InvalidOperationException("Not opened.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    }

    return readAvailableBytes(size)
  }

  override fun read(size: Int, timeoutMilliseconds: Int): List<Byte> {
    if (!opened) {
      StarIO10InvalidOperationException("Not opened.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    }

    checkConnection()

    var responseBuffer = mutableListOf<Byte>()
    val currentTimeMillis: Long = System.currentTimeMillis()
    var elapsedTimeMillis: Long = 0

    while (true) {
      // Asks only for the bytes still missing: with size 10 and 4 already received, the next
      // request is for 6.
      responseBuffer.addAll(read(size - responseBuffer.size))
      if (responseBuffer.size == size) {
        return responseBuffer
      }

      if (currentTimeMillis >= 0) {
        elapsedTimeMillis = System.currentTimeMillis() - currentTimeMillis
      }

      // The timeout is exceeded only when elapsed time is strictly greater: with a 100 ms timeout,
      // 100 ms elapsed still allows another attempt.
      if (timeoutMilliseconds < elapsedTimeMillis) {
        StarIO10CommunicationException("Request timed out.").let {
          Logger.createLogRecord(this).log { Logger.formatError(it) }
          throw it
        }
      }

      // Waits 10 ms between attempts so the loop does not spin on an empty port.
      Thread.sleep(10)
    }
  }

  abstract fun checkConnection()
  abstract fun closePort()
  abstract fun readRange(range: Range<Int>): List<Byte>
  abstract fun readBytes(size: Int): List<Byte>
  abstract fun readAvailableBytes(size: Int): List<Byte>
  abstract fun openPort(timeoutMs: Int)
  abstract override val portNames: List<String>
  abstract fun writeBytes(data: List<Byte>, timeoutMilliseconds: Int)

  override fun write(data: List<Byte>, timeoutMilliseconds: Int) {
    if (!opened) {
      StarIO10InvalidOperationException("Not opened.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    }

    checkConnection()
    writeBytes(data, timeoutMilliseconds)
  }

  override fun isOpen(): Boolean = opened
}
