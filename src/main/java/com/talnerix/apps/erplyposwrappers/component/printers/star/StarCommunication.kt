/*
 * Sends a prepared command byte array to a Star printer port on the IO dispatcher and reports one
 * outcome to a listener. sendCommands opens the port, then performRequest wraps the write in a
 * begin/end checked block, reads the printer status, and always releases the port. Failures in
 * opening, status checks or any SDK step become CommunicationResult values rather than thrown
 * exceptions.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.star

import android.content.Context
import android.util.Log
import com.talnerix.apps.erplyposwrappers.component.printers.model.CommunicationResult
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StarCommunication
@Inject constructor(private val mContext: Context) : CoroutineScope {

    // The context holds only Dispatchers.IO and no Job, so each launch starts its own top-level
    // job on the IO pool.
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    // Catches anything the launched block throws outside the StarIOPortException handlers, such as
    // an exception from a listener callback, and only logs it.
    private val exceptionHandler = CoroutineExceptionHandler { context, exception ->
        Log.d(TAG, "ERROR! ${exception.message ?: ""}")
        Log.e(TAG, "Exception occurred!", exception)
    }

    fun sendCommands(
        commands: ByteArray,
        portName: String,
        portSettings: String,
        listener: StarCommunicationListener
    ) {
        launch(exceptionHandler) {

            var port: StarIOPort? = null
            try {
                // Waits up to 10000 ms to open the port. If opening fails, the listener gets
                // ERROR_OPEN_PORT and performRequest is never reached.
                port = StarIOPort.getPort(portName, portSettings, 10000, mContext)
            } catch (e: StarIOPortException) {
                listener.onStatus(CommunicationResult.ERROR_OPEN_PORT)
                Log.w(TAG, "FAILED, " + CommunicationResult.ERROR_OPEN_PORT)
                return@launch
            }

            performRequest(port!!, commands, listener)
        }
    }

    // The default end-block timeout of 30000 ms applies to every call from sendCommands, because
    // that call passes no timeout.
    private fun performRequest(
        port: StarIOPort,
        commands: ByteArray,
        callback: StarCommunicationListener,
        endCheckedBlockTimeout: Int = 30000
    ) {
        // result records the stage in progress, so the catch block reports where the SDK threw.
        // For example, an exception from writePort is reported as ERROR_WRITE_PORT, and one from
        // beginCheckedBlock as ERROR_BEGIN_CHECKED_BLOCK.
        var result = CommunicationResult.ERROR_BEGIN_CHECKED_BLOCK

        try {
            /*
         * Using Begin / End Checked Block method
         *
         * When sending large amounts of raster data,
         * adjust the value in the timeout in the "StarPrntSDK.StarIOPort.EndCheckedBlock method" in
         * response to the model being used.
         */
            // ------------ 1. [Begin]Checked Block ------------
            if (port.beginCheckedBlock().offline) {
                callback.onStatus(CommunicationResult.ERROR_OFFLINE)
                Log.w(TAG, "FAILED, " + CommunicationResult.ERROR_OFFLINE)
                return
            }

            // ------------ 2. Send commands ------------
            result = CommunicationResult.ERROR_WRITE_PORT
            port.writePort(commands, 0, commands.size)

            // ------------ 3. [End]Checked Block ------------
            result = CommunicationResult.ERROR_END_CHECKED_BLOCK
            // The timeout must be set before endCheckedBlock, since that call blocks until the
            // printer confirms the data or the timeout expires.
            port.setEndCheckedBlockTimeoutMillis(endCheckedBlockTimeout)
            // When using the Begin',End' Checked Block method,
            // adjust the value in response to the model being used
            val status = port.endCheckedBlock()

            // Only one status is reported, checked in order: cover open wins over paper empty, and
            // paper empty wins over offline.
            if (status.coverOpen) {
                callback.onStatus(CommunicationResult.ERROR_COVER_OPEN)
                Log.w(TAG, "FAILED, " + CommunicationResult.ERROR_COVER_OPEN)
                return
            } else if (status.receiptPaperEmpty) {
                callback.onStatus(CommunicationResult.ERROR_PAPER_EMPTY)
                Log.w(TAG, "FAILED, " + CommunicationResult.ERROR_PAPER_EMPTY)
                return
            } else if (status.offline) {
                callback.onStatus(CommunicationResult.ERROR_OFFLINE)
                Log.w(TAG, "FAILED, " + CommunicationResult.ERROR_OFFLINE)
                return
            }

            callback.onStatus(CommunicationResult.SUCCESS)
        } catch (e: StarIOPortException) {
            callback.onStatus(result, e.localizedMessage ?: "")
            Log.e(TAG, "FAILED, [$result]: ${e.localizedMessage ?: ""}")
        } finally {
            // This runs on every path, including the early returns above, so the port is released
            // even after an offline or cover-open result.
            try {
                StarIOPort.releasePort(port)
            } catch (e: StarIOPortException) {
            }

        }
    }

    companion object {
        private const val TAG = "StarCommunication"
    }
}
