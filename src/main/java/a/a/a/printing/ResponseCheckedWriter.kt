/*
 * Checks whether the device is ready by sending a feed command over a [ByteChannel] and reading
 * one response byte, which must be one of two accepted values. In onProgress, a status read that
 * must show no error follows the byte check. onFailure first rejects a device already in error,
 * then writes a reverse-feed and feed pair, checks the response byte the same way, and finally
 * resends the reverse-feed sequence alone. Every port call gets the timeout minus the time already
 * spent, so the whole exchange shares one budget, and each failure is logged before it is
 * rethrown.
 */
package a.a.a.printing

import app.printer.command.FeedCommands
import a.a.a.status.ByteChannel
import com.starmicronics.stario10.StarIO10BadResponseException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10UnprintableException
import com.starmicronics.stario10.log.Logger

/**
 * [ByteChannel] write abstraction that uses
 * the response from a feed command to determine whether the
 * device is ready to receive more data.
 */
public class ResponseCheckedWriter(private val port: ByteChannel) : ProgressListener {

    public override fun onProgress(timeout: Int) {
        val startTime = System.currentTimeMillis()

        var response: List<Byte>
        // Only the write and read are inside this try, so the response check and status read below
        // throw without any timeout conversion.
        try {
            // feed for causing immediate response byte
            val buffer = FeedCommands.getFeedSequence().toList()

            var remaining = timeout -
                    ((if (startTime < 0) 0L else System.currentTimeMillis() - startTime).toInt())

            port.write(buffer, remaining)

            remaining = timeout -
                    ((if (startTime < 0) 0L else System.currentTimeMillis() - startTime).toInt())
            // Exactly one byte is requested, and the check below reads only the first element.
            response = port.read(1, remaining)
        } catch (e: Exception) {
            var endTime: Long = 0

            if (startTime >= 0) {
                endTime = System.currentTimeMillis() - startTime
            }

            var ex = e

            // An exception raised after the budget ran out becomes a PrintingTimeout error. For
            // example, with a timeout of 3000, 3050 ms elapsed converts the exception, while 2990
            // ms passes the original through.
            if (timeout < endTime) {
                ex = StarIO10UnprintableException("Print timed out.", StarIO10ErrorCode.PrintingTimeout)
            }

            Logger.createLogRecord(this).log { Logger.formatError(ex) }

            throw ex
        }

        // Only the two listed byte values count as a good response, and any other value raises a
        // bad-response error.
        if (!(response[0] == 0x26.toByte() || response[0] == 0x27.toByte())) {
            val ex = StarIO10BadResponseException("Bad response from device.")
            Logger.createLogRecord(this).log { Logger.formatError(ex) }
            throw ex
        }

        val elapsedTime =
                (if (startTime >= 0) System.currentTimeMillis() - startTime else 0L).toInt()

        val status = port.readStatus(timeout - elapsedTime)

        if (status.hasError) {
            val ex = StarIO10UnprintableException(
                    "Device has error.", StarIO10ErrorCode.DeviceHasError, status)
            Logger.createLogRecord(this).log { Logger.formatError(ex) }
            throw ex
        }
    }

    override fun onFailure(timeout: Int) {
        val startTime = System.currentTimeMillis()

        val initialStatusTimeout =
                timeout - ((if (startTime < 0) 0L else System.currentTimeMillis() - startTime).toInt())

        val initialStatus = port.readStatus(initialStatusTimeout)

        if (initialStatus.hasError) {
            val ex = StarIO10UnprintableException(
                    "Device has error.",
                    StarIO10ErrorCode.DeviceHasError,
                    initialStatus)
            Logger.createLogRecord(this).log { Logger.formatError(ex) }
            throw ex
        }

        val sequences = FeedCommands.ESC_SEQ

        // The reverse-feed bytes are kept in their own list because they are written again, alone,
        // at the end.
        val cancelSequence = sequences.getReverseFeedSequence().toList()
        val feedSequence = sequences.getFeedSequence().toList()

        val combinedSequence = ArrayList<Byte>()

        combinedSequence.addAll(cancelSequence)
        combinedSequence.addAll(feedSequence)

        val timeoutMillis = timeout -
                ((if (startTime < 0) 0L else System.currentTimeMillis() - startTime).toInt())

        port.write(combinedSequence, timeoutMillis)

        val responseTimeout = timeout -
                ((if (startTime < 0) 0L else System.currentTimeMillis() - startTime).toInt())

        val response = port.read(1, responseTimeout)

        if (!(response[0] == 0x26.toByte() || response[0] == 0x27.toByte())) {
            val ex = StarIO10BadResponseException("Bad response from device.")
            Logger.createLogRecord(this).log { Logger.formatError(ex) }
            throw ex
        }

        val finalTimeout = timeout -
                ((if (startTime >= 0) System.currentTimeMillis() - startTime else 0L).toInt())

        port.write(cancelSequence, finalTimeout)
    }
}
