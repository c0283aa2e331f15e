/*
 * Connects to a USB accessory through Android's accessory API and presents it as a BasePort.
 * openPort takes the accessory already assigned, or else finds one by identifier. It then asks for
 * permission and opens a file descriptor. Next it starts a background coroutine that keeps reading
 * the input stream into a shared sliding buffer. The read methods only take bytes from that buffer
 * and never touch the stream. Writes go straight to the output stream. closePort sets the stop
 * signal so the loop exits, then closes the streams and descriptor and clears the buffer.
 */
package app.connection

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Range
import app.discovery.UsbAccessoryDiscoverer
import app.printer.command.PaperCommands
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.log.Logger
import device.util.DiscoveryControl
import device.util.SlidingBuffer
import device.util.UsbPermissionRequester
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccessoryPort(identifier: String, private val context: Context) : BasePort(identifier) {
    override val interfaceType: InterfaceType get() = InterfaceType.Usb
    /**
     * The identifier always comes first, followed by the accessory's model and serial when they
     * are present; with no accessory the list holds only the identifier.
     */
    override val portNames: MutableList<String>
        get() {
            val names = mutableListOf<String>()
            names.add(identifier)
            accessory?.model?.let { names.add(it) }
            accessory?.serial?.let { names.add(it) }
            return names
        }

    /**
     * The read coroutine fills this through onBytesReceived, and the read methods below take bytes
     * from it, so both sides share it.
     */
    private val buffer = SlidingBuffer<Byte>()
    var accessory: UsbAccessory? = null
    var descriptor: ParcelFileDescriptor? = null
    var input: FileInputStream? = null
    var output: FileOutputStream? = null
    private val stopSignal = DiscoveryControl()

    /**
     * Called from the polling coroutine after every read that does not report end of stream.
     */
    fun onBytesReceived(bytes: ByteArray) {
        buffer.addAll(bytes.toList())
        Logger.createLogRecord(this).log { Logger.formatReceived(bytes.toList()) }
    }

    /**
     * Only checks that the USB system service exists; the accessory itself is not contacted here.
     */
    override fun checkConnection() {
        if (context.getSystemService(Context.USB_SERVICE) == null) {
            val e = StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
            Logger.createLogRecord(this).log { Logger.formatError(e) }
            throw e
        }
    }

    override fun openPort(timeout: Int) {
        // An accessory assigned beforehand wins; discovery by identifier is the fallback, and if
        // both give nothing the open fails with a not-found error.
        val accessory = this.accessory ?: UsbAccessoryDiscoverer.find(identifier, context) ?: run {
            val e = StarIO10NotFoundException("Device not found.")
            Logger.createLogRecord(this).log { Logger.formatError(e) }
            throw e
        }

        try {
            val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            val permissionRequester = UsbPermissionRequester(context)
            // A refused permission is reported with the same UsbUnavailable code as a missing USB
            // service.
            if (!permissionRequester.requestPermission(accessory)) {
                throw StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
            }
            val descriptor = manager.openAccessory(accessory) ?: throw StarIO10CommunicationException("Open failed.")
            val fileDescriptor = descriptor.fileDescriptor
            val input = FileInputStream(fileDescriptor)
            // Both streams wrap the same descriptor, which closePort closes after them.
            val output = FileOutputStream(fileDescriptor)
            this.descriptor = descriptor
            this.input = input
            this.output = output

            // Must run before launching, or a stop left over from an earlier closePort would end
            // the new loop at once.
            stopSignal.reset()
            // Polls the input stream until the stop signal is set.
            CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
                withContext(Dispatchers.IO) {
                    while (true) {
                        if(stopSignal.stopped ) { break}
                        try {
                            val readBytes = ByteArray(1024)
                            // Reads up to 1024 bytes; a result of 5 passes indices 0 until 5 on,
                            // while -1 (end of stream) is skipped.
                            val length = input.read(readBytes, 0, 1024)
                            if (0 <= length) {
                                onBytesReceived(readBytes.sliceArray(0 until length))
                            }
                        } catch (e: Exception) {
                        }
                        delay(10)
                    }
                }
            }
        } catch (e: Exception) {
            // Clearing the accessory makes the next openPort discover it again by identifier.
            this.accessory = null
            Logger.createLogRecord(this).log { Logger.formatError(e) }
            throw e
        }
    }

    override fun closePort() {
        // The loop checks the flag only at the top of each pass, so a read already under way
        // finishes first.
        stopSignal.stopped = true
        // On Android 9 and lower a close command is sent before the streams close; any failure is
        // ignored so the close goes on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                writeBytes(PaperCommands.instance.closeCommand(), 0)
            } catch (e: Exception) {
            }
        }
        input?.close()
        output?.close()
        descriptor?.close()
        descriptor = null
        input = null
        output = null
        buffer.clear()
    }

    /**
     * Returns bytes without moving the buffer offset, while readBytes moves the offset past what
     * it returns, so only readBytes consumes data.
     */
    override fun readAvailableBytes(size: Int): List<Byte> = buffer.read(size).toList()
    override fun readBytes(size: Int): List<Byte> {
        val bytes = buffer.read(size)
        buffer.offset += bytes.size
        return bytes.toList()
    }
    override fun readRange(range: Range<Int>): List<Byte> {
        val bytes = buffer.takeRange(range)
        return bytes.toList()
    }

    override fun writeBytes(data: List<Byte>, timeoutMillis: Int) {
        data.toByteArray().let { nonNullableBytes ->
            try {
                // While the port is closed, output is null and nothing is written; a write error
                // becomes a CommunicationException.
                output?.write(nonNullableBytes, 0, nonNullableBytes.size)
            } catch (e: Exception) {
                val exception = StarIO10CommunicationException("Write failed.")
                Logger.createLogRecord(this).log { Logger.formatError(exception) }
                throw exception
            }
        }
    }
}
