/*
 * Runs a print job over a ByteChannel. Each step writes command bytes, then polls the status every
 * 10 ms until an ETB-counter condition holds or the time runs out. Every wait takes its remaining
 * time from one start point, so time spent writing is taken from the polling time. Errors are
 * logged through Logger before they are rethrown.
 */
package a.a.a.printing

import app.printer.command.AlignCommands
import app.printer.command.BeepCommands
import app.printer.command.ConfigCommands
import app.printer.command.PaperCommands
import a.a.a.status.ByteChannel
import device.util.ElapsedTimer
import com.starmicronics.stario10.StarIO10BadResponseException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10UnprintableException
import com.starmicronics.stario10.log.Logger

class PrintWaiter(private val port: ByteChannel): ProgressListener {
    override fun onProgress(timeout: Int) {
        val startTime = System.currentTimeMillis()
        val data = ArrayList<Byte>().apply {
            addAll(BeepCommands.end.toList())
            addAll(AlignCommands.commands.toList())
        }
        try {
            // The remaining time is the timeout minus the elapsed time; with a timeout of 5000 and
            // 1200 ms already spent, the write gets 3800.
            port.writeBytes(data, timeout - (if (startTime < 0) 0 else System.currentTimeMillis() - startTime).toInt())
            while (true) {
                val status = port.getStatus(timeout - (if (startTime < 0) 0 else System.currentTimeMillis() - startTime).toInt())
                if (status.hasError) {
                    throw StarIO10UnprintableException("Device has error.", errorCode = StarIO10ErrorCode.DeviceHasError, status = status)
                }
                // Completion means an ETB counter of exactly 1; any other value keeps the loop
                // polling.
                if (status.detail.etbCounter == 1) {
                    break
                }
                if (timeout < (if (startTime < 0) 0 else System.currentTimeMillis() - startTime)) {
                    // The empty exception only ends the loop; because the time is then used up,
                    // the catch below turns it into a timeout error.
                    throw StarIO10Exception("")
                }
                Thread.sleep(10L)
            }
        } catch (e: Exception) {
            // Any failure caught after the time has run out is reported as PrintingTimeout, a
            // device error included; earlier failures are rethrown unchanged.
            val printException = if (timeout < (if (startTime < 0) 0 else System.currentTimeMillis() - startTime)) {
                StarIO10UnprintableException("Print timed out.", StarIO10ErrorCode.PrintingTimeout)
            } else {
                e
            }
            Logger.createLogRecord(this).log { Logger.formatError(printException) }
            throw printException
        }
    }

    override fun onFailure(timeout: Int) {
        val stopwatch = ElapsedTimer().apply { start() }
        // The status is checked once before anything is written, so a device that is already in
        // error gets no commands.
        var status = port.getStatus(timeout - stopwatch.elapsed().toInt())
        if (status.hasError) {
            val e = StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, status)
            Logger.createLogRecord(this).log { Logger.formatError(e) }
            throw e
        }

        val data = ArrayList<Byte>().apply {
            addAll(ConfigCommands.commands.toList())
            addAll(AlignCommands.commands.toList())
            addAll(BeepCommands.commands.toList())
            addAll(PaperCommands.end.toList())
        }
        // This write is outside the try, so its failures are not logged or translated here.
        port.writeBytes(data, timeout - stopwatch.elapsed().toInt())
        try {
            while (true) {
                status = port.getStatus(timeout - stopwatch.elapsed().toInt())
                if (status.hasError) {
                    throw StarIO10UnprintableException("Device has error.", StarIO10ErrorCode.DeviceHasError, status)
                }
                if (status.detail.run { etbCounter == 0 && paperPresent == false }) {
                    break
                }
                if (timeout < stopwatch.elapsed()) {
                    throw StarIO10Exception("")
                }
                Thread.sleep(10L)
            }
        } catch (e: StarIO10Exception) {
            val printException = when {
                // On timeout, the last status read picks the error: paper still present gives
                // PrinterHoldingPaper, otherwise a generic initialize failure.
                timeout < stopwatch.elapsed() -> when (status.detail.paperPresent) {
                    true -> StarIO10UnprintableException("Printer is holding paper.", StarIO10ErrorCode.PrinterHoldingPaper, status)
                    else -> StarIO10UnprintableException("Initialize failed.", status = status)
                }
                else -> e
            }
            Logger.createLogRecord(this).log { Logger.formatError(printException) }
            throw printException
        }
        port.writeBytes(AlignCommands.end.toList(), timeout - stopwatch.elapsed().toInt())
    }

    fun initialize(timeout: Int) {
        val startTime = System.currentTimeMillis()
        // The start time is taken before this write, so the write's duration counts against the
        // same timeout.
        port.writeBytes(PaperCommands.getCommands(false, false).toList(), timeout)
        val stopwatch = ElapsedTimer().apply { start() }
        // The port counts as settled once nothing has been received for this many milliseconds
        val validation = 50L
        while (true) {
            // Replies are read and thrown away, and any non-empty read restarts the 50 ms quiet
            // window. If bytes keep arriving every 30 ms, the window is never reached and the call
            // fails once the timeout passes.
            if (port.readAvailableBytes(1024).isNotEmpty()) {
                stopwatch.restart()
            }
            if (validation < stopwatch.elapsed()) {
                break
            }
            if (timeout < (if (startTime < 0) 0 else System.currentTimeMillis() - startTime)) {
                val e = StarIO10BadResponseException("Initialize failed.")
                Logger.createLogRecord(this).log { Logger.formatError(e) }
                throw e
            }
        }
    }

    fun sendPrintData(timeout: Int) {
        port.writeBytes(PaperCommands.getCommands(true, true).toList(), timeout)
    }
}
