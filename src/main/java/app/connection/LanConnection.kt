/*
 * Opens and drives a TCP connection to a printer identified by IP address, MAC address or a
 * first-found keyword. openPort resolves the identifier to NIC information through the discovery
 * helper and connects within one shared time budget. It then starts a background coroutine that
 * polls the socket and appends incoming bytes to a sliding buffer. writeBytes sends directly on
 * the socket in chunks, while the read methods only take bytes from that buffer. Calls therefore
 * go openPort, then writes and reads, then closePort, which drains the buffer, stops the reader
 * through the shared stop signal and releases the socket.
 */
package app.connection

import android.system.ErrnoException
import android.system.OsConstants
import android.util.Range
import app.discovery.StarNetworkDiscovery.DiscoveryHelper as NicLookup
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10ArgumentException
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10InUseException
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.StarNicInformation
import device.util.DiscoveryControl
import device.util.SlidingBuffer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.SocketException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Represents a LAN connection to a device.
 *
 * @param identifier The identifier of the LAN device.
 */
class LanConnection(identifier: String, port: Int): BasePort(identifier) {

    companion object {
        /**
         * TCP port of the printer's data connection: 9100, or the system property
         * stario10.lan.port.
         */
        val dataPort: Int
            get() = Integer.getInteger("stario10.lan.port", 9100)

        /**
         * TCP port of the status connection: 9101, or the system property stario10.lan.statusPort.
         */
        val statusPort: Int
            get() = Integer.getInteger("stario10.lan.statusPort", 9101)
    }

    /**
     * Null until openPort connects and again after closePort; writeBytes throws
     * IllegalStateException while it is null.
     */
    var socket: Socket? = null

    /**
     * Resolved by openPort and then kept, so later opens skip the discovery lookup and reuse the
     * same IP address.
     */
    var nicInfo: StarNicInformation? = null

    /**
     * The port openPort connects to; the companion's dataPort and statusPort are not used by this
     * class.
     */
    val port = port

    /**
     * Filled by the reader coroutine through onReceived and taken from by the read methods;
     * cleared in closePort.
     */
    val buffer = SlidingBuffer<Byte>()

    /**
     * Shared with the reader coroutine: closePort sets its stopped flag, which ends the polling
     * loop.
     */
    val stopSignal = DiscoveryControl()

    override val portNames: List<String>
        get() {
            val names = mutableListOf<String>()

            names.add(identifier) // Adding identifier

            val ipAddress = nicInfo?.ipAddress
            val macAddress = nicInfo?.macAddress

            // IP and MAC are listed only when both are known. Before the first open the list is
            // [identifier]; after openPort resolves nicInfo it is [identifier, IP address, MAC
            // address].
            if (ipAddress != null && macAddress != null) {
                names.add(ipAddress)
                names.add(macAddress)
            }

            return names
        }

    override val interfaceType: InterfaceType
        get() = InterfaceType.Lan

    override fun checkConnection() {
        val addressList: MutableList<InetAddress> = mutableListOf()

        try {
            // Collects site-local addresses from every interface. A SocketException while listing
            // keeps whatever was collected so far, and an empty result leads to the
            // NetworkUnavailable error below.
            for (intf in NetworkInterface.getNetworkInterfaces()) {
                for (intfAddr in intf.interfaceAddresses) {
                    val iPv4Address = intfAddr.address
                    if (iPv4Address.isSiteLocalAddress) {
                        addressList.add(intfAddr.address)
                    }
                }
            }
        } catch (e: SocketException) {

        }

        if (addressList.isEmpty()) {
            val error = StarIO10IllegalHostDeviceStateException(
                "Network unavailable.",
                StarIO10ErrorCode.NetworkUnavailable
            )
            Logger.createLogRecord(this).log { Logger.formatError(error) }

            throw error
        }
    }

