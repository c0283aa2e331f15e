/*
 * Wraps one printer connection behind methods that return Deferred results: open, close, status,
 * printing of parsed command text or raw bytes, and single reads. Each of the six Async methods
 * starts a coroutine on a private Dispatchers.Default scope and runs its body under one lazily
 * created Mutex, so these operations run one at a time; the controller built for delegates gets
 * that same Mutex. openAsync must succeed before status, print or read, which throw
 * StarIO10InvalidOperationException while not opened. Opening finds a port (optionally trying
 * other known interfaces), detects model and emulation, wraps the port, picks a print sequence and
 * starts the controller. Every step draws on one millisecond budget measured from the moment the
 * step sequence began.
 */
package com.starmicronics.stario10

import app.printer.port.PortPool.acquirer as PortManager
import app.printer.port.ClosePrinterTask as PrinterListener
import app.printer.identifier.ConnectionIdentifierStore.accessor as ConnectionIdentifierStore
import app.printer.callback.PrinterSessionManager as CallbackManager
import app.printer.callback.DisplayStatusMonitor as DisplayCallback
import app.printer.callback.DrawerStatusMonitor as DrawerCallback
import app.printer.callback.InputDeviceStatusMonitor as InputDeviceCallback
import app.printer.callback.PrinterStatusListener as PrinterCallback
import app.printer.connect.PrinterModel
import app.printer.connect.UsbDevicePort as ContextDevicePortModelDetector
import app.printer.connect.UsbAccessoryPort as ContextPortModelDetector
import app.printer.connect.ModelDetector as DirectPortModelDetector
import app.printer.detect.SPEC_MAP
import app.printer.connect.PrinterBase as ModelDetector
import app.printer.connect.NicPort as StreamPortModelDetector
import app.connection.DevicePort as ContextDevicePort
import app.connection.AccessoryPort as ContextPort
import app.connection.BluetoothConnection as DirectPort
import app.connection.Connection as Port
import app.connection.LanConnection as StreamPort
import a.a.a.status.PrinterBase as AbstractPrinterPort
import a.a.a.status.ByteChannel as PrinterPort
import a.a.a.status.PrinterPortFactory
import a.a.a.printing.EtbPrintWaiter as AlternativePrintSequence
import a.a.a.printing.PrintWaiter as DefaultPrintSequence
import a.a.a.printing.ProgressListener as PrintSequence
import a.a.a.printing.ResponseCheckedWriter as SecondaryPrintSequence
import device.util.ElapsedTimer as Stopwatch

import android.content.Context

