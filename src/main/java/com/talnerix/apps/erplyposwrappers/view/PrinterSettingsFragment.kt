/*
 * Android settings screen for choosing and configuring a receipt printer among Star, Epson,
 * Citizen, Rongta and, for one payment integration, a terminal entry. Picking a brand in the
 * vendor spinner restores the saved connection type, and that spinner starts discovery through
 * PrinterSettingController with a "BT:", "TCP:" or "USB:" prefix. Results come back through one
 * LiveData per brand and are appended to one shared adapter, while the raw Star, Citizen and
 * Rongta objects are kept in parallel lists indexed by spinner position. Choosing a found printer
 * writes brand, vendor, port and model data into the injected PrinterSetting and sets the printing
 * provider from a string resource looked up by name. Bluetooth discovery may first go through
 * permission and Bluetooth-enable requests, whose result callbacks resume the search, and the save
 * button sends the settings JSON to the configuration endpoint through CommonPresenter.
 */
package com.talnerix.apps.erplyposwrappers.view

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norvazo.sdk.CitizenPrinterInfo
import com.epson.epos2.Epos2Exception
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.CitizenPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSettingController
import com.talnerix.apps.erplyposwrappers.component.printers.epson.EpsonPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.RongtaPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarPrinters
import com.talnerix.apps.erplyposwrappers.databinding.FragmentPrinterSettingsBinding
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.EventChangePrinter
import com.talnerix.apps.erplyposwrappers.util.UiUtil
import com.talnerix.apps.erplyposwrappers.util.setSpinnerPosition
import com.talnerix.apps.erplyposwrappers.view.common.CommonContracts
import com.talnerix.apps.erplyposwrappers.view.common.CommonPresenter
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.starmicronics.stario.PortInfo
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

class PrinterSettingsFragment : Fragment(), CommonContracts.View {

    companion object {
        const val TAG = "PrinterSettingsFragment"
    }

    /**
     * Created on first use, which is the save button; it gets this fragment as its view, so the
     * server reply comes back through responseResult.
     */
    private val presenter: CommonPresenter by lazy { CommonPresenter(this) }

    @Inject
    lateinit var generalSettings: GeneralSettings

    @Inject
    lateinit var printerSetting: PrinterSetting

    @Inject
    lateinit var printerSettingController: PrinterSettingController

    @Inject
    lateinit var citizenPrintNativeImpl: CitizenPrintNativeImpl

    @Inject
    lateinit var rongtaPrintNativeImpl: RongtaPrintNativeImpl

    @Inject
    lateinit var epsonPrintNativeImpl: EpsonPrintNativeImpl

