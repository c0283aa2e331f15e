/*
 * Shows a settings dialog with three sections that expand one at a time. When it opens, it asks
 * the presenter for the service endpoints and saves the first endpoint's URL as the new base URL.
 * Injection in onCreate fills the settings fields before onViewCreated sets the client code and
 * session key on ApiClient and starts the request. Results come back through the contract's view
 * methods: records go to loadGetServiceEndpoints, and failures go to responseResult as a toast.
 * While started, the fragment listens on the default EventBus and dismisses itself when it
 * receives a close event.
 */
package com.talnerix.apps.erplyposwrappers.view.settingdialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettingController
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.EventCloseDialog
import com.talnerix.apps.erplyposwrappers.model.remot.ResponseGetServiceEndpoints
import com.talnerix.apps.erplyposwrappers.service.cafaservice.ApiClient
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import com.talnerix.apps.erplyposwrappers.util.UiUtil

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingDialogFragment : DialogFragment(), SettingDialogContracts.View {
    companion object {
        fun newInstance(): SettingDialogFragment {
            val fragment = SettingDialogFragment()
            val args = Bundle()
            // Stores TAG under KEY_TITLE in the arguments bundle; nothing in this class reads it
            // back.
            args.putString(KEY_TITLE, TAG)
            fragment.arguments = args
            return fragment
        }

        const val TAG = "SettingDialogFragment"
        private const val KEY_TITLE = "KEY_TITLE"
    }

    /**
     * Created on first use in initPresenter and keeps this fragment as its view, so results call
     * back into this instance.
     */
    private val presenter: SettingDialogPresenter by lazy { SettingDialogPresenter(this) }

    @Inject
    lateinit var generalSettingController: GeneralSettingController

    @Inject
    lateinit var generalSettings : GeneralSettings

    @Inject
    lateinit var webViewWrapper: WebViewWrapper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_setting_layout, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, because initPresenter reads the injected
        // generalSettingController, and reading a lateinit field before injection throws
        // UninitializedPropertyAccessException.
        Injector.get().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenter()
        initCollapseStyle()
        initCancelBtn()
    }

    private fun initPresenter() {
        Log.d(TAG, generalSettingController.get().clientCode)
        // Client code and session key are set on ApiClient here so they are already in place when
        // the request below starts.
        ApiClient.setClientCode(generalSettingController.get().clientCode)
        ApiClient.setSessionKey(generalSettingController.get().sessionKey)
        presenter.callGetServiceEndpoints(System.getProperty("pos.api.url") ?: "https://" + generalSettingController.get().clientCode+".pos-api.example/api/","getServiceEndpoints", 1, generalSettingController.get().clientCode)
    }

    /**
     * The fragment's view exists here because this runs from onViewCreated; if a card is missing,
     * the safe call just skips its listener.
     */
    private fun initCollapseStyle() {
        view?.findViewById<CardView>(R.id.title_general_setting)
            ?.setOnClickListener {
                collapseControl("general")
            }
        view?.findViewById<CardView>(R.id.title_printer_setting)
            ?.setOnClickListener {
                collapseControl("printer")
            }
        view?.findViewById<CardView>(R.id.title_payment_setting)
            ?.setOnClickListener {
                collapseControl("payment")
            }
    }

    private fun initCancelBtn() {
        view?.findViewById<Button>(R.id.btnCancelSetting)
            ?.setOnClickListener {
                dismiss()
            }
    }

    /**
     * Works as an accordion: tapping the title of the open section hides all three bodies, while
     * tapping any other title shows that body and hides the other two, so at most one body is
     * visible. isShown is false unless the body and every ancestor are visible and the view is
     * attached to a window. Any name other than the three handled here changes nothing.
     */
    private fun collapseControl(collapseName: String) {
        when (collapseName) {
            "general" ->
                when {
                    view?.findViewById<LinearLayout>(R.id.body_general_setting)?.isShown == true -> {
                        view?.findViewById<LinearLayout>(R.id.body_general_setting)
                            ?.visibility =
                            View.GONE
                        view?.findViewById<LinearLayout>(R.id.body_printer_setting)?.visibility =
                            View.GONE
                        view?.findViewById<LinearLayout>(R.id.body_payment_setting)?.visibility =
                            View.GONE
                    }
                    else -> {
                        view?.findViewById<LinearLayout>(R.id.body_general_setting)
                            ?.visibility =
                            View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.body_printer_setting)?.visibility =
                            View.GONE
                        view?.findViewById<LinearLayout>(R.id.body_payment_setting)?.visibility =
                            View.GONE
                    }
                }
            "printer" ->
                when {
                    view?.findViewById<LinearLayout>(R.id.body_printer_setting)?.isShown == true -> {
                        view?.findViewById<LinearLayout>(R.id.body_general_setting)?.visibility =
                            View.GONE
                        view?.findViewById<LinearLayout>(R.id.body_printer_setting)?.visibility =
                            View.GONE
                        view?.findViewById<LinearLayout>(R.id.body_payment_setting)?.visibility =
                            View.GONE
                    }
                    else -> {
                        view?.findViewById<LinearLayout>(R.id.body_general_setting)?.visibility =
                            View.GONE
                        view?.findViewById<LinearLayout>(R.id.body_printer_setting)?.visibility =
                            View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.body_payment_setting)?.visibility =
                            View.GONE
                    }
                }
            "payment" -> when {
                view?.findViewById<LinearLayout>(R.id.body_payment_setting)?.isShown == true ->{
                    view?.findViewById<LinearLayout>(R.id.body_general_setting)?.visibility =
                        View.GONE
                    view?.findViewById<LinearLayout>(R.id.body_printer_setting)?.visibility =
                        View.GONE
                    view?.findViewById<LinearLayout>(R.id.body_payment_setting)?.visibility =
                        View.GONE
                }
                else -> {
                    view?.findViewById<LinearLayout>(R.id.body_general_setting)?.visibility =
                        View.GONE
                    view?.findViewById<LinearLayout>(R.id.body_printer_setting)?.visibility =
                        View.GONE
                    view?.findViewById<LinearLayout>(R.id.body_payment_setting)?.visibility =
                        View.VISIBLE
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, once the dialog window is shown, so the full width and
        // content-fitted height override the window's default size.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The check avoids registering twice, which EventBus rejects with an exception.
        // Registration is paired with the unregister in onStop, so close events arrive only while
        // the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, where dismiss may be called; an event with isClosed false is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickClose(event: EventCloseDialog) {
        if (event.isClosed) {
            dismiss()
        }
    }

    override fun loadGetServiceEndpoints(data: List<ResponseGetServiceEndpoints.Record>) {
        // Only the first record's URL is used; an empty list leaves the base URL as it was.
        val newBaseUrl = data.firstOrNull()?.cafa?.url ?: return
        generalSettings.newBaseUrl = newBaseUrl
        Log.d(TAG, newBaseUrl)
    }

    override fun responseResult(result: String) {
        // No toast once the fragment is detached when the error arrives.
        context?.let { UiUtil.showToast("info", it, result, 0) }
        Log.d(TAG, result)
    }
}
