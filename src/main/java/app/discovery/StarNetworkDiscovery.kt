/*
 * Finds LAN printers by sending UDP handshake probes to each local IPv4 network's broadcast
 * address, or to one given host, and parsing the replies into StarNicInformation. startScan lists
 * the local addresses, runs one broadcastDiscovery loop per IPv4 address in parallel on its own
 * background scope, waits for them all, and then reports the end to a DiscoveryListener. Every
 * loop shares one DiscoveryControl and stops once its expired flag is set. discoverAsync turns
 * each reply into a StarPrinter for a discovery callback and suspends until the scan ends. find
 * blocks until a matching device is seen or the scan ends, and checkAdapter rejects hosts without
 * a site-local address.
 */
package app.discovery

import android.content.Context
import app.printer.command.HandshakeFrames
import app.printer.connect.PrinterModel
import app.printer.detect.ListOps
import app.printer.model.NicInfoParser
import app.printer.model.PrintResult
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.StarPrinter
import com.starmicronics.stario10.StarPrinterInformation
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.StarNicInformation
import device.util.DiscoveryControl
import device.util.ElapsedTimer
import device.util.ExpiryTask
import device.util.TextUtils
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StarNetworkDiscovery(context: Context) : AbstractDiscoveryManager(context) {

    override suspend fun discoverAsync(callback: StarDeviceDiscoveryManager.Callback, control: DiscoveryControl) {
        // Built from the caller's context, so the callback launches below run as children of the
        // caller's job and on its dispatcher.
        val scope = CoroutineScope(coroutineContext)

        var finished = false

        startScan(object : DiscoveryListener {
            override fun onPrinterFound(information: StarNicInformation) {
                val macAddress = information.macAddress

                // Replies without a MAC address are dropped, because the LAN connection settings
                // use the MAC as the identifier.
                val printer = if (macAddress != null) {
                    val connectionSettings = StarConnectionSettings(InterfaceType.Lan, macAddress)

                    val printerInformation = StarPrinterInformation().apply {
                        nicInformation = information
                        connectionIdentifier.macAddress = information.macAddress
                        // A null device model is passed as an empty string, and the emulation is
                        // chosen from whatever model this lookup returns.
                        model = ListOps.detectModelByDeviceModel(PrinterModel.key, information.deviceModel ?: "")
                        emulation = ListOps.getEmulation(model)
                    }
                    StarPrinter(printerInformation, connectionSettings, context)
                } else {
                    null
                }

                printer?.let {
                    scope.launch {
                        callback.onPrinterFound(it)
                    }
                }
            }

            override fun onDiscoveryFinished() {
                scope.launch {
                    callback.onDiscoveryFinished()
                    // The flag is set only after the callback has returned, so discoverAsync
                    // cannot return before the consumer has seen the end of the scan.
                    finished = true
                }
            }
        }, control, null)

        // delay suspends, so cancelling the caller also ends this 10 ms polling loop.
        while (!finished) {
            delay(10)
        }
    }

    /**
     * Collects site-local addresses, IPv4 or IPv6, from every interface; if enumeration throws
     * SocketException, the list stays empty and NetworkUnavailable is logged and thrown.
     */
    override fun checkAdapter() {
        val list = ArrayList<InetAddress>()
        try {
            val enumerator = NetworkInterface.getNetworkInterfaces()
            while (enumerator.hasMoreElements()) {
                val network = enumerator.nextElement()
                network.interfaceAddresses.forEach {
                    if (it.address.isSiteLocalAddress) {
                        list.add(it.address)
                    }
                }
            }
        } catch (e: SocketException) {
        }

        if (list.isEmpty()) {
            val exception = StarIO10IllegalHostDeviceStateException(
                "Network unavailable.",
                StarIO10ErrorCode.NetworkUnavailable
            )
            Logger.createLogRecord(this).log { Logger.formatError(exception) }
            throw exception
        }
    }

    /**
     * Called from startScan's background threads; onPrinterFound can run at the same time from
     * several interface loops, and it can run again for the same device because every cycle probes
     * again.
     */
    interface DiscoveryListener {
        fun onDiscoveryFinished()
        fun onPrinterFound(information: StarNicInformation)
    }

    companion object DiscoveryHelper {
        /**
         * Each cycle sends two handshake frames built with different version strings, 10 ms apart,
         * then listens for 500 ms and repeats until control expires; if control expires after 2 s,
         * that gives about four cycles.
         */
        fun broadcastDiscovery(
            host: String,
            listener: DiscoveryListener,
            control: DiscoveryControl
        ) {
            val parser = NicInfoParser()
            val sendData = HandshakeFrames.builder.buildHandshake("4.0.0")
            val sendData2 = HandshakeFrames.builder.buildHandshake("1.0.0")
            // Errors from resolving the host or opening the socket leave this method, but errors
            // inside a cycle are swallowed.
            val addr = InetAddress.getByName(host)
            val socket = DatagramSocket()
            val timer = ElapsedTimer()
            do {
                try {
                    val packet = DatagramPacket(sendData.toByteArray(), sendData.size, addr, 22222)
                    socket.send(packet)
                    Thread.sleep(10)

                    val packet2 = DatagramPacket(sendData2.toByteArray(), sendData2.size, addr, 22222)
                    socket.send(packet2)

                    // The timer restarts on each cycle, so the 500 ms window starts after the
                    // second frame is sent.
                    synchronized(timer) {
                        timer.start()
                    }
                    // Collect replies for up to 500 ms before probing again
                    while (true) {
                        val buf = ByteArray(1024)
                        val receivePacket = DatagramPacket(buf, buf.size)
                        // A 10 ms receive timeout brings the loop back often to check the window
                        // and control.expired; the timeouts land in the inner catch.
                        socket.soTimeout = 10
                        if (timer.elapsed() > 500 || control.expired) {
                            break
                        }
                        try {
                            socket.receive(receivePacket)

                            // data is the whole 1024-byte buffer, so the real packet length is
                            // passed for the parser to read only the received bytes.
                            val data: List<Byte> = receivePacket.data.toList()
                            parser.execute(data, receivePacket.length).apply {
                                when (state) {
                                    // Only a Success result is reported; a Success without
                                    // nicInformation throws into the inner catch, which skips that
                                    // reply.
                                    PrintResult.Success -> {
                                        val information = parser.nicInformation
                                            ?: throw IllegalStateException("Parse is not succeeded.")
                                        listener.onPrinterFound(information)
                                    }
                                    else -> {}
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                } catch (e: Exception) {
                }
            } while (!control.expired)
            socket.close()
        }

        @Throws(UnknownHostException::class)
        fun computeBroadcastAddress(host: String?, mask: String?): String {
            val re = "".toRegex()
            if (host == null || !host.matches(re) || mask == null || !mask.matches(re)) {
                throw IllegalArgumentException()
            }
            val value = ByteArray(4)
            val hostDecimal = host.split(*charArrayOf())
            val maskDecimal = mask.split(*charArrayOf())
            for (i in 0..3) {
                value[i] = (hostDecimal[i].toInt() or maskDecimal[i].toInt().inv()).toByte()
            }
            return InetAddress.getByAddress(value).hostAddress
        }

        /**
         * Starts a scan whose control is given an ExpiryTask after timeout ms, blocks until the
         * scan finishes, and returns the matched information; if nothing matched, it logs and
         * throws StarIO10NotFoundException.
         */
        fun find(identifier: String, timeout: Int): StarNicInformation {
            var result: StarNicInformation? = null
            var finished = false
            var control = DiscoveryControl()
            control.timer.schedule(ExpiryTask(control), timeout.toLong())
            // Non-null only when the identifier matches the pattern; in that case startScan probes
            // that host directly instead of broadcasting.
            val normalizedIdentifier = identifier.takeIf { it.matches("".toRegex()) }
            val formattedIdentifier = TextUtils.ops.format(identifier)
            startScan(object : DiscoveryListener {
                override fun onPrinterFound(information: StarNicInformation) {
                    // The sentinel identifier accepts the first device that replies; otherwise the
                    // formatted identifier must equal the MAC or IP address, with missing values
                    // compared as empty strings.
                    if ("FirstFoundDevice__DefinedByStar".compareTo(identifier) == 0
                        || formattedIdentifier.compareTo(information.macAddress ?: "") == 0
                        || formattedIdentifier.compareTo(information.ipAddress ?: "") == 0
                    ) {
                        // Loops running at the same time can report again before they see expired,
                        // so a later match can replace this one.
                        result = information
                        // Setting expired stops every broadcastDiscovery loop at its next check,
                        // which ends the scan early.
                        control.expired = true
                    }
                }

                override fun onDiscoveryFinished() {
                    finished = true
                }
            }, control, normalizedIdentifier)
            // Blocks the calling thread in 10 ms steps until startScan reports that it has
            // finished.
            while (!finished) {
                Thread.sleep(10)
            }

            result?.let {
                return it
            }
            val exception = StarIO10NotFoundException("Device not found.")
            Logger.createLogRecord(this).log { Logger.formatError(exception) }
            throw exception
        }

        /**
         * Returns at once; the work runs on a new Default-dispatcher scope with a SupervisorJob,
         * separate from the caller, and with no usable address onDiscoveryFinished is called right
         * away.
         */
        fun startScan(
            listener: DiscoveryListener,
            control: DiscoveryControl,
            identifier: String?
        ) {
            val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
            scope.launch {
                try {
                    val deferredList = mutableListOf<Deferred<Unit>>()

                    //ローカルのIPアドレスを全て取得
                    val list = ArrayList<InetAddress>()
                    try {
                        val enumerator = NetworkInterface.getNetworkInterfaces()
                        while (enumerator.hasMoreElements()) {
                            val network = enumerator.nextElement()
                            network.interfaceAddresses.forEach {
                                if (it.address.isSiteLocalAddress) {
                                    list.add(it.address)
                                }
                            }
                        }
                    } catch (e: SocketException) {
                    }

                    list.forEach {
                        // IPv6 addresses are skipped, and a
                        // StarIO10IllegalHostDeviceStateException skips only the current address.
                        if (it is Inet4Address) {
                            try {
                                val ipAddress = it.getHostAddress()
                                val subnetMask = ListOps.getSubnetMask(it)

                                // With an identifier, every IPv4 interface probes the same host,
                                // so that host gets one probe loop per local address.
                                val host = identifier ?: computeBroadcastAddress(ipAddress, subnetMask)
                                val deferred = async {
                                    broadcastDiscovery(host, listener, control)
                                }
                                deferredList.add(deferred)
                            } catch (e: StarIO10IllegalHostDeviceStateException) {
                            }
                        }
                    }

                    // Waits for each loop in order, so this finishes only after control has
                    // expired.
                    for (deferred in deferredList) {
                        deferred.await()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after the try block whether or not an exception was caught.
                listener.onDiscoveryFinished()
            }
        }
    }

}