import com.starmicronics.stario10.autoswitchinterface.StarConnectionIdentifier
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandParser

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class StarPrinter {

    /**
     * Read during open for interfaceType, identifier and autoSwitchInterface; the identifier is
     * also copied into specifiedIdentifier of any identifier that open builds or saves.
     */
    val connectionSettings: StarConnectionSettings
    val context: Context

    /**
     * A SupervisorJob, so a coroutine that fails does not cancel the scope or other pending
     * operations; its exception is kept in the returned Deferred and rethrown on await.
     */
    private val job: CompletableJob
    private val scope: CoroutineScope

    /**
     * The scope, for ClosePrinterTask to close the printer in.
     */
    internal val b: CoroutineScope
        get() = scope

    /**
     * Set true only as the last step of internalOpen, after every earlier step has succeeded, and
     * reset by internalClose; every Async method checks it while holding the mutex.
     */
    private var opened = false

    private var mutex: Mutex? = null
    /**
     * Created by the first delegate assignment or getOrCreateController call. internalOpen
     * configures and starts it only if it already exists, so with no delegate ever set, no
     * controller runs.
     */
    private var controller: CallbackManager? = null
    /**
     * Null until internalOpen creates it, and set back to null when an open fails after the raw
     * port was obtained.
     */
    private var port: PrinterPort? = null
    /**
     * Chosen from the emulation during open; internalPrint calls its beginPrint and endPrint
     * around each write.
     */
    private var commandBuilder: PrintSequence? = null

    /**
     * May be seeded by the second constructor. queryInformation edits this same object in place
     * when it exists, and internalOpen replaces it only after detection, initialization and
     * identification have succeeded.
     */
    var information: StarPrinterInformation? = null
        private set

    var printerDelegate: PrinterDelegate? = null
        set(value) {
            // Each assignment stores the delegate on the controller and wraps it in a callback;
            // assigning null clears the callback. Setting any delegate also creates the controller
            // and the mutex if needed.
            field = value

            val actualController = getOrCreateController()

            actualController.printerDelegate = value

            actualController.printerCallback = if (value == null) null else PrinterCallback(value)
        }

    var drawerDelegate: DrawerDelegate? = null
        set(value) {
            field = value

            val actualController = getOrCreateController()

            actualController.drawerDelegate = value

            actualController.drawerCallback = if (value == null) null else DrawerCallback(value)
        }

    var inputDeviceDelegate: InputDeviceDelegate? = null
        set(value) {
            field = value

            val actualController = getOrCreateController()

            actualController.inputDeviceDelegate = value

            // Capability comes from the model the controller currently holds. If SPEC_MAP has no
            // entry for it, or input devices are unsupported, the callback stays null even though
            // the delegate itself is stored.
            val capability = PrinterModel.SPEC_MAP[actualController.model]

            actualController.inputDeviceCallback = if (value != null && capability != null && capability.supportInputDevice) {
                InputDeviceCallback(value)
            } else {
                null
            }
        }

    var displayDelegate: DisplayDelegate? = null
        set(value) {
            field = value

            val actualController = getOrCreateController()

            actualController.displayDelegate = value

            // Same rule as input devices: the display callback is set only when the model's
            // SPEC_MAP entry reports display support.
            val capability = PrinterModel.SPEC_MAP[actualController.model]

            actualController.displayCallback = if (value != null && capability != null && capability.supportDisplay) {
                DisplayCallback(value)
            } else {
                null
            }
        }

    constructor(connectionSettings: StarConnectionSettings, context: Context) {
        this.connectionSettings = connectionSettings
        this.context = context

        // Each instance owns its own job and scope, so the work of one printer object is
        // independent of others.
        job = SupervisorJob()
        scope = CoroutineScope(Dispatchers.Default + job)
    }

    constructor(information: StarPrinterInformation, connectionSettings: StarConnectionSettings, context: Context) : this(connectionSettings, context) {
        // Pre-seeded information lets open skip model detection when model and emulation are
        // known, and lets auto-switch use its connection identifier.
        this.information = information
    }

    /**
     * Gets or creates {@link Mutex}.
     *
     * @return {@link Mutex}.
     */
    private fun getOrCreateMutex(): Mutex {
        return mutex ?: Mutex().also { mutex = it }
    }

    /**
     * Gets or creates Controller.
     *
     * @return Controller.
     */
    internal fun getOrCreateController(): CallbackManager {
        val actualMutex = getOrCreateMutex()

        // The controller is built with the same mutex that the Async methods lock.
        return this.controller ?: CallbackManager(actualMutex).also { this.controller = it }
    }

    /**
     * Query information via opened port. This method does not close the port.
     *
     * @param port Opened port.
     * @param timeout Query timeout. (mill second)
     * @param context Android context.
     * @throws StarIO10UnsupportedModelException When the model or emulation cannot be detected.
     * @return {@link StarPrinterInformation}.
     */
    internal fun queryInformation(port: Port, timeout: Int, context: Context): StarPrinterInformation {
        val start = System.currentTimeMillis()

        // When information already exists, the detected model and emulation are written into that
        // same object, not into a copy.
        var information = this.information ?: StarPrinterInformation()

        // Detection runs only when model or emulation is Unknown or the model is only estimated;
        // otherwise the stored information is returned and the port is not used.
        if (information.model == StarPrinterModel.Unknown ||
            information.emulation == StarPrinterEmulation.Unknown ||
            information.isModelEstimated) {
            // The detector is chosen by the port's runtime type, and any other Port subtype throws
            // IllegalArgumentException.
            val detector: ModelDetector = when(port) {
                is StreamPort -> {
                    StreamPortModelDetector(port)
                }
                is DirectPort -> {
                    DirectPortModelDetector(port)
                }
                is ContextPort -> {
                    ContextPortModelDetector(port, context)
                }
                is ContextDevicePort -> {
                    ContextDevicePortModelDetector(port, context)
                }
                else -> {
                    throw IllegalArgumentException()
                }
            }

            // Time already spent is taken out of the budget; for example, a timeout of 8000 with
            // 200 ms spent gives detect 7800.
            val _timeout = if (start < 0) 0 else System.currentTimeMillis() - start

            if (!detector.port().isOpened()) {
                throw IllegalStateException("Port is not opened.")
            }

            detector.detect(timeout - _timeout.toInt())

            // If either value is still Unknown after detection, the error is logged and thrown,
            // and information keeps its old values.
            if (detector.model == StarPrinterModel.Unknown ||
                detector.emulation == StarPrinterEmulation.Unknown) {
                val e = StarIO10UnsupportedModelException("Not supported model.")
                Logger.createLogRecord(this).log {
                    Logger.formatError(e)
                }

                throw e
            }

            information.model = detector.model
            information.emulation = detector.emulation
        }

        return information
    }

    /**
     * Closes the port.
     *
     * @return nothing.
     */
    fun closeAsync(): Deferred<Unit> {
        Logger.createLogRecord(this).log{ Logger.formatParameters() }

        return scope.async {
            // When the printer is not opened, close does nothing, so a second close simply
            // returns.
            getOrCreateMutex().withLock {
                // sequential execution

                if (this@StarPrinter.opened) {
                    this@StarPrinter.internalClose()
                }

                Unit
            }
        }
    }

    /**
     * Gets printer status.
     *
     * @throws StarIO10Exception When exception occurs, throw {@link StarIO10Exception}.
     * @return {@link StarPrinterStatus}.
     */
    fun getStatusAsync(): Deferred<StarPrinterStatus> {
        Logger.createLogRecord(this).log{ Logger.formatParameters() }

        return scope.async {
            getOrCreateMutex().withLock {
                // sequential execution

                if (this@StarPrinter.opened.not()) {
                    val e = StarIO10InvalidOperationException("Not opened.")
                    Logger.createLogRecord(this).log {
                        Logger.formatError(e)
                    }

                    throw e
                }

                // getStatusTimeout is read when the coroutine gets the lock, not when
                // getStatusAsync is called.
                this@StarPrinter.internalGetStatus(this@StarPrinter.getStatusTimeout)
            }
        }
    }

    /**
     * Opens a device and set callback methods.
     *
     * @throws StarIO10Exception When exception occurs, throw {@link StarIO10Exception}.
     * @return nothing.
     */
    fun openAsync(): Deferred<Unit> {
        Logger.createLogRecord(this).log{ Logger.formatParameters(this@StarPrinter.connectionSettings) }

        // open
        return scope.async {
            getOrCreateMutex().withLock {
                // sequential execution

                if (this@StarPrinter.opened) {
                    val e = StarIO10InvalidOperationException("Already Opened.")
                    Logger.createLogRecord(this).log {
                        Logger.formatError(e)
                    }

                    throw e
                }

                // openTimeout is the single budget shared by every step of internalOpen.
                this@StarPrinter.internalOpen(this@StarPrinter.openTimeout)
            }
        }
    }

    /**
     * Sends print data to the printer.
     *
     * @param command print data.
     * @throws StarIO10Exception When exception occurs, throw {@link StarIO10Exception}.
     * @return nothing.
     */
    fun printAsync(command: String): Deferred<Unit> {
        Logger.createLogRecord(this).log{ Logger.formatParameters(command) }

        return scope.async {
            getOrCreateMutex().withLock {
                // sequential execution

                if (this@StarPrinter.opened.not()) {
                    val e = StarIO10InvalidOperationException("Not opened.")
                    Logger.createLogRecord(this).log {
                        Logger.formatError(e)
                    }

                    throw e
                }

                // Since opened becomes true only after internalOpen assigns information, the
                // parser gets the detected emulation and model.
                val commandParser = StarXpandCommandParser(this@StarPrinter.information?.emulation ?: StarPrinterEmulation.Unknown, this@StarPrinter.information?.model ?: StarPrinterModel.Unknown)

                val data = commandParser.parse(command)

                // Parsed command text goes through the same internalPrint path as raw data, using
                // printTimeout.
                this@StarPrinter.internalPrint(data.toList(), this@StarPrinter.printTimeout)
            }
        }
    }

    /**
     * Sends print data to the printer.
     *
     * @param data print data.
     * @throws StarIO10Exception When exception occurs, throw {@link StarIO10Exception}.
     * @return nothing.
     */
    fun printRawDataAsync(data: List<Byte>): Deferred<Unit> {
        Logger.createLogRecord(this).log{ Logger.formatParameters(data) }

        return scope.async {
            getOrCreateMutex().withLock {
                // sequential execution

                if (this@StarPrinter.opened.not()) {
                    val e = StarIO10InvalidOperationException("Not opened.")
                    Logger.createLogRecord(this).log {
                        Logger.formatError(e)
                    }

                    throw e
                }

                this@StarPrinter.internalPrint(data, this@StarPrinter.printTimeout)
            }
        }
    }

    /**
     * Reads response data from the printer.
     *
     * @param length Response length.
     * @throws StarIO10Exception When exception occurs, throw {@link StarIO10Exception}.
     * @return Response data.
     */
    fun readAsync(length: Int): Deferred<List<Byte>> {
        Logger.createLogRecord(this).log{ Logger.formatParameters(length) }

        return scope.async {
            getOrCreateMutex().withLock {
                // sequential execution

                if (this@StarPrinter.opened.not()) {
                    val e = StarIO10InvalidOperationException("Not opened.")
                    Logger.createLogRecord(this).log {
                        Logger.formatError(e)
                    }

                    throw e
                }

                // A single read of the requested length; no timeout is passed.
                this@StarPrinter.internalReadOnce(length)
            }
        }
    }

    /**
     * Closes the port.
     *
     * @return nothing.
     */
    private fun internalClose() {
        // The controller is stopped before the port is closed, and the connection below the port
        // is then released back to PortManager.
        this.controller?.stop()
        this.port?.also {
            it.close()

            PortManager.close(it.underlyingPort())
        }

        this.opened = false
    }

    /**
     * Gets printer status.
     *
     * @param timeout Gets status timeout. (mill second)
     * @throws StarIO10Exception When exception occurs, throw {@link StarIO10Exception}.
     * @return {@link StarPrinterStatus}.
     */
    private fun internalGetStatus(timeout: Int): StarPrinterStatus {
        // Callers check opened first, so this throw is reached only if port is missing while
        // opened is true.
        val actualPort = this.port ?: throw IllegalStateException()

        return actualPort.getStatus(timeout)
    }

    /**
     * Reads response data once from the opened port.
     *
     * @param length Response length.
     * @return Response data.
     */
    private fun internalReadOnce(length: Int): List<Byte> {
        val actualPort = this.port ?: throw IllegalStateException()

        return actualPort.read(length)
    }

    /**
     * Opens a device and set callback methods.
     *
     * @param timeout Open timeout. (mill second)
     * @throws StarIO10Exception When exception occurs, throw {@link StarIO10Exception}.
     * @return nothing.
     */
    private fun internalOpen(timeout: Int) {
        // Each later step gets the timeout minus the time elapsed since this point.
        val start = System.currentTimeMillis()

        // A null result means auto-switch is off or no identifier was found; either way the
        // configured interface is opened directly below.
        val firstPort: Port? = if (this.connectionSettings.autoSwitchInterface) {
            val startAutoSwitch = if (start < 0) 0 else System.currentTimeMillis() - start
            val autoSwitchTimeout = timeout - startAutoSwitch.toInt()
            val ctx = this.context

            val currentInformation = this.information
            // Identifier priority: a fully set identifier from information, then a store lookup
            // based on that identifier, then a lookup with an identifier built from the settings.
            // A null result skips auto-switch.
            val actualIdentifier = if (currentInformation != null && currentInformation.connectionIdentifier.allIdentifierSet()) {
                currentInformation.connectionIdentifier
            } else {
                this.information?.let { ConnectionIdentifierStore.find(it.connectionIdentifier, ctx) }
                    ?: run {
                        val tempIdentifier = StarConnectionIdentifier()

                        // The identifier goes in the field of its interface type.
                        when (this.connectionSettings.interfaceType) {
                            InterfaceType.Bluetooth -> tempIdentifier.bluetoothAddress = this.connectionSettings.identifier
                            InterfaceType.Lan -> tempIdentifier.macAddress = this.connectionSettings.identifier
                            InterfaceType.Usb -> tempIdentifier.usbSerialNumber = this.connectionSettings.identifier
                        }

                        tempIdentifier.specifiedIdentifier = this.connectionSettings.identifier
                        // The format is unified before the store lookup.
                        tempIdentifier.unifyFormat()

                        ConnectionIdentifierStore.find(tempIdentifier, ctx)
                    }
            }

            if (actualIdentifier != null) {
                val interfaceType = this.connectionSettings.interfaceType
                val identifier = this.connectionSettings.identifier

                val stopwatch = Stopwatch()
                stopwatch.start()

                var retryCount = 0
                var openedPort: Port? = null

                // Tries the specified interface, then the other known interfaces, growing the per-attempt timeout each round.
                while (true) {
                    // The per-attempt limit grows each round: 2000 ms on round 0, 3000 ms on round
                    // 1, 4000 ms on round 2.
                    val attemptTimeout = retryCount * 1000 + 2000

                    try {
                        // The attempt is capped by the remaining budget; with autoSwitchTimeout
                        // 10000, 8500 ms elapsed and attempt 3000, 11500 is not below 10000, so it
                        // gets 1500.
                        val actualTimeout = if (stopwatch.elapsed() + attemptTimeout < autoSwitchTimeout) attemptTimeout else autoSwitchTimeout - stopwatch.elapsed().toInt()
                        // Failures are swallowed so that the next interface can be tried in the
                        // same round.
                        openedPort = PortManager.open(interfaceType, identifier, actualTimeout, ctx)
                    } catch (e: Exception) {
                    }

                    // The loop ends as soon as any port opens or the elapsed time passes the
                    // auto-switch budget; the same check follows each attempt.
                    if (openedPort != null || autoSwitchTimeout < stopwatch.elapsed()) {
                        break
                    }

                    try {
                        val usbSerialNumber = actualIdentifier.usbSerialNumber
                        // The USB attempt is skipped when USB is the configured interface, which
                        // was just tried, or no USB serial number is known; the Bluetooth and LAN
                        // attempts below follow the same rule.
                        if (interfaceType != InterfaceType.Usb && usbSerialNumber != null) {
                            val actualTimeout = if (stopwatch.elapsed() + attemptTimeout < autoSwitchTimeout) attemptTimeout else autoSwitchTimeout - stopwatch.elapsed().toInt()
                            openedPort = PortManager.open(InterfaceType.Usb, usbSerialNumber, actualTimeout, ctx)
                        }
                    } catch (e: Exception) {
                    }

                    if (openedPort != null || autoSwitchTimeout < stopwatch.elapsed()) {
                        break
                    }

                    try {
                        val bluetoothAddress = actualIdentifier.bluetoothAddress
                        if (interfaceType != InterfaceType.Bluetooth && bluetoothAddress != null) {
                            val actualTimeout = if (stopwatch.elapsed() + attemptTimeout < autoSwitchTimeout) attemptTimeout else autoSwitchTimeout - stopwatch.elapsed().toInt()
                            openedPort = PortManager.open(InterfaceType.Bluetooth, bluetoothAddress, actualTimeout, ctx)
                        }
                    } catch (e: Exception) {
                    }

                    if (openedPort != null || autoSwitchTimeout < stopwatch.elapsed()) {
                        break
                    }

                    try {
                        val macAddress = actualIdentifier.macAddress
                        if (interfaceType != InterfaceType.Lan && macAddress != null) {
                            val actualTimeout = if (stopwatch.elapsed() + attemptTimeout < autoSwitchTimeout) attemptTimeout else autoSwitchTimeout - stopwatch.elapsed().toInt()
                            openedPort = PortManager.open(InterfaceType.Lan, macAddress, actualTimeout, ctx)
                        }
                    } catch (e: Exception) {
                    }

                    if (openedPort != null || autoSwitchTimeout < stopwatch.elapsed()) {
                        break
                    }

                    retryCount++
                }

                // When auto-switch runs out of time, open fails here; it does not fall back to the
                // direct open below.
                if (openedPort == null) {
                    val e = StarIO10CommunicationException("Open failed.")
                    Logger.createLogRecord(this).log { Logger.formatError(e) }

                    throw e
                }

                openedPort
            } else {
                null
            }
        } else {
            null
        }

        val port = if (firstPort == null) {
            val startAutoSwitch = if (start < 0) 0 else System.currentTimeMillis() - start

            // The direct open gets what is left of the budget. Its exceptions propagate before the
            // try block, so nothing needs closing.
            PortManager.open(this.connectionSettings.interfaceType, this.connectionSettings.identifier, timeout - startAutoSwitch.toInt(), context)
        } else {
            firstPort
        }

        try {
            val startQuery = if (start < 0) 0 else System.currentTimeMillis() - start

            val tempInformation = queryInformation(
                port,
                timeout - startQuery.toInt(),
                this.context
            )

            Logger.createLogRecord(this).log{ Logger.formatParameters(tempInformation) }

            // The raw port is wrapped according to the detected emulation and model.
            val actualPort = PrinterPortFactory.create(port, tempInformation.emulation, tempInformation.model)

            // Assigned before initialize so that a failure in any later step clears it in the
            // catch block.
            this.port = actualPort

            val startInitialize = if (start < 0) 0 else System.currentTimeMillis() - start
            actualPort.initialize(timeout - startInitialize.toInt())

            // Identification runs only when the model supports auto-switch and the setting is on.
            // The saved identifier is what later opens find through ConnectionIdentifierStore.
            if (PrinterModel.SPEC_MAP[tempInformation.model]?.supportAutoSwitchInterface == true &&
                this.connectionSettings.autoSwitchInterface) {
                val startIdentify = if (start < 0) 0 else System.currentTimeMillis() - start
                val identifier = ConnectionIdentifierStore.identify(actualPort, timeout - startIdentify.toInt())
                identifier.specifiedIdentifier = this.connectionSettings.identifier

                ConnectionIdentifierStore.save(identifier, this.context)

                tempInformation.connectionIdentifier = identifier
            }

            this.information = tempInformation

            // The print sequence is picked by emulation. The four Star emulations share the default
            // sequence, and Unknown throws, which also closes the port below.
            this.commandBuilder = when ((actualPort as AbstractPrinterPort).emulation()) {
                StarPrinterEmulation.StarLine, StarPrinterEmulation.StarDot, StarPrinterEmulation.StarGraphic, StarPrinterEmulation.StarPRNT -> {
                    DefaultPrintSequence(actualPort)
                }
                StarPrinterEmulation.EscPos -> {
                    AlternativePrintSequence(actualPort)
                }
                StarPrinterEmulation.EscPosMobile -> {
                    SecondaryPrintSequence(actualPort)
                }
                else -> {
                    throw IllegalStateException("Undefined emulation.")
                }
            }

            // The controller receives the wrapped port, a PrinterListener bound to this printer,
            // and the detected model, which the delegate setters use for their capability checks.
            this.controller?.also {
                it.port = actualPort
                it.listener = PrinterListener(this@StarPrinter)

                it.applyModel(tempInformation.model)
            }

            this.controller?.start()

            // Set last, so a failure in any step above leaves the printer not opened.
            this.opened = true
        } catch (e: Exception) {
            // On any failure the raw port is closed and released, port is cleared, and the
            // original exception is rethrown.
            port.close()
            PortManager.close(port)

            this.port = null

            throw e
        }
    }

    /**
     * Sends print data to the printer.
     *
     * @param data print data.
     * @param timeout Print timeout. (mill second)
     * @throws StarIO10Exception When exception occurs, throw {@link StarIO10Exception}.
     * @return nothing.
     */
    private fun internalPrint(data: List<Byte>, timeout: Int) {
        val start = System.currentTimeMillis()

        val actualPort = this.port ?: throw IllegalStateException()
        val actualCommandBuilder = this.commandBuilder ?: throw IllegalStateException()

        val startStartPrint = if (start < 0) 0 else System.currentTimeMillis() - start

        // beginPrint, write and endPrint each get the timeout minus the time spent so far;
        // exceptions from beginPrint and endPrint propagate unchanged.
        actualCommandBuilder.beginPrint(timeout - startStartPrint.toInt())

        try {
            val startWritePrint = if (start < 0) 0 else System.currentTimeMillis() - start

            actualPort.write(data, timeout - startWritePrint.toInt())
        } catch (e: StarIO10Exception) {
            val endTime = if (start < 0) 0 else System.currentTimeMillis() - start

            // A write failure after the budget is spent becomes a PrintingTimeout: with timeout
            // 30000, a failure at 30500 ms is reported as a timeout, while one at 1200 ms is
            // rethrown as is.
            if (endTime.toInt() > timeout) {
                val e2 = StarIO10UnprintableException("Print timed out.", StarIO10ErrorCode.PrintingTimeout)
                Logger.createLogRecord(this).log{ Logger.formatError(e2) }

                throw e2
            }

            Logger.createLogRecord(this).log{ Logger.formatError(e) }

            throw e
        }

        val startEndPrint = if (start < 0) 0 else System.currentTimeMillis() - start

        actualCommandBuilder.endPrint(timeout - startEndPrint.toInt())
    }

    /**
     * Timeouts are in milliseconds (10 s open, 5 s status, 30 s print), and each is read when its
     * operation runs under the mutex.
     */
    var openTimeout = 10 * 1000

    var getStatusTimeout = 5 * 1000

    var printTimeout = 30 * 1000

    /**
     * Lists the three timeouts with the settings and information, each shown through its own
     * toString.
     */
    override fun toString(): String {
        return "openTimeout : $openTimeout, getStatusTimeout : $getStatusTimeout, printTimeout : $printTimeout, connectionSettings : {$connectionSettings}, information : {$information}"
    }
}