    private lateinit var binding: FragmentPrinterSettingsBinding
    /**
     * Each observer appends adapter labels and raw objects in the same order, so the
     * available-printers listener can index these lists with the spinner position.
     */
    private var portListStar = arrayListOf<PortInfo>()
    private var portListCitizen = arrayListOf<CitizenPrinterInfo>()
    private var portListRongta = arrayListOf<BluetoothDevice>()
    /**
     * Shared by every brand; it is cleared only by the connection-type and refresh search paths,
     * so observer results add onto whatever it already holds.
     */
    private lateinit var availablePrintersAdapter: ArrayAdapter<String>
    /**
     * Request code for the storage and location permission request, matched again in
     * onRequestPermissionsResult.
     */
    private val REQUEST_PERMISSION = 100


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, which reads printerSetting and the controllers right
        // away.
        Injector.get().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPrinterSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Permissions and location settings are asked for first; spinner selection callbacks
        // arrive after layout, by which point every listener and availablePrintersAdapter set up
        // below already exist.
        requestRuntimePermission()
        enableLocationSetting()
        initVendorTypeSpinner()
        initConnectionTypeSpinner()
        initAvailablePrintersSpinner()
        initPrinterModelsSpinner()
        initCharsPerLineTextField()
        initGreyDepthTextField()
        initPrintTestPageButton()
        initSavePrinterSettingButton()
        initSearchPrinterButton()
    }

    private fun initVendorTypeSpinner() {
        // The test asks whether the payment integration name is contained, ignoring case, in the
        // literal "payment-posxml"; only then does the vendor list gain the terminal entry,
        // appended after the resource entries.
        if ("payment-posxml".contains(getString(R.string.payment_integration_name), true)) {
            val list = resources.getStringArray(R.array.vendor_type_entries).toMutableList()
            list.add(getString(R.string.val_connection_type_terminal))
            val spinnerArrayAdapter =
                ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, list)
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Replaces the vendor spinner's adapter, so the terminal entry sits at the last
            // position.
            view!!.findViewById<Spinner>(R.id.spnrVendorType)!!.adapter = spinnerArrayAdapter
        }

        // Positions 1 to 4 follow the order of vendor_type_entries, with position 0 as the
        // no-brand entry; a saved brand outside these four, such as "Terminal", matches no branch
        // and leaves the spinner's selection as it is.
        if (printerSetting.printerBrand.isNotEmpty()) {
            when(printerSetting.printerBrand) {
                "Star" -> {
                    binding.spnrVendorType.setSelection(1)
                }
                "Epson" -> {
                    binding.spnrVendorType.setSelection(2)
                }
                "Citizen" -> {
                    binding.spnrVendorType.setSelection(3)
                }
                "Rongta" -> {
                    binding.spnrVendorType.setSelection(4)
                }
            }
        } else {
            binding.spnrVendorType.setSelection(0)
        }

        binding.spnrVendorType.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The vendor name goes to adjustLayoutContentVisibility, which reacts only to
                    // connection-type and terminal strings, so ordinary brand names change nothing
                    // there.
                    val selectedItem = binding.spnrVendorType.adapter.getItem(position) as String
                    adjustLayoutContentVisibility(selectedItem)
                    // Position 0 hides settings, connection type and buttons, so nothing can be
                    // tested or saved without a brand.
                    if (position == 0) {
                        binding.settingSection.visibility = View.GONE
                        binding.connectionTypeLayout.visibility = View.GONE
                        binding.btnBody.visibility = View.GONE
                    } else {
                        binding.connectionTypeLayout.visibility = View.VISIBLE
                        binding.btnBody.visibility = View.VISIBLE
                        // Terminal path: posts EventChangePrinter(true), points the provider at
                        // the terminal integration, loads the default chars per line from a
                        // resource when it exists, and hides the connection choice because no
                        // discovery is done.
                        if (selectedItem == "Terminal") {
                            EventBus.getDefault().post(EventChangePrinter(true))
                            updatePrintingProvider("printing_terminal_integration_name")
                            getStringResByIdName("val_terminal_print_chars_per_line_default")?.let {
                                binding.edtCharsPerLine.setText(it)
                                binding.progressBar.visibility = View.GONE
                            }
                            printerSetting.printerVendor = "star"
                            binding.connectionTypeLayout.visibility = View.GONE
                        }
                        // Selecting the saved connection type fires the connection spinner's
                        // listener, which disconnects and starts a new search for the brand just
                        // chosen.
                        if (printerSetting.connectionType.isNotEmpty()) {
                            binding.spinnerConnectionType.setSpinnerPosition(
                                printerSetting.connectionType
                            )
                        }
                    }

                    // Stored after the branches, so the brand is written for every position,
                    // including 0, whose entry text then becomes the brand.
                    printerSetting.printerBrand = selectedItem
                    if (printerSetting.printerBrand != selectedItem) {
                        printerSetting.printerBrand = selectedItem
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }
    }

    private fun initConnectionTypeSpinner() {
        binding.spinnerConnectionType.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedItem =
                        binding.spinnerConnectionType.adapter.getItem(position) as String
                    // Hides settings and buttons while a search runs; an observer that reports
                    // printers shows them again through toggleSettings(true).
                    adjustLayoutContentVisibility(selectedItem)

                    when (selectedItem) {
                        // Bluetooth, Ethernet and USB follow the same steps: post
                        // EventChangePrinter(false), disconnect the current printer, start
                        // discovery for the saved brand with a port prefix, then clear the adapter
                        // and the Star and Citizen lists and show the progress bar until the
                        // observers report. Bluetooth goes through searchForBluetoothPrinters so
                        // permissions and the adapter state are checked before the "BT:" search.
                        getString(R.string.val_connection_type_bluetooth) -> {
                            EventBus.getDefault().post(EventChangePrinter(false))
                            printerSettingController.disConnectPrinter()
                            searchForBluetoothPrinters()
                            availablePrintersAdapter.clear()
                            portListStar.clear()
                            portListCitizen.clear()
                            binding.progressBar.visibility = View.VISIBLE
                        }

                        getString(R.string.val_connection_type_ethernet) -> {
                            EventBus.getDefault().post(EventChangePrinter(false))
                            printerSettingController.disConnectPrinter()
                            printerSettingController.findAvailablePrinters(
                                printerSetting.printerBrand,
                                "TCP:"
                            )
                            availablePrintersAdapter.clear()
                            portListStar.clear()
                            portListCitizen.clear()
                            binding.progressBar.visibility = View.VISIBLE
                        }

                        getString(R.string.val_connection_type_usb) -> {
                            EventBus.getDefault().post(EventChangePrinter(false))
                            printerSettingController.disConnectPrinter()
                            printerSettingController.findAvailablePrinters(
                                printerSetting.printerBrand,
                                "USB:"
                            )
                            availablePrintersAdapter.clear()
                            portListStar.clear()
                            portListCitizen.clear()
                            binding.progressBar.visibility = View.VISIBLE
                        }

                        else -> {
                            binding.progressBar.visibility = View.GONE
                            // Returning here leaves connectionType untouched, so a placeholder or
                            // unknown entry is never stored.
                            return
                        }
                    }
                    // Written only on change; reselecting the saved entry searches again but does
                    // not rewrite the setting.
                    if (printerSetting.connectionType != selectedItem){
                        printerSetting.connectionType = selectedItem
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }

    }

    private fun initAvailablePrintersSpinner() {
        // Created empty; entries come only from the four brand observers below.
        availablePrintersAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item)
        availablePrintersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        availablePrintersAdapter.notifyDataSetChanged()
        binding.spinnerAvailablePrinters.adapter = availablePrintersAdapter

        // Star Printers
        printerSettingController.printerListLiveDataStar.observe(viewLifecycleOwner) {
            // setNotifyOnChange(true) makes each addAll refresh the spinner without a manual
            // notifyDataSetChanged call.
            availablePrintersAdapter.setNotifyOnChange(true)
            // Labels are built as "Star - <portName>" and portListStar is rebuilt in the same
            // order so positions line up; the selection is restored from the saved port name.
            portListStar.clear()
            if (it.isNotEmpty()) {
                availablePrintersAdapter.addAll(it.map { "Star - ${it.portName}" })
                portListStar.addAll(it)
                binding.spinnerAvailablePrinters.setSpinnerPosition(printerSetting.portName)
                binding.progressBar.visibility = View.GONE
                toggleSettings(true)
            } else {
                // An empty result hides settings and buttons and shows the no-printers text; the
                // same holds for every brand below.
                toggleSettings(false)
            }
        }
        // Epson Printers
        printerSettingController.printerListLiveDataEpson.observe(viewLifecycleOwner) {
            availablePrintersAdapter.setNotifyOnChange(true)
            if (it.isNotEmpty()) {
                Log.d("Epson", it.toString())
                // Epson strings are added as delivered, with no prefix added here and no parallel
                // list; the selection listener recognises them only if they begin with "Epson".
                availablePrintersAdapter.addAll(it)
                binding.spinnerAvailablePrinters.adapter = availablePrintersAdapter
                // Unlike Star, the first entry is selected rather than the saved one; Citizen and
                // Rongta below do the same.
                binding.spinnerAvailablePrinters.setSpinnerPosition(0)
                binding.progressBar.visibility = View.GONE
                toggleSettings(true)
            } else {
                toggleSettings(false)
            }
        }
        // Citizen Printers
        printerSettingController.printerListLiveDataCitizen.observe(viewLifecycleOwner) {
            availablePrintersAdapter.setNotifyOnChange(true)
            portListCitizen.clear()
            if (it.isNotEmpty()) {
                // Labels are "Citizen - <deviceName>", built in the same order as portListCitizen.
                availablePrintersAdapter.addAll(it.map { "Citizen - ${it.deviceName}" })
                portListCitizen.addAll(it)
                binding.spinnerAvailablePrinters.adapter = availablePrintersAdapter
                binding.spinnerAvailablePrinters.setSpinnerPosition(0)
                binding.progressBar.visibility = View.GONE
                toggleSettings(true)
            } else {
                toggleSettings(false)
            }
        }
        // Rongta Printers
        printerSettingController.printerListLiveDataRongta.observe(viewLifecycleOwner) {
            availablePrintersAdapter.setNotifyOnChange(true)
            portListRongta.clear()
            if (it.isNotEmpty()) {
                Log.d("Rongta", it.toString())
                // Labels use the Bluetooth device name, as "Rongta - <name>", in the same order as
                // portListRongta.
                availablePrintersAdapter.addAll(it.map { "Rongta - ${it.name}" })
                portListRongta.addAll(it)
                binding.spinnerAvailablePrinters.adapter = availablePrintersAdapter
                binding.spinnerAvailablePrinters.setSpinnerPosition(0)
                binding.progressBar.visibility = View.GONE
                toggleSettings(true)
            } else {
                toggleSettings(false)
            }
        }



        binding.spinnerAvailablePrinters.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The brand is chosen by the label's prefix; any label that starts with
                    // neither Epson, Star nor Citizen falls through to the Rongta branch.
                    val printerKey = binding.spinnerAvailablePrinters.selectedItem.toString()
                    if (printerKey.startsWith("Epson")){
                        printerSetting.printerBrand = "Epson"
                        printerSetting.printerVendor = "epson"
                        // The first element of getTarget's result for this label is kept as
                        // targetEpson; the Epson object is then finalized and initialized again
                        // before the whole result is passed to updateEpsonLocalConfiguration.
                        printerSetting.targetEpson = epsonPrintNativeImpl.getTarget(printerKey)[0] as String
                        epsonPrintNativeImpl.finalizeObject()
                        epsonPrintNativeImpl.initializeObject()
                        epsonPrintNativeImpl.updateEpsonLocalConfiguration(epsonPrintNativeImpl.getTarget(printerKey))
                        updatePrintingProvider("printing_integration_epson")
                    } else if (printerKey.startsWith("Star")) {
                        printerSetting.printerBrand = "Star"
                        printerSetting.printerVendor = "star"
                        // The model picker stays hidden unless the port name alone does not
                        // identify a model.
                        binding.cmpPrinterModels.visibility = View.GONE
                        val selectedPrinterPortInfo = portListStar[position]
                        val printerModelTitle = selectedPrinterPortInfo.portName
                        val selectedModel = StarPrinters.getPrinterModel(printerModelTitle)
                        // With PrinterModel.NONE the port and MAC address are stored and the model
                        // picker is shown, so the user chooses the model and that spinner's
                        // listener applies its defaults.
                        if (selectedModel == StarPrinters.PrinterModel.NONE) {
                            binding.cmpPrinterModels.visibility = View.VISIBLE
                            updateLocalConfiguration(selectedPrinterPortInfo)
                        }
                        // Model defaults and port are written only when the port changes, so
                        // reselecting the saved printer keeps edited values such as chars per
                        // line.
                        if (printerSetting.portName != selectedPrinterPortInfo.portName) {
                            updateLocalConfiguration(selectedModel, selectedPrinterPortInfo)
                        }
                        // setupStarPrinter reads modelName, portName and portSettings back from
                        // printerSetting, so it has to follow the updates above.
                        setupStarPrinter()
                        updatePrintingProvider("printing_integration_star")
                    } else if (printerKey.startsWith("Citizen")) {
                        printerSetting.printerBrand = "Citizen"
                        printerSetting.printerVendor = "epson"
                        // Citizen entries are appended in the same order as portListCitizen, so the
                        // spinner position indexes the port list, as for Star and Rongta.
                        val portInfoCitizen = portListCitizen[position]
                        citizenPrintNativeImpl.updateCitizenLocalConfiguration(portInfoCitizen)
                        updatePrintingProvider("printing_integration_citizen")
                    }else{
                        //Rongta
                        val portInfoRongta = portListRongta[position]
                        printerSetting.printerBrand = "Rongta"
                        printerSetting.printerVendor = "rongta"

                        rongtaPrintNativeImpl.updateRongtaLocalConfiguration(portInfoRongta)
                        updatePrintingProvider("printing_integration_rongta")
                    }

                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }
    }

    private fun initPrinterModelsSpinner() {
        // Titles are sorted so the spinner is alphabetical; the selection is restored from the
        // saved modelName, and the listener maps a title back to a model with
        // printerModelFromTitle.
        val printersTitleList = StarPrinters.modelsTitleList().apply { sort() }
        val spinnerArrayAdapter =
            ArrayAdapter(
                requireContext(),
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                printersTitleList
            )
        binding.spinnerPrinterModels.adapter = spinnerArrayAdapter
        binding.spinnerPrinterModels.setSpinnerPosition(printerSetting.modelName)

        binding.spinnerPrinterModels.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedModel = binding.spinnerPrinterModels.selectedItem.toString()
                    // Defaults are applied only for a different model, so a selection callback for
                    // the saved model keeps user-edited values; setupStarPrinter runs either way.
                    if (selectedModel != printerSetting.modelName) {
                        updateLocalConfiguration(StarPrinters.printerModelFromTitle(selectedModel))
                    }
                    setupStarPrinter()
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }
    }

    private fun initCharsPerLineTextField() {
        // Shows the stored value; edits are read back only by updateSPFromTextFields, which runs
        // on save or test for Star.
        binding.edtCharsPerLine.setText(printerSetting.charactersPerLine.toString())

        binding.edtCharsPerLine.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing clears any range error that updateSPFromTextFields set.
                binding.tiCharsPerLine.error = null
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun initGreyDepthTextField() {
        // Same pattern as chars per line: stored value shown, error cleared on typing, value read
        // back only through updateSPFromTextFields.
        binding.edtPrintGreyDepth.setText(printerSetting.greyDepth.toString())
        binding.edtPrintGreyDepth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.tiPrintGreyDepth.error = null
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun initPrintTestPageButton() {
        binding.btnPrintTestPage.setOnClickListener {
            // For Star the text fields are copied into printerSetting first so the test uses the
            // values on screen; other brands test with what is already stored.
            if (printerSetting.printerBrand == "Star"){
                updateSPFromTextFields()
            }
            printerSettingController.testPrinterCommunication()
        }
    }

    private fun initSavePrinterSettingButton() {
        binding.btnSavePrinterSettings.setOnClickListener {
            // The provider for the current brand is set again before saving; a brand outside these
            // five keeps whichever provider was set last.
            when (printerSetting.printerBrand)  {
                "Citizen" -> {
                    updatePrintingProvider("printing_integration_citizen")
                }
                "Rongta" -> {
                    updatePrintingProvider("printing_integration_rongta")
                }
                "Terminal" -> {
                    updatePrintingProvider("printing_terminal_integration_name")
                }
                "Star" -> {
                    updatePrintingProvider("printing_integration_star")
                    // Star also copies chars per line and grey depth from the text fields before
                    // the JSON is built below.
                    updateSPFromTextFields()
                }
                "Epson" -> {
                    updatePrintingProvider("printing_integration_epson")
                }
            }
            Log.d(TAG, generalSettings.newBaseUrl)
            // The path is appended directly, so newBaseUrl needs a trailing slash: a base of "X/"
            // gives "X/v3/configuration".
            val newBaseUrl = generalSettings.newBaseUrl + "v3/configuration"
            // printerSetting's JSON goes through processPrinterSettingsRequest and is sent with
            // client code and session key; the reply reaches only responseResult, which logs it.
            presenter.callPutApplication(
                newBaseUrl,
                generalSettings.clientCode,
                generalSettings.sessionKey,
                printerSettingController.processPrinterSettingsRequest(printerSetting.getJson())
            )
            // The success toast is shown as soon as the request is issued, not when the reply
            // arrives.
            UiUtil.showToast(
                "success",
                requireContext(),
                "Save Printer Setting",
                1
            )
        }
    }

    private fun initSearchPrinterButton() {
        binding.btnRefresh.setOnClickListener {
            // Repeats the connection spinner's search for the saved connection type; with an empty
            // or unknown type it only hides the progress bar.
            when (printerSetting.connectionType) {
                getString(R.string.val_connection_type_bluetooth) -> {
                    EventBus.getDefault().post(EventChangePrinter(false))
                    printerSettingController.disConnectPrinter()
                    searchForBluetoothPrinters()
                    availablePrintersAdapter.clear()
                    portListStar.clear()
                    portListCitizen.clear()
                    binding.progressBar.visibility = View.VISIBLE
                }

                getString(R.string.val_connection_type_ethernet) -> {
                    EventBus.getDefault().post(EventChangePrinter(false))
                    printerSettingController.disConnectPrinter()
                    printerSettingController.findAvailablePrinters(
                        printerSetting.printerBrand,
                        "TCP:"
                    )
                    availablePrintersAdapter.clear()
                    portListStar.clear()
                    portListCitizen.clear()
                    binding.progressBar.visibility = View.VISIBLE
                }

                getString(R.string.val_connection_type_usb) -> {
                    EventBus.getDefault().post(EventChangePrinter(false))
                    printerSettingController.disConnectPrinter()
                    printerSettingController.findAvailablePrinters(
                        printerSetting.printerBrand,
                        "USB:"
                    )
                    availablePrintersAdapter.clear()
                    portListStar.clear()
                    portListCitizen.clear()
                    binding.progressBar.visibility = View.VISIBLE
                }

                else -> {
                    binding.progressBar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Copies both text fields into printerSetting. For chars per line a changed value from 0 to 80
     * is stored, and any other value sets an error and keeps the old one: "42" over a stored 48
     * stores 42, "90" shows the error and keeps 48.
     */
    private fun updateSPFromTextFields() {
        val tempCharsPerLine = binding.edtCharsPerLine.text?.toString() ?: ""
        if (tempCharsPerLine.isNotEmpty()) {
            if (printerSetting.charactersPerLine.toString() != tempCharsPerLine) {
                // toInt throws NumberFormatException for text that is not a whole number, so the
                // field has to hold digits only.
                if (tempCharsPerLine.toInt()  >= 0 && tempCharsPerLine.toInt() < 81) {
                    printerSetting.charactersPerLine = tempCharsPerLine.toInt()
                } else {
                    binding.tiCharsPerLine.error =
                        "Characters Per Line number should be in the range of 0 - 80"
                }
            }
        }
        // Runs after the range check, so "0" is first stored and then replaced with the model's
        // default; valueOf needs printerSetting.model to be the name of a PrinterModel constant.
        if (tempCharsPerLine == "0" || tempCharsPerLine.isEmpty()) {
            printerSetting.charactersPerLine =
                StarPrinters.defaultCharsPerLine(StarPrinters.PrinterModel.valueOf(printerSetting.model))
            binding.edtCharsPerLine.setText(
                StarPrinters.defaultCharsPerLine(
                    StarPrinters.PrinterModel.valueOf(printerSetting.model)
                ).toString()
            )
        }
        val tempPrintGreyDepth = binding.edtPrintGreyDepth.text?.toString() ?: ""
        if (tempPrintGreyDepth.isNotEmpty()) {
            if (printerSetting.greyDepth.toString() != tempPrintGreyDepth) {
                // Grey depth accepts 0 to 100 and, unlike chars per line, keeps 0 as entered.
                if (tempPrintGreyDepth.toInt()  >= 0 && tempPrintGreyDepth.toInt() < 101) {
                    printerSetting.greyDepth = tempPrintGreyDepth.toInt()
                } else {
                    binding.tiPrintGreyDepth.error =
                        "Grey depth number should be in the range of 0 - 100"
                }
            }
        }
        // Only empty text falls back to 100, written both to the setting and to the field.
        if (tempPrintGreyDepth.isEmpty()) {
            printerSetting.greyDepth = 100
            binding.edtPrintGreyDepth.setText("100")
        }
    }

    private fun searchForBluetoothPrinters() {
        // From Android 12 (S) on, BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted; if not,
        // the request is launched and this call stops, and requestPermissionsLauncher resumes the
        // search.
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT && !ensureBluetoothPermissions()) {
            return
        }
        // If Bluetooth is off, an enable request is launched and registerForResultLauncher resumes
        // the search on RESULT_OK.
        if (!ensureBTActive()) {
            return
        }
        // The pairing note is shown only on this direct path, not when a launcher callback resumes
        // the search.
        binding.tvPairBluNote.visibility = View.VISIBLE
        printerSettingController.findAvailablePrinters(
            printerSetting.printerBrand,
            "BT:"
        )
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created, as
     * registerForActivityResult requires. The search resumes only when every requested permission
     * was granted, and it still checks that Bluetooth is on.
     */
    private val requestPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val allAreGranted = result.all { it.value }
            if (allAreGranted) {
                if (ensureBTActive()) {
                    printerSettingController.findAvailablePrinters(
                        printerSetting.printerBrand,
                        "BT:"
                    )
                }
            }
        }

    /**
     * Returns true only when both permissions are already granted; otherwise it starts the
     * asynchronous request and returns false, so callers must stop and wait for the launcher
     * callback.
     */
    private fun ensureBluetoothPermissions(): Boolean {
        if (requireContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
            requireContext().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            requestPermissionsLauncher.launch(
                arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
                )
            )
        }
        return false
    }

    /**
     * Returns true only when a BluetoothManager exists and its adapter is enabled; a disabled
     * adapter triggers the enable request, and a missing manager is only logged.
     */
    private fun ensureBTActive(): Boolean {
        val btManager = requireContext().getSystemService(Context.BLUETOOTH_SERVICE)
        if (btManager is BluetoothManager) {
            if (!btManager.adapter.isEnabled) {
                requestBluetoothActivation()
                return false
            }
            return true
        }
        Log.d(TAG, "Device doesn't support Bluetooth")
        return false
    }

    private fun requestBluetoothActivation() {
        // ACTION_REQUEST_ENABLE shows the system prompt to turn Bluetooth on; its outcome arrives
        // in registerForResultLauncher.
        val activeBTIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        registerForResultLauncher.launch(activeBTIntent)
    }

    /**
     * Registered at construction like requestPermissionsLauncher; any result other than RESULT_OK
     * is ignored.
     */
    private val registerForResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Bluetooth was enabled now we can search for printers
                printerSettingController.findAvailablePrinters(
                    printerSetting.printerBrand,
                    "BT:"
                )
            }
        }

    private fun updateLocalConfiguration(
        printerModel: StarPrinters.PrinterModel,
        selectedPrinterPortInfo: PortInfo
    ) {
        // Applies the model defaults first and the port second, both into printerSetting.
        updateLocalConfiguration(printerModel)
        updateLocalConfiguration(selectedPrinterPortInfo)
    }

    /**
     * Overwrites every model-derived field with the model's defaults and mirrors chars per line
     * into the text field, so a later updateSPFromTextFields does not write the old on-screen
     * value back.
     */
    private fun updateLocalConfiguration(printerModel: StarPrinters.PrinterModel) {
        printerSetting.apply {
            model = printerModel.name
            modelName = StarPrinters.modelTitle(printerModel)
            printableAreaType = StarPrinters.defaultPrintableArea(printerModel).name
            emulation = StarPrinters.emulation(printerModel).name
            portSettings = StarPrinters.defaultPortSettings(printerModel)
            paperSize = StarPrinters.defaultPaperSize(printerModel).name
            charactersPerLine = StarPrinters.defaultCharsPerLine(printerModel)
        }
        binding.edtCharsPerLine.setText(StarPrinters.defaultCharsPerLine(printerModel).toString())
    }

    /**
     * Only port name and MAC address are written; the model fields stay as they are.
     */
    private fun updateLocalConfiguration(portInfo: PortInfo) {
        printerSetting.apply {
            portName = portInfo.portName
            macAddress = portInfo.macAddress
        }
    }

    private fun setupStarPrinter() {
        // The stored title is turned back into a model, so modelName must hold a title produced by
        // modelTitle or shown in the models spinner.
        printerSettingController.setupStarPrinter(
            StarPrinters.printerModelFromTitle(printerSetting.modelName),
            printerSetting.portName,
            printerSetting.portSettings
        )
    }

    /**
     * true shows settings and buttons and hides the no-printers text; false does the reverse.
     */
    private fun toggleSettings(status: Boolean) {
        binding.txtConnectionTypeNoPrinters.visibility = if (status) View.GONE else View.VISIBLE
        binding.settingSection.visibility = if (status) View.VISIBLE else View.GONE
        binding.btnBody.visibility = if (status) View.VISIBLE else View.GONE
    }

    /**
     * Called by CommonPresenter with the save reply, which is only logged.
     */
    override fun responseResult(result: String) {
        Log.d(TAG, result)
    }

    private fun adjustLayoutContentVisibility(connType: String) {
        // Bluetooth, Ethernet and USB hide settings and buttons while discovery runs; the terminal
        // entry hides settings and connection type but keeps the buttons so the terminal provider
        // can be saved. Other strings, such as brand names, match no branch and change nothing.
        when (connType) {
            getString(R.string.val_connection_type_bluetooth),
            getString(R.string.val_connection_type_ethernet),
            getString(R.string.val_connection_type_usb),
            -> {
                binding.txtConnectionTypeNoPrinters.visibility = View.GONE
                binding.connectionTypeLayout.visibility = View.VISIBLE
                binding.settingSection.visibility = View.GONE
                binding.btnBody.visibility = View.GONE
            }

            getString(R.string.val_connection_type_terminal) -> {
                binding.txtConnectionTypeNoPrinters.visibility = View.GONE
                binding.settingSection.visibility = View.GONE
                binding.connectionTypeLayout.visibility = View.GONE
                binding.btnBody.visibility = View.VISIBLE
            }
        }
    }

    private fun updatePrintingProvider(resIdName: String) {
        // Looks up the provider value by resource name; when no such resource exists nothing
        // changes, otherwise the controller and printerSetting get the same value.
        val resIdString: String? = getStringResByIdName(resIdName)
        if (resIdString == null){
            return
        } else {
            printerSettingController.setProvider(resIdString)
            printerSetting.printingProvider = resIdString
            Log.d(TAG, "updatePrintingProvider : $resIdString")
        }
    }

    private fun getStringResByIdName(resIdName: String): String? {
        // getIdentifier returns 0 for an unknown name, which is mapped to null instead of calling
        // getString with an id that has no resource.
        val printingIntegrationResName =
            resources.getIdentifier(resIdName, "string", requireContext().packageName)
        Log.d(TAG, "resId : $printingIntegrationResName resIdName :$resIdName")
        return if (printingIntegrationResName != 0){
            getString(printingIntegrationResName)
        }else{
            null
        }
    }

    private fun enableLocationSetting() {
        // Asks Play services whether the current location settings satisfy a high-accuracy request
        // with a 10 s interval and a 5 s fastest interval.
        val locationRequest = LocationRequest.create()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val settingsClient = LocationServices.getSettingsClient(requireActivity())
        val task = settingsClient.checkLocationSettings(builder.build())
        // Success needs no action; a resolvable failure opens the system dialog with request code
        // 6.
        task.addOnSuccessListener(requireActivity()) { }
        task.addOnFailureListener(requireActivity()) { e ->
            if (e is ResolvableApiException) {
                try {
                    e.startResolutionForResult(requireActivity(), 6)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // the resolution dialog could not be shown; nothing else to do
                }
            }
        }
    }

    private fun requestRuntimePermission() {
        // Before Android 6 (M) permissions are granted at install time, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        val permissionStorage = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val permissionLocation = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        // Only the denied ones among storage and fine location are collected, and the request is
        // made only when at least one is missing.
        val listPermissionsNeeded: MutableList<String> = ArrayList()
        if (permissionStorage == PackageManager.PERMISSION_DENIED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (permissionLocation == PackageManager.PERMISSION_DENIED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                listPermissionsNeeded.toTypedArray(),
                REQUEST_PERMISSION
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Any of the two permissions still denied is requested again with the same code, so each
        // denial leads to another request.
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // is ignored.
            if (grantResults.isNotEmpty()) {
                val listPermissionsNeeded = ArrayList<String>()
                for (i in permissions.indices) {
                    if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        listPermissionsNeeded.add(permissions[i])
                    }
                    if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        listPermissionsNeeded.add(permissions[i])
                    }
                }

                if (listPermissionsNeeded.isNotEmpty()) {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        listPermissionsNeeded.toTypedArray(),
                        REQUEST_PERMISSION
                    )
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Discovery.stop is retried for as long as it fails with ERR_PROCESSING; success or any
        // other error ends the loop.
        while (true) {
            try {
                com.epson.epos2.discovery.Discovery.stop()
                break
            } catch (e: Epos2Exception) {

                if (e.errorStatus != Epos2Exception.ERR_PROCESSING) {
                    break
                }
            }
        }
    }


}
