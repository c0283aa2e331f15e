/*
 * Hands out connections from one process-wide list, looked up by interface type and port name. A
 * mutex guards the list, and open polls it every 10 ms until its timeout runs out. A found or
 * newly created connection is refused as in use when isReady is true. Otherwise it gets the
 * remaining time through selectMode. close only removes a connection from the list, without taking
 * the lock.
 */
package app.printer.port

import android.content.Context
import app.connection.Connection
import app.connection.ConnectionFactory
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10InUseException
import com.starmicronics.stario10.log.Logger
import kotlinx.coroutines.sync.Mutex

internal class PortPool {
    internal object acquirer {
        fun open(interfaceType: InterfaceType, portName: String, timeout: Int, context: Context): Connection {
            val start = System.currentTimeMillis()

            // Poll for the pool lock until the timeout has passed
            while (true) {
                // tryLock does not wait, so a busy lock falls through to the timeout check and the
                // sleep below.
                val acquired = lock.tryLock()
                if (acquired) {
                    try {
                        // The first pooled connection whose connect returns true is reused.
                        // Otherwise a new one is created and added, and it remains pooled even if
                        // it is then refused as in use.
                        val port = ports.firstOrNull { it.connect(interfaceType, portName) } ?: run {
                            val port = ConnectionFactory.factory.create(interfaceType, portName, context)
                            ports.add(port)
                            port
                        }

                        // The port is already held by another user
                        if (port.isReady()) {
                            val message = "The device is in use by another process."
                            val exception = StarIO10InUseException(message)
                            Logger.createLogRecord(this).log { Logger.formatError(exception) }
                            throw exception
                        }

                        try {
                            // selectMode gets the budget left after waiting for the lock. For
                            // example, a timeout of 5000 with 120 ms already spent gives
                            // selectMode(4880).
                            val end = System.currentTimeMillis()
                            var t = 0L
                            if (start >= 0) t = end - start
                            val elapsedTime = t.toInt()
                            port.selectMode(timeout - elapsedTime)

                            return port
                        } catch (e: Exception) {
                            // A connection whose mode selection failed leaves the pool before the
                            // error is rethrown. The finally block still releases the lock.
                            this.close(port)
                            throw e
                        }
                    } finally {
                        lock.unlock()
                    }
                }

                val end = System.currentTimeMillis()
                var t = 0L
                if (start >= 0) t = end - start
                // Once more time has passed than the timeout without getting the lock, the wait
                // ends with the same in-use error. For example, a timeout of 1000 fails on the
                // first check after 1000 ms.
                if (timeout < t) {
                    val message = "The device is in use by another process."
                    val exception = StarIO10InUseException(message)
                    Logger.createLogRecord(this).log { Logger.formatError(exception) }
                    throw exception
                }
                Thread.sleep(10)
            }
        }

        fun close(port: Connection) {
            ports.remove(port)
        }
    }

    companion object {
        /**
         * The lock and list live in the companion object, so every caller of acquirer shares them.
         */
        private val lock = Mutex()
        private val ports = mutableListOf<Connection>()
    }
}
