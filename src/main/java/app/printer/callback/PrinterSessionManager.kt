/*
 * Runs a polling loop that takes the shared mutex, exchanges one round of bytes with the printer
 * over the transport channel, then waits 500 ms, until the discovery control expires. Handlers
 * exist only after applyModel builds them from the delegates; with none, each round does nothing.
 * A round gathers every handler's request bytes, reads a status if any handler wants one, writes
 * the bytes, then feeds the growing reply to each handler until all match or the 10000 ms budget
 * runs out. A StarIO10Exception is reported to every delegate and the error listener, after which
 * stop() is called.
 */
package app.printer.callback

import app.printer.connect.PrinterModel
import app.printer.detect.SPEC_MAP
import a.a.a.status.ByteChannel
import com.starmicronics.stario10.DisplayDelegate
import com.starmicronics.stario10.DrawerDelegate
import com.starmicronics.stario10.InputDeviceDelegate
import com.starmicronics.stario10.PrinterDelegate
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.log.Logger
import device.util.DiscoveryBase
import device.util.DiscoveryControl
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PrinterSessionManager(private val mutex: Mutex) : DiscoveryBase() {

    /**
     * Must be set before execute, which throws IllegalStateException when it is null.
     */
    var transport: ByteChannel? = null

    var printerDelegate: PrinterDelegate? = null

    var drawerDelegate: DrawerDelegate? = null

    var inputDeviceDelegate: InputDeviceDelegate? = null

    var displayDelegate: DisplayDelegate? = null

    /**
     * Rebuilt on each read in printer, drawer, input, display order with nulls dropped; that order
     * fixes the order of request bytes in the payload.
     */
    private val handlers: List<PrinterCallback>
        get() = listOf(printerHandler, drawerHandler, inputHandler, displayHandler).filterNotNull()

    private var printerHandler: PrinterCallback? = null

    private var drawerHandler: PrinterCallback? = null

    private var inputHandler: PrinterCallback? = null

    private var displayHandler: PrinterCallback? = null

    var errorListener: ErrorHandler? = null

    // The channel, the handlers and the error listener under the names StarPrinter sets them by.
    var port: ByteChannel? by this::transport

    /**
     * Property delegation to a reference means both names read and write the same backing field.
     */
    var listener: ErrorHandler? by this::errorListener

    var printerCallback: PrinterCallback? by this::printerHandler

    var drawerCallback: PrinterCallback? by this::drawerHandler

    var inputDeviceCallback: PrinterCallback? by this::inputHandler

    var displayCallback: PrinterCallback? by this::displayHandler

    /**
     * Only the exchange holds the mutex, so other holders of it can run during the pause; expiry
     * is checked after the pause, so a started round always finishes.
     */
    override suspend fun execute(control: DiscoveryControl) {
        val channel = transport ?: throw IllegalStateException()
        if (control.expired) return

        // Milliseconds for one whole round; the status read, the write and the reply loop all draw
        // on this single budget.
        val timeout = 10000
        while (true) {
            mutex.withLock {
                communicate(channel, timeout)
            }

            delay(500)
            if (control.expired) break
        }
    }

    override fun onStart() {
    }

    /**
     * StarPrinterModel.Unknown until applyModel sets it.
     */
    var model = StarPrinterModel.Unknown
        private set

    private fun communicate(channel: ByteChannel, timeout: Int) {
        val startTimestamp = System.currentTimeMillis()

        val list = handlers
        if (list.isEmpty()) {
            return
        }

        val payload = mutableListOf<Byte>()
        var hasPayload = false
        for (handler in list) {
            // True if any handler wants a status read; for example a drawer handler alone makes
            // this true, while input and display handlers never do.
            hasPayload = hasPayload or handler.isConnected
            payload.addAll(handler.data)
        }

        try {
            channel.flush()

            if (hasPayload) {
                // Time already spent is subtracted, so if 300 ms passed before the read,
                // readStatus gets 9700 ms.
                val elapsed = if (startTimestamp >= 0) {
                    System.currentTimeMillis() - startTimestamp
                } else {
                    0L
                }
                val status = channel.readStatus(timeout - elapsed.toInt())
                for (handler in list) {
                    // Unless started is true and isReadyToRun false, communicate returns at once,
                    // skipping the write.
                    if (started && !isReadyToRun) {
                        handler.onStatus(status)
                    } else {
                        return
                    }
                }
            }

            if (payload.isNotEmpty()) {
                val elapsed = if (startTimestamp >= 0) {
                    System.currentTimeMillis() - startTimestamp
                } else {
                    0L
                }
                channel.writeBytes(payload, timeout - elapsed.toInt())

                val received = mutableListOf<Byte>()
                val responses = mutableListOf<PrinterCallback>()
                // Handlers still waiting for their reply; each match removes one.
                responses.addAll(list)

                // Keep reading until every handler has matched its response or the time budget is used up
                do {
                    // Each read is appended, so handlers always see the whole reply gathered this
                    // round.
                    received.addAll(channel.peekBytes(1024))

                    // Iterates a copy so matched handlers can be removed from responses during the
                    // pass.
                    for (response in responses.toTypedArray()) {
                        if (started && !isReadyToRun) {
                            val matched = response.write(received)
                            if (matched) {
                                responses.remove(response)
                            }
                        } else {
                            return
                        }
                    }
                    if (responses.size == 0) {
                        return
                    }
                } while (timeout >= if (startTimestamp >= 0) {
                    System.currentTimeMillis() - startTimestamp
                } else {
                    0L
                })
            }
        } catch (e: StarIO10Exception) {
            printerDelegate?.also { Logger.createLogRecord(this).logValue(PrinterErrorLog) }
            printerDelegate?.onCommunicationError(e)

            drawerDelegate?.also { Logger.createLogRecord(this).logValue(DrawerErrorLog) }
            drawerDelegate?.onCommunicationError(e)

            inputDeviceDelegate?.also { Logger.createLogRecord(this).logValue(InputErrorLog) }
            inputDeviceDelegate?.onCommunicationError(e)

            displayDelegate?.also { Logger.createLogRecord(this).logValue(DisplayErrorLog) }
            displayDelegate?.onCommunicationError(e)

            errorListener?.onError(e)

            stop()
        }
    }

    /**
     * Model is assigned first because the takeIf checks read this.model. Each handler is rebuilt
     * from the delegates present now, so a null delegate clears its handler. A model missing from
     * SPEC_MAP counts as unsupported, since null == true is false.
     */
    fun applyModel(model: StarPrinterModel) {
        this.model = model
        printerHandler = printerDelegate?.let { PrinterStatusListener(it) }
        drawerHandler = drawerDelegate?.let { DrawerStatusMonitor(it) }
        inputHandler = inputDeviceDelegate
            ?.takeIf { PrinterModel.SPEC_MAP[this.model]?.supportInputDevice == true }
            ?.let { InputDeviceStatusMonitor(it) }
        displayHandler = displayDelegate
            ?.takeIf { PrinterModel.SPEC_MAP[this.model]?.supportDisplay == true }
            ?.let { DisplayStatusMonitor(it) }
    }
}
