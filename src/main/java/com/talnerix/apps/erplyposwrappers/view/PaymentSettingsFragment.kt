/*
 * Shows the payment terminal settings held in the injected PaymentSettings and lets the user edit
 * them. onCreate must inject the three settings objects before onViewCreated copies them into the
 * text fields and the secure-connection switch. The switch updates the connection flag and port at
 * once, while text changes reach PaymentSettings only when a button is clicked. Both buttons
 * validate the form, copy the text back and call updateWrapperConfiguration; the test button then
 * checks the terminal, and the save button sends the configuration through CommonPresenter, which
 * reports back via responseResult.
 */
package com.talnerix.apps.erplyposwrappers.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings
import com.talnerix.apps.erplyposwrappers.config.PaymentSettingController
import com.talnerix.apps.erplyposwrappers.config.PaymentSettings
import com.talnerix.apps.erplyposwrappers.databinding.FragmentPaymentSettingsBinding
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.util.UiUtil
import com.talnerix.apps.erplyposwrappers.view.common.CommonContracts
import com.talnerix.apps.erplyposwrappers.view.common.CommonPresenter
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import javax.inject.Inject

class PaymentSettingsFragment : Fragment(), CommonContracts.View {

    /**
     * Built on first use, which is the first save click; the fragment is passed as the view, so
     * the presenter's replies come back to responseResult.
     */
    private val presenter by lazy {CommonPresenter(this@PaymentSettingsFragment)}

    private lateinit var binding: FragmentPaymentSettingsBinding

    companion object {
        private const val TAG = "PaymentSettingsFragment"
    }

    @Inject
    lateinit var paymentSettings: PaymentSettings

    @Inject
    lateinit var generalSettings: GeneralSettings

