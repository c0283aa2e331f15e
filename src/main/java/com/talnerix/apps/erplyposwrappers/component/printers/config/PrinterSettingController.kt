/*
 * Finds receipt printers from four vendors and publishes each vendor's results through its own
 * LiveData for a settings screen. Star, Epson and Citizen searches run on IO coroutines or SDK
 * callbacks and post from background threads, while the Rongta search reads paired Bluetooth
 * devices directly once permission checks pass. Connecting, disconnecting and test printing go to
 * PrintingService or to the vendor wrappers, and settings requests go to CafaHelper. Epson
 * discovery keeps its filter in mFilterOption and always stops any running scan before starting a
 * new one.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.config

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.norvazo.sdk.CitizenPrinterInfo
import com.norvazo.sdk.ESCPOSPrinter
import com.epson.epos2.Epos2Exception
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.discovery.DiscoveryListener
import com.epson.epos2.discovery.FilterOption
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.CitizenPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.component.printers.epson.EpsonPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarPrinters
import com.talnerix.apps.erplyposwrappers.model.remot.ResponsesCreateApplication
import com.talnerix.apps.erplyposwrappers.service.PrintingService
import com.talnerix.apps.erplyposwrappers.service.cafaservice.CafaHelper
import com.starmicronics.stario.PortInfo
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The controller for printer settings, used to discover printers
 * so the user can configure them.
 */

