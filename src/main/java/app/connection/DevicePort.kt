/*
 * Talks to a USB device as host through bulk transfers. openPort finds the device and checks
 * permission. It also requires both an in and an out endpoint, then opens a connection and claims
 * interface 0; closePort releases and closes them. No background reader runs: each read first
 * calls fillBuffer, which pulls from the in endpoint into a sliding buffer only when it holds too
 * little. Writes split the data into bulk transfers of at most 16384 bytes that share one overall
 * timeout.
 */
package app.connection

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.util.Range
import app.discovery.UsbDeviceDiscoverer
import app.printer.detect.endPointIn as inEndpoint
import app.printer.detect.endPointOut as outEndpoint
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.log.Logger
import device.util.SlidingBuffer
import device.util.UsbPermissionRequester

class DevicePort(identifier: String, private val context: Context) : BasePort(identifier) {
    /**
     * The serial number is added only when a device name is present too.
     */
    override val portNames: MutableList<String>
        get() {
            val names = mutableListOf<String>()
            names.add(identifier)
            val deviceName = device?.deviceName
            val serialNumber = device?.serialNumber
            if (null != deviceName) {
                names.add(deviceName)
                if (null != serialNumber) {
                    names.add(serialNumber)
                }
            }
            return names
        }
    override val interfaceType: InterfaceType get() = InterfaceType.Usb

    private val buffer = SlidingBuffer<Byte>()
    /**
     * Set only by a successful openPort and nulled by closePort; writeBytes and fillBuffer throw
     * IllegalStateException while it or connection is null.
     */
    var device: UsbDevice? = null
    var connection: UsbDeviceConnection? = null

    override fun checkConnection() {
        if (context.getSystemService(Context.USB_SERVICE) == null) {
            val e = StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
            Logger.createLogRecord(this).log { Logger.formatError(e) }
            throw e
        }
    }

    override fun openPort(timeout: Int) {
        // A SecurityException raised during discovery is reported as UsbUnavailable, matching the
        // refused-permission case.
        val device = this.device ?: try {
            UsbDeviceDiscoverer.find(identifier, context) ?: run {
                val e = StarIO10NotFoundException(
                    "Device not found. Connect the USB cable or turn on the device (if the StarPrinter instance has been opened, call the closeAsync method first), and try again.")
                Logger.createLogRecord(this).log { Logger.formatError(e) }
                throw e
            }
        } catch (e: SecurityException) {
            throw StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
        }

        try {
            val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            val permissionRequester = UsbPermissionRequester(context)
            if (!permissionRequester.requestPermission(device)) {
                throw StarIO10IllegalHostDeviceStateException("USB unavailable.", StarIO10ErrorCode.UsbUnavailable)
            }

            // Both endpoints are checked before openDevice, so a device lacking either fails
            // before any connection is opened.
            device.inEndpoint ?: throw StarIO10CommunicationException("Open failed.")
            device.outEndpoint ?: throw StarIO10CommunicationException("Open failed.")
            val connection = manager.openDevice(device) ?: throw StarIO10CommunicationException("Open failed.")
            // The true flag lets Android detach a kernel driver holding the interface; a failed
            // claim aborts the open.
            if (!connection.claimInterface(device.getInterface(0), true)) {
                throw StarIO10CommunicationException("Open failed.")
            }
            this.connection = connection
            this.device = device
        } catch (e: Exception) {
            // A failed open clears the device so the next attempt runs discovery again.
            this.device = null
            Logger.createLogRecord(this).log { Logger.formatError(e) }
            throw e
        }
    }

    override fun closePort() {
        device?.let {
            // The interface is released before the connection closes, and this happens only while
            // a device is set.
            connection?.releaseInterface(it.getInterface(0))
            connection?.close()
        }
        device = null
        connection = null
        buffer.clear()
    }

    /**
     * Returns bytes without moving the offset and may return fewer than size if the device sent
     * less within the read attempts.
     */
    override fun readAvailableBytes(size: Int): List<Byte> {
        fillBuffer(size)
        return buffer.read(size).toList()
    }
    override fun readBytes(size: Int): List<Byte> {
        fillBuffer(size)
        val bytes = buffer.read(size)
        buffer.offset += bytes.size
        return bytes.toList()
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        // Asks for range.upper bytes so the buffer can reach the end of the range before it is
        // sliced.
        fillBuffer(range.upper)
        return buffer.takeRange(range).toList()
    }

    override fun writeBytes(data: List<Byte>, timeoutMillis: Int) {
        val startTime = System.currentTimeMillis()
        var offset = 0
        val device = device ?: throw IllegalStateException()
        val connection = connection ?: throw IllegalStateException()
        while (offset < data.size) {
            val length = data.size - offset
            val packetSize = 16384
            // For 40000 bytes with full transfers the chunks are 16384, 16384 and 7232; offset
            // moves by the count actually sent, so a short transfer sends the rest in a later
            // pass.
            val size = if (packetSize < length) packetSize else data.size - offset
            // Time left of the overall timeout, but at least 25 ms per chunk.
            val elapsed = if (0 <= startTime) System.currentTimeMillis() - startTime else 0L
            val remainingTime = timeoutMillis - elapsed.toInt()
            // With a 1000 ms timeout and 990 ms elapsed, 10 remain and the chunk still gets 25 ms.
            val timeout = if (remainingTime < 25) 25 else remainingTime
            val result = connection.bulkTransfer(device.outEndpoint, data.subList(offset, offset + size).toByteArray(), size, timeout)
            if (result < 0) {
                val e = StarIO10CommunicationException("Write failed.")
                Logger.createLogRecord(this).log { Logger.formatError(e) }
                throw e
            }
            Logger.createLogRecord(this).log { Logger.formatWrite(data.subList(offset, offset + result)) }
            offset += result
        }
    }

    private fun fillBuffer(size: Int) {
        if (buffer.available() < size) {
            // The missing count is clamped to 64..10240; needing 10 reads 64, needing 20000 reads
            // 10240, needing 500 reads 500.
            val sizeRemaining = (size - buffer.available()).let {
                when {
                    it < 64 -> 64
                    10240 < it -> 10240
                    else -> it
                }
            }
            val bytes = ByteArray(sizeRemaining)
            val device = device ?: throw IllegalStateException()
            val connection = connection ?: throw IllegalStateException()
            // Each attempt waits up to 25 ms; if both return nothing the buffer stays as it was
            // and the caller gets only what it already holds.
            var retry = 2

            // Up to two reads; stops at the first one that returns data.
            while (0 < retry) {
                retry -= 1
                val length = connection.bulkTransfer(device.inEndpoint, bytes, sizeRemaining, 25)
                if (0 < length) {
                    val sliced = bytes.slice(0 until length)
                    buffer.addAll(sliced)
                    Logger.createLogRecord(this).log { Logger.formatReceived(sliced) }
                    break
                }
            }
        }
    }
}