    @Inject
    lateinit var paymentSettingController: PaymentSettingController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit fields below are read in onViewCreated, so injection has to happen here
        // first or the first read throws UninitializedPropertyAccessException.
        Injector.get().getFlavor().inject(this)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every init and validation method reads binding, so they all rely on this assignment
        // having run.
        binding = FragmentPaymentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initTerminalPort changes only the model, not any field, so the stored port is recomputed
        // from the secure flag each time the view is created.
        initTerminalIpTextField()
        initTerminalPort()
        initMerchantKeyTextField()
        initMerchantNameTextField()
        initMerchantSiteIDTextField()
        initSecureDeviceConnection()
        initBtnTerminalTestConnection()
        initSavePaymentSettingBtn()
    }

    private fun initTerminalPort(){
        // A secure flag of true gives port 8443 and false gives 8080, whatever port was stored
        // before.
        if (paymentSettings.secureDeviceConnection) {
            paymentSettings.devicePort = "8443"
        }
        else {
            paymentSettings.devicePort = "8080"
        }
    }
    private fun initTerminalIpTextField() {
        val edtTerminalIp = requireView().findViewById<TextInputEditText>(R.id.edt_terminal_ip)
        edtTerminalIp!!.setText(paymentSettings.deviceIp)
    }

    private fun initMerchantKeyTextField() {
        binding.editMerchantKey.setText(paymentSettings.merchantKey)
    }

    private fun initMerchantNameTextField() {
        binding.editMerchantName.setText(paymentSettings.merchantName)
    }

    private fun initMerchantSiteIDTextField() {
        binding.editMerchantSiteID.setText(paymentSettings.merchantSiteID)
    }

    private fun initSecureDeviceConnection() {
        binding.secureDeviceConnection.isChecked = paymentSettings.secureDeviceConnection
        // The listener is registered after isChecked is set, so the initial value does not fire
        // it. Each toggle writes the flag and its matching port together, keeping them in step.
        binding.secureDeviceConnection.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                paymentSettings.secureDeviceConnection = true
                paymentSettings.devicePort = "8443"
            }
            else {
                paymentSettings.secureDeviceConnection = false
                paymentSettings.devicePort = "8080"
            }
        }

    }


    private fun initBtnTerminalTestConnection() {
        val btnTestConnection =
            requireView().findViewById<MaterialButton>(R.id.bnt_test_payment_terminal)
        btnTestConnection!!.setOnClickListener {
            // If validation fails, a warning toast has already been shown and nothing is updated
            // or tested.
            if (isInputValid()) {
                // Text is copied into PaymentSettings before updateWrapperConfiguration so that
                // the controller works with what is on screen rather than the values loaded
                // earlier.
                updateSPFromTextFields()

                paymentSettingController.updateWrapperConfiguration()
                val result = paymentSettingController.testPaymentTerminalConnection()
                // The boolean returned by the controller alone decides whether the success or the
                // error toast is shown.
                if (result) {
                    UiUtil.showToast(
                        typeToast = "success",
                        context = requireContext(),
                        msg = "Connection succeeded!",
                        time = 0
                    )
                }
                else {
                    UiUtil.showToast(
                        typeToast = "error",
                        context = requireContext(),
                        msg = "No connection with terminal",
                        time = 1
                    )
                }

            }
        }
    }

    private fun initSavePaymentSettingBtn(){
        val btnTestConnection = requireView().findViewById<MaterialButton>(R.id.btnSavePaymentSetting)
        btnTestConnection!!.setOnClickListener {
            if (isInputValid()) {
                updateSPFromTextFields()

                paymentSettingController.updateWrapperConfiguration()
                Log.d(TAG, generalSettings.newBaseUrl)
                // The path is appended with no separator added, so any slash between the base and
                // v3/configuration has to come from newBaseUrl. The JSON body comes from the
                // current PaymentSettings after the text fields were copied in.
                presenter.callPutApplication(
                    url = generalSettings.newBaseUrl+"v3/configuration",
                    clientCode = generalSettings.clientCode,
                    sessionKey = generalSettings.sessionKey,
                    application = paymentSettingController.processPaymentSettingsRequest(paymentSettings.getJson())
                )
                // This toast appears as soon as the request is handed to the presenter, whatever
                // the server replies; the reply itself arrives later through responseResult.
                UiUtil.showToast(
                    typeToast = "success",
                    context = requireContext(),
                    msg = "Save Payment Setting",
                    time = 1
                )
            }
        }
    }


    private fun isInputValid(): Boolean {
        // Maps each field label to its message, so a field is listed at most once. Only text that
        // is non-null and of length zero counts as missing, and text made only of spaces passes.
        val invalidFields = mutableMapOf<String, String>()
        if (binding.edtTerminalIp.text?.length == 0) {
            invalidFields[getString(R.string.lbl_terminal_ip)] = "Required!"
        }
        if (binding.editMerchantKey.text?.length == 0) {
            invalidFields[getString(R.string.lbl_merchantKey)] = "Required!"
        }
        if (binding.editMerchantName.text?.length == 0) {
            invalidFields[getString(R.string.lbl_merchantName)] = "Required!"
        }
        if (binding.editMerchantSiteID.text?.length == 0) {
            invalidFields[getString(R.string.lbl_merchantSiteID)] = "Required!"
        }
        if (invalidFields.isNotEmpty()) {
            // With two empty fields, the toast shows two lines, each a label followed by ":
            // Required!", joined by the platform line separator.
            UiUtil.showToast(
                typeToast = "warning",
                context = requireContext(),
                msg = invalidFields.map { "${it.key}: ${it.value}" }
                    .joinToString(separator = System.lineSeparator()),
                time = 1
            )
        }

        return invalidFields.isEmpty()
    }



    private fun updateSPFromTextFields() {
        // A null text becomes an empty string. The port is not read here, because only the switch
        // and initTerminalPort set it.
        paymentSettings.deviceIp = requireView().findViewById<TextInputEditText>(R.id.edt_terminal_ip)!!.text?.toString() ?: ""
        paymentSettings.merchantKey = requireView().findViewById<TextInputEditText>(R.id.edit_merchantKey)!!.text?.toString() ?: ""
        paymentSettings.merchantName = requireView().findViewById<TextInputEditText>(R.id.edit_merchantName)!!.text?.toString() ?: ""
        paymentSettings.merchantSiteID = requireView().findViewById<TextInputEditText>(R.id.edit_merchantSiteID)!!.text?.toString() ?: ""

    }

    /**
     * Callback from CommonPresenter. The result string is shown to the user as-is, unless the
     * fragment is detached by then.
     */
    override fun responseResult(result: String) {
        context?.let { Toast.makeText(it, result, Toast.LENGTH_SHORT).show() }
    }

}