@Singleton
class PrinterSettingController @Inject constructor(
    val context: Context,
    private val printingService: PrintingService,
    private var cafaHelper: CafaHelper,
) {

    @Inject lateinit var epsonPrintNativeImpl: EpsonPrintNativeImpl
    @Inject lateinit var starPrintNativeImpl: StarPrintNativeImpl
    @Inject lateinit var citizenPrintNativeImpl: CitizenPrintNativeImpl

    /**
     * Used as the tag for this class's log lines. The Epson listener logs each device under its
     * own fixed tag.
     */
    val TAG = "PrinterSettController"
    /**
     * Request code passed with the Bluetooth permission request, so the Activity's permission
     * result callback can tell this request apart from others.
     */
    private val BLUETOOTH_PERMISSION_CODE = 100

    /**
     * One LiveData per vendor, each written with postValue, so the searches can publish from
     * background threads.
     */
    val printerListLiveDataStar = MutableLiveData<ArrayList<PortInfo>>()
    val printerListLiveDataEpson = MutableLiveData<ArrayList<String>>()
    val printerListLiveDataCitizen = MutableLiveData<ArrayList<CitizenPrinterInfo>>()
    val printerListLiveDataRongta = MutableLiveData<ArrayList<BluetoothDevice>>()

    // FOR EPSON
    private var mFilterOption: FilterOption? = null

    fun setProvider(name: String) {
        printingService.setProvider(name)
    }

    /**
     * Vendor names match case-sensitively, and any other name does nothing. The type string is
     * passed to the Star, Citizen and Epson searches, while the Rongta search takes no type.
     */
    fun findAvailablePrinters(vendor: String, type: String) {
        when (vendor) {
            "Star" -> starPrintDiscovery(type)
            "Citizen" -> citizenPrintDiscovery(type)
            "Epson" -> epsonPrintDiscovery(type)
            "Rongta" -> rongtaPrintDiscovery()
        }
    }

    fun disConnectPrinter(){
        printingService.disConnectPrinter()
    }

    fun testPrinterCommunication() {
        // Fire-and-forget: this returns at once, and the test page is processed on an IO thread
        // with no result reported back.
        CoroutineScope(Dispatchers.IO).launch {
            printingService.processTestPage()
        }
    }

    /**
     * test connection and setup for star.
     */
    fun setupStarPrinter(model: StarPrinters.PrinterModel, portName: String, portSetting: String) {
        // Disconnecting first ensures the connect below starts from a clean state, not on top of
        // an earlier connection. The enum constant's name is what gets passed as the model.
        printingService.disConnectPrinter()
        printingService.connectPrinter(model.name, portName, portSetting)
    }

    /**
     * to discover star printer
     */
    private fun starPrintDiscovery(type: String) {
        val printers = ArrayList<PortInfo>()
        // The list is posted once, after the search ends. If the search throws a
        // StarIOPortException, an empty list is still posted, so observers always get an answer.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val portInfo = StarIOPort.searchPrinter(type, context)
                if (portInfo != null) {
                    printers.addAll(portInfo)
                    portInfo.firstOrNull()?.usbSerialNumber
                }
            } catch (e: StarIOPortException) {
                Log.e(TAG, e.message.toString())
            }
            printerListLiveDataStar.postValue(printers)
        }
    }

    /**
     * test connection and setup for Epson.
     */
    fun setupEpsonPrinter(target : String): Boolean {
        // Returns whatever the Epson wrapper's connectPrinter reports for this target.
        return epsonPrintNativeImpl.connectPrinter(target)
    }
    //EPSON CONNECTION
    /**
     *to discover Epson printer
     */
    private fun epsonPrintDiscovery(type: String) {
        // Stops any earlier scan first, since a new Discovery.start runs only after the previous
        // discovery has stopped.
        stopDiscovery()
        mFilterOption = FilterOption()
        mFilterOption!!.setDeviceType(Discovery.TYPE_PRINTER)
        mFilterOption!!.setEpsonFilter(Discovery.FILTER_NAME)
        mFilterOption!!.setUsbDeviceName(Discovery.TRUE)
        val printers = ArrayList<String>()
        printers.clear()
        // The listener may be called once per device, and each call posts a copy of the list with
        // one more entry. Observers see the list grow step by step rather than getting one final
        // result.
        val mDiscoveryListener = DiscoveryListener { deviceInfo ->
            CoroutineScope(Dispatchers.IO).launch {
                // For a device with target T and name N this builds "Epson - T|N", so both values
                // can later be split at the bar.
                val data="Epson - ${deviceInfo.target}|${deviceInfo.deviceName}"
                // check for the type as per selected type
                if (type == "BT:"){
                    if (deviceInfo.target.contains("BT:")) {
                        synchronized(printers) {
                            printers.add(data)
                            // A copy is posted so that later additions do not change a list an
                            // observer already holds.
                            printerListLiveDataEpson.postValue(ArrayList(printers))
                        }
                    }
                }else if(type == "TCP:"){
                    if (deviceInfo.target.contains("TCP:")) {
                        synchronized(printers) {
                            printers.add(data)
                            printerListLiveDataEpson.postValue(ArrayList(printers))
                        }
                    }
                }else if(type == "USB:"){
                    if (deviceInfo.target.contains("USB:")) {
                        synchronized(printers) {
                            printers.add(data)
                            printerListLiveDataEpson.postValue(ArrayList(printers))
                        }
                    }
                }
                Log.d("Epson item :", data)
            }
        }
        try {
            // Discovery errors are only logged, and the Epson LiveData then stays unchanged.
            Discovery.start(context, mFilterOption, mDiscoveryListener)
        } catch (e:Exception) {
            Log.d(TAG, e.message.toString())
        }
    }

    /**
     * to stop epson printer discovery.
     */
    private fun stopDiscovery() {
        // Retries at once, with no delay, for as long as the SDK reports ERR_PROCESSING. It stops
        // on success or on any other error code.
        while (true) {
            try {
                Discovery.stop()
                break
            } catch (e: Epos2Exception) {
                if (e.errorStatus == Epos2Exception.ERR_PROCESSING) {
                    continue
                }
                break
            }
        }
        // Clearing the filter here means a new one is built on every discovery.
        mFilterOption = null
    }

    /**
     * To discover Citizen printer
     */
    private fun citizenPrintDiscovery(type: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val printers = ArrayList<CitizenPrinterInfo>()
            printers.clear()
            val errCode = IntArray(1) //error code from the search
            val ePOSPrinter = ESCPOSPrinter()
            // Makes sure the fresh SDK object holds no connection before it searches.
            ePOSPrinter.disconnect()
            // The wrapper maps the type string to the SDK's interface number.
            val model = citizenPrintNativeImpl.getSelectedInterface(type)
            // 3 is the USB interface
            if (model == 3) {
                Log.e(TAG, "USB interface is Automatic Detection only")
                // Returns without posting, so observers keep whatever list they had before.
                return@launch
            }
            ePOSPrinter.setContext(context) //set context for the search
            // The error code array is filled by the SDK but never read afterwards.
            val listArray = ePOSPrinter.searchCitizenPrinter(
                model, citizenPrintNativeImpl.getSearchTime(model), errCode
            ) //check for printers by interface
            // Nothing is posted when no printer is found, so an empty search leaves the earlier
            // list in place.
            if (listArray.isNotEmpty()) {
                for (item in listArray) {
                    // Devices whose name starts with "TM" are left out of the Citizen list.
                    if (!item.deviceName.startsWith("TM")) {
                        printers.add(item)
                    }
                }
                printerListLiveDataCitizen.postValue(printers)
            }
        }
    }

    /**
     * to lookup for the Rongta Printer
     */
    private fun rongtaPrintDiscovery() {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        // Below Android S only the older BLUETOOTH permission is checked, unless the codename is
        // "S". From S on, the request is made when BLUETOOTH_CONNECT, which reading the bonded
        // devices needs, is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && "S" != Build.VERSION.CODENAME) {
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.BLUETOOTH
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestBluetoothPermission()
                return
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestBluetoothPermission()
                return
            }
        }
        // This check runs only after the permission checks, so a device without Bluetooth can
        // still trigger a permission request first.
        if (bluetoothAdapter == null) {
            Log.d(TAG, "Bluetooth is Not available")
            return
        }
        val printers = ArrayList<BluetoothDevice>()
        printers.clear()
        // Only bonded, meaning already paired, devices are listed. Unpaired printers are not
        // searched for, and a disabled adapter posts nothing.
        if (bluetoothAdapter.isEnabled) {
            for (device in bluetoothAdapter.bondedDevices) {
                // A device with a null name is skipped, because the comparison with true fails.
                if (device.name?.startsWith("RP") == true) {
                    printers.add(device)
                }
            }
            Log.d(TAG, printers.toString())
            printerListLiveDataRongta.postValue(printers)
        } else {
            Log.d(TAG, "Turn on bluetooth first")
        }

    }

    /**
     * to handle bluetooth permission for connection
     */
    private fun requestBluetoothPermission() {
        // context must be an Activity here, since it is cast for both the rationale check and the
        // request. The rationale dialog shows only when the system says an explanation is due.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                context as Activity, Manifest.permission.BLUETOOTH_CONNECT
            )
        ) {
            AlertDialog.Builder(context)
                .setTitle("Permission needed")
                .setMessage("Permission is needed for connecting to the nearly device.")
                .setPositiveButton(
                    "Ok"
                ) { dialog, which ->
                    ActivityCompat.requestPermissions(
                        context as Activity, arrayOf(
                            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
                        ), BLUETOOTH_PERMISSION_CODE
                    )
                }
                .setNegativeButton(
                    "Cancel"
                ) { dialog, which -> dialog.dismiss() }
                .create().show()
        } else {
            // If no rationale is needed, the request is made directly, with no dialog.
            ActivityCompat.requestPermissions(
                context as Activity, arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
                ), BLUETOOTH_PERMISSION_CODE
            )
        }
    }


    /**
     * process the Printer Settings Request
     */
    fun processPrinterSettingsRequest(json: JSONObject): ResponsesCreateApplication {
        // Wraps the caller's JSON together with two fixed strings and returns CafaHelper's
        // response unchanged.
        return cafaHelper.generateApiRequest(
            "posCayanStar",
            "android-printer-setting",
            json
        )
    }

}
