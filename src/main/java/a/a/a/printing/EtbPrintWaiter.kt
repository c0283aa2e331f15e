/*
 * Drives a print-completion handshake over a [ByteChannel]. Each listener callback writes a batch
 * of command bytes, then polls the device status every 10 ms. Polling stops when the ETB counter
 * reaches a target value, when a device error appears, or when the timeout budget is spent.
 * onProgress waits for the counter to read 1 and onFailure waits for 0. onFailure also checks
 * status before writing, and afterwards sends a cut reset and finish. Each port call inside a
 * callback gets the timeout minus the time already spent, and errors caught there are logged
 * before they are rethrown.
 */
package a.a.a.printing

import app.printer.command.CodepageCommands
import app.printer.command.CutCommands
import app.printer.command.SpeedCommands
import a.a.a.status.ByteChannel
import device.util.ElapsedTimer
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10UnprintableException
import com.starmicronics.stario10.log.Logger

/**
 * Sends command sequences to the [ByteChannel] and polls the device status
 * until its ETB counter reaches the expected value.
 */
public class EtbPrintWaiter(private val port: ByteChannel) : ProgressListener {

    public override fun onProgress(timeout: Int) {
        val startTime = System.currentTimeMillis()
        // The payload is built before the try, so a failure while building it is neither logged
        // nor converted to a timeout error.
        val payload = ArrayList<Byte>()

        val codepage = CodepageCommands.ESC_SEQ
        payload.addAll(codepage.getCodepageAltSequence().toList())
        payload.addAll(CutCommands.getCutSequence().toList())
        payload.addAll(codepage.getCodepageResetSequence().toList())

        try {
            // The remaining budget is the timeout minus elapsed milliseconds. For example, a
            // timeout of 5000 with 120 ms already spent gives 4880.
            val remaining = timeout -
                    ((if (startTime < 0) 0L else System.currentTimeMillis() - startTime).toInt())

            port.write(payload, remaining)

            while (true) {
                val remainingMillis = timeout -
                        ((if (startTime < 0) 0L else System.currentTimeMillis() - startTime).toInt())
                val status = port.pollStatus(remainingMillis)

                if (status.hasError) {
                    throw StarIO10UnprintableException(
                            "Device has error.",
                            StarIO10ErrorCode.DeviceHasError,
                            status)
                }

                // A counter value of 1 is the completion condition here, while onFailure waits for
                // 0 instead.
                if (status.detail.etbCounter == 1) {
                    break
                }

                val elapsedMillis = if (startTime < 0) 0L else System.currentTimeMillis() - startTime

                // Once elapsed time passes the timeout, the loop ends by throwing. The catch below
                // then replaces that exception with a timeout error, because its own elapsed check
                // also holds.
                if (timeout < elapsedMillis) {
                    throw StarIO10Exception("")
                }

                Thread.sleep(10)
            }
        } catch (e: Exception) {
            val endTime = if (startTime < 0) 0L else System.currentTimeMillis() - startTime

            var ex = e

            // Any exception caught after the budget ran out, including a device error, is reported
            // as PrintingTimeout. Exceptions caught earlier pass through unchanged.
            if (timeout < endTime) {
                ex = StarIO10UnprintableException("Print timed out.", StarIO10ErrorCode.PrintingTimeout)
            }

            Logger.createLogRecord(this).log { Logger.formatError(ex) }

            throw ex
        }
    }

    public override fun onFailure(timeout: Int) {
        val timer = ElapsedTimer()
        timer.start()

        // Device errors are checked before anything is written, so a device already in error
        // receives no commands.
        val initialStatus = port.readStatus(timeout - timer.getElapsed().toInt())

        if (initialStatus.hasError) {
            val ex = StarIO10UnprintableException(
                    "Device has error.",
                    StarIO10ErrorCode.DeviceHasError,
                    initialStatus)
            Logger.createLogRecord(this).log { Logger.formatError(ex) }
            throw ex
        }

        val payload = ArrayList<Byte>()
        payload.addAll(CutCommands.getCutSequence().toList())

        val sequences = CodepageCommands.ESC_SEQ

        payload.addAll(sequences.getCodepageSequence().toList())
        payload.addAll(sequences.getCodepageResetSequence().toList())

        port.write(payload, timeout - timer.getElapsed().toInt())

        // The status read and the first write above run outside this try, so their exceptions are
        // not logged or converted here.
        try {
            while (true) {
                val status = port.pollStatus(timeout - timer.getElapsed().toInt())

                if (status.hasError) {
                    throw StarIO10UnprintableException(
                            "Device has error.",
                            StarIO10ErrorCode.DeviceHasError,
                            status)
                }

                if (status.detail.etbCounter == 0) {
                    break
                }

                if (timeout < timer.getElapsed()) {
                    throw StarIO10Exception("")
                }

                Thread.sleep(10)
            }
        } catch (e: StarIO10Exception) {
            var ex = e

            if (timeout < timer.getElapsed()) {
                ex = StarIO10UnprintableException("Initialize failed.")
            }

            Logger.createLogRecord(this).log { Logger.formatError(ex) }

            throw ex
        }

        // Cut reset and finish run only after the counter has returned to 0, and each gets
        // whatever budget is left.
        port.write(CutCommands.getCutResetSequence().toList(), timeout - timer.getElapsed().toInt())
        port.finish(timeout - timer.getElapsed().toInt())
    }

    /**
     * Writes one command sequence with the whole timeout and does not poll status afterwards.
     */
    public fun sendPaperCut(timeout: Int) {
        port.write(SpeedCommands.getSpeedSequence().toList(), timeout)
    }
}