    override fun openPort(timeoutMillis: Int) {
        val timeWatch = System.currentTimeMillis()

        var nicInfo = nicInfo
        if (nicInfo == null) {
            val timeElapse = if (timeWatch < 0) { 0L }
            else { System.currentTimeMillis() - timeWatch }

            // Remaining budget for discovery: with timeoutMillis 5000 and nothing spent yet, the
            // lookup gets about 5000 ms.
            val openTimeout = timeoutMillis - timeElapse.toInt()

            // Accept only the first-found keyword, an IPv4 address or a MAC address
            if (identifier != "FirstFoundDevice__DefinedByStar" &&
                identifier?.let { Regex("^(([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])[.]){3}([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$").matches(it) } != true &&
                identifier?.let { Regex("^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$").matches(it) } != true
            ) {
                val error = StarIO10ArgumentException("Invalid identifier.")
                Logger.createLogRecord(this).log { Logger.formatError(error) }

                throw error
            }

            // The lookup result is cached in the field, so a later open reuses it without
            // searching again.
            nicInfo = NicLookup.find(identifier, openTimeout)
            this.nicInfo = nicInfo
        }

        try {
            val address = InetSocketAddress(nicInfo.ipAddress, port)
            val socket = Socket()


            // Connect gets what is left of the same budget: if discovery took 3000 ms of 5000,
            // connect waits at most about 2000 ms.
            val timeElapse = if (timeWatch < 0) { 0L }
            else { System.currentTimeMillis() - timeWatch }
            socket.connect(address, timeoutMillis - timeElapse.toInt())


            this.socket = socket

            // The stop signal is reset before the new reader starts, so a stopped flag set by an
            // earlier closePort does not end this loop.
            stopSignal.reset()
            val control = stopSignal
            // A 10 ms read timeout keeps each read from blocking, so the loop sees the stop flag
            // soon after closePort sets it. The timeout exception is swallowed below.
            socket.soTimeout = 10
            CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                withContext(Dispatchers.IO) {
                    // Reads up to 1024 bytes per pass and keeps polling every 10 ms until stopped.
                    // A negative size marks end of stream and is skipped.
                    while (!control.stopped) {
                        val received: ByteArray
                        try {
                            received = ByteArray(1024)
                            val size = socket.getInputStream().read(received, 0, 1024)
                            if (size >= 0) {
                                onReceived(received.copyOfRange(0, size))
                            }
                        } catch (e: Exception) {
                        }
                        delay(10)
                    }
                }
            }

        } catch (e: java.lang.Exception) {
            // Any failure in connect or reader setup becomes Open failed. The exception is a
            // refused connection (ECONNREFUSED in the cause), which is reported as the device
            // being in use by another host.
            var exception: StarIO10Exception = StarIO10CommunicationException("Open failed.")

            val cause = e.cause
            if (cause is ErrnoException) {
                if (cause.errno == OsConstants.ECONNREFUSED) {
                    exception = StarIO10InUseException("The device is in use by another host.")
                }
            }

            Logger.createLogRecord(this).log { Logger.formatError(exception) }

            throw exception
        }
    }

    fun onReceived(received: ByteArray) {
        // Called from the reader coroutine on the IO dispatcher; each received chunk is appended
        // to the buffer and logged.
        this.buffer.addAll(received.toList())

        Logger.createLogRecord(this).log { Logger.formatReceived(received.toList()) }
    }

    override fun closePort() {
        try {
            // Output is flushed and half-closed first. Reading then continues until readBytes
            // returns nothing, so bytes still arriving are consumed before input is shut down.
            this.socket?.getOutputStream()?.flush()
            try {
                this.socket?.shutdownOutput()
            } catch (e: Exception) { }

            while(true) {
                val bytes = this.readBytes(1024)
                if (bytes.isEmpty()) {
                    break
                }
                Thread.sleep(10)
            }

            this.socket?.shutdownInput()

        } catch (e: Exception) { }


        // Set only after draining, so the reader keeps filling the buffer during the drain loop
        // above.
        stopSignal.stopped = true

        try {
            // Each close is guarded separately so one failure does not skip the rest; the socket
            // field and buffer are reset either way.
            this.socket?.getInputStream()?.close()
        } catch (e: Exception) { }
        try {
            this.socket?.getOutputStream()?.close()
        } catch (e: Exception) { }
        try {
            this.socket?.close()
        } catch (e: Exception) { }

        this.socket = null
        this.buffer.clear()
    }

    override fun writeBytes(bytes: List<Byte>, timeoutMillis: Int) {
        val timeBegin = System.currentTimeMillis()

        // Thrown outside the try, so a missing socket surfaces as IllegalStateException rather
        // than as Write failed.
        val socket = this.socket ?: throw IllegalStateException()

        var offset = 0
        val size = 1024

        try {
            val bytesArray = bytes.toByteArray()
            while (offset < bytes.size) {

                // Sends chunks of at most 1024 bytes: 2500 bytes go out as 1024, 1024 and 452.
                val sending = if (bytes.size - offset < size) {
                    bytes.size - offset
                } else {
                    size
                }
                socket.getOutputStream().write(bytesArray, offset, sending)
                Logger.createLogRecord(this).log {
                    Logger.formatWrite(
                        bytesArray.toList().subList(offset, offset + sending)
                    )
                }
                offset += sending

                // The timeout is checked only after a chunk is written, so a chunk in progress
                // finishes. Exceeding it throws, and the catch turns that and any socket error
                // into Write failed.
                val elapseTime = if (timeBegin < 0) { 0L }
                else { System.currentTimeMillis() - timeBegin }
                if (elapseTime.toInt() > timeoutMillis) {
                    throw StarIO10Exception("")
                }
            }
        } catch (e: Exception) {
            val exception = StarIO10CommunicationException("Write failed.")
            Logger.createLogRecord(this).log { Logger.formatError(exception) }

            throw exception
        }
    }

    override fun readBytes(length: Int): List<Byte> {

        // Consumes the bytes: buffer.offset advances by the number of bytes returned, as the drain
        // loop in closePort relies on.
        val bytes = buffer.read(length)
        buffer.offset += bytes.size
        return bytes.toList()
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        // Delegates to the buffer's takeRange with the given range.
        return buffer.takeRange(range).toList()
    }

    override fun readAvailableBytes(maxLength: Int): List<Byte> {

        // Unlike readBytes, buffer.offset is not advanced here.
        val bytes = buffer.read(maxLength)

        return bytes.toList()
    }
}
