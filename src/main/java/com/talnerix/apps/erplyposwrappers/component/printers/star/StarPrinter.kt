/*
 * Drives a Star printer on a fixed port: command bytes are built with the model's emulation and
 * handed to the injected StarCommunication, which reports back through onStatus because the
 * printer passes itself as the listener. Barcode-reader data and connection callbacks become
 * writes to the status and dataInput properties, whose observers forward each value to the
 * registered StarPrinterListener list. The list is a plain mutable list, so a listener added twice
 * is called twice and removeListener drops one copy.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.star

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.talnerix.apps.erplyposwrappers.component.printers.model.CommunicationResult
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.util.UiUtil
import com.starmicronics.starioextension.ConnectionCallback
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt
import com.starmicronics.starioextension.StarIoExtManager
import com.starmicronics.starioextension.StarIoExtManagerListener

import kotlin.properties.Delegates

class StarPrinter(private val context: Context, model: StarPrinters.PrinterModel, private val portName: String, private val portSetting: String) :
    StarCommunicationListener {

    /**
     * Null when the model has no entry; every use reads it with ?., so titles then print as "null"
     * and the command builder receives a null emulation.
     */
    private val mModelInfo: StarPrinters.ModelInfo? = StarPrinters.getModelInfo(model)

    private var mStarIoExtManager: StarIoExtManager? = null

    /**
     * Resolved once from the injected flavor at construction; every sendCommands call goes through
     * it.
     */
    private var starCommunication: StarCommunication = Injector.get().getFlavor().starCommunication()

    private val listeners = mutableListOf<StarPrinterListener>()

    private val mStarIoExtManagerListener = object : StarIoExtManagerListener() {
        override fun onAccessoryConnectSuccess() {
        }

        override fun onAccessoryConnectFailure() {
        }

        override fun onAccessoryDisconnect() {
        }

        override fun onBarcodeReaderImpossible() {
        }

        override fun onBarcodeReaderConnect() {
        }

        override fun onBarcodeReaderDisconnect() {
        }

        override fun onBarcodeDataReceive(data: ByteArray?) {
            super.onBarcodeDataReceive(data)
            // Decodes the bytes with the platform default charset, trims outer whitespace and
            // splits into lines, so "123\n456\n" yields "123" and "456".
            val listSpliter = String(data!!).trim().split(System.lineSeparator())
            Log.d("BarcodeReader", "RAW: $data")
            for (line in listSpliter) {
                Log.d("BarcodeReader", "CLEANED: $line")
                // Each assignment fires the dataInput observer, so listeners get one callback per
                // scanned line, even when a line repeats the previous value.
                dataInput = line
            }
        }

    }

    private val mConnectionCallback = object : ConnectionCallback() {

        override fun onConnected(result: Boolean, resultCode: Int) {
            // Codes -1, -2, -3 and -100 map to specific failure texts; any other code is reported
            // as success, and the result flag is not consulted.
            when (resultCode) {
                -1 -> {
                    status = "[${mModelInfo?.modelTitle}] Connection: FAILURE; Check the device. (Power and Bluetooth pairing)"
                }
                -2 -> {
                    status = "[${mModelInfo?.modelTitle}] Connection: FAILURE_IN_PROCESS"
                }
                -3 -> {
                    status = "[${mModelInfo?.modelTitle}] Connection: FAILURE_PAPER_PRESENT"
                }
                -100 -> {
                    status = "[${mModelInfo?.modelTitle}] Connection: FAILURE_IN_USE"
                }
                else -> {
                    status = "[${mModelInfo?.modelTitle}] Connection: SUCCESS"
                }
            }
        }

        override fun onDisconnected() {
            status = "[${mModelInfo?.modelTitle}] Disconnected!"
        }
    }

    /**
     * Every write, repeats included, is pushed to all registered listeners in the order they were
     * added.
     */
    private var status: String by Delegates.observable("") { _, _, newValue ->
        listeners.forEach {
            it.onBarcodeReaderStatusChange(newValue)
        }
    }

    private var dataInput: String by Delegates.observable("") { _, _, newValue ->
        listeners.forEach {
            it.onBarcodeDataReceive(newValue)
        }
    }

    init {
        Log.d(TAG, "Connected")
    }

    fun openCashDrawer() {
        val builder: ICommandBuilder = commandBuilder()
        builder.beginDocument()
        builder.appendPeripheral(ICommandBuilder.PeripheralChannel.No1) // Send the trigger pulse to open the cash drawer.
        builder.endDocument()

        // The drawer pulse goes out by the same path as a print job, so its outcome also arrives
        // in onStatus.
        sendCommands(builder.commands)
    }

    fun commandBuilder(): ICommandBuilder {
        return StarIoExt.createCommandBuilder(mModelInfo?.emulation)
    }

    fun sendCommands(commands: ByteArray) {
        // Passing this printer as the callback is how onStatus receives the result.
        starCommunication.sendCommands(commands, portName, portSetting, this)
    }

    fun connectBarcode() {
    }

    fun disconnectBarcode() {
    }

    fun addListener(listener: StarPrinterListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: StarPrinterListener) {
        listeners.remove(listener)
    }

    /**
     * Only SUCCESS shows a long toast; any other result is just logged with its code and extra
     * detail.
     */
    override fun onStatus(result: CommunicationResult, additionalInfo: String) {
        when (result) {
            CommunicationResult.SUCCESS -> UiUtil.showToast("success", context, "Success!", Toast.LENGTH_LONG)
            else -> Log.w(TAG, "Print failed: ${result.result}; $additionalInfo")
        }
    }

    companion object {
        private const val TAG = "StarPrinter"
    }
}
