/*
 * Hosts the app's WebView screen, but only after a connectivity check; while no network is
 * connected it shows a panel with buttons to open the system network settings or to retry. Once
 * connected, loadData builds the dependency container, injects the fields, attaches the wrapped
 * WebView and subscribes to the event bus. A SAVE_GENERAL_SETTING event carrying a JSONObject
 * saves an endpoint chosen by radio-button id, then sends the resulting setting JSON to the server
 * through CommonPresenter. The presenter reports errors back through responseResult, which shows
 * them as a toast.
 */
package com.talnerix.apps.erplyposwrappers.view.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettingController
import com.talnerix.apps.erplyposwrappers.config.EventBusManually
import com.talnerix.apps.erplyposwrappers.controller.PosWrapperController
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.service.cafaservice.CafaHelper
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import com.talnerix.apps.erplyposwrappers.util.UiUtil
import com.talnerix.apps.erplyposwrappers.view.common.CommonContracts
import com.talnerix.apps.erplyposwrappers.view.common.CommonPresenter
import org.json.JSONObject
import javax.inject.Inject

class MainActivity : AppCompatActivity(), CommonContracts.View {

    companion object {
        private const val TAG = "MainActivity"
    }

    /**
     * The injected fields are filled only inside loadData, so they stay uninitialized while no
     * network has been found.
     */
    @Inject
    lateinit var webViewWrapper: WebViewWrapper
    @Inject
    lateinit var controller: PosWrapperController
    @Inject
    lateinit var eventBusManually: EventBusManually
    @Inject
    lateinit var generalSettingController: GeneralSettingController
    @Inject
    lateinit var cafaHelper: CafaHelper

    /**
     * Created on first use, which happens only when a settings event arrives.
     */
    private val presenter:CommonPresenter by lazy { CommonPresenter(this)}

    /**
     * These are assigned only in the review and cloud-front branches below, so reading them before
     * such an event would throw.
     */
    lateinit var cloudFrontTag: String
    lateinit var commitHash: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The check runs at startup and again on each retry tap; every successful check calls
        // loadData.
        checkNetworkAvailable()

        findViewById<Button>(R.id.open_net_setting)!!.setOnClickListener {
            openNetworkSetting()
        }


        findViewById<Button>(R.id.btn_internetchk)!!.setOnClickListener {
            checkNetworkAvailable()
        }

    }

    private fun openNetworkSetting() {
        // API level 29 and above get the connectivity settings panel; older versions open the
        // Wi-Fi settings screen.
        if (Build.VERSION.SDK_INT >= 29) {
            startActivity(Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY))
        } else {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }

    private fun checkNetworkAvailable() {
        val connectivityManager =
            this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // A null network info, meaning no active network, is treated the same as a disconnected
        // one.
        if (networkInfo != null && networkInfo.isConnected) {
            findViewById<LinearLayout>(R.id.internet_check_body)!!.visibility = View.GONE

            loadData()
        } else {
            findViewById<LinearLayout>(R.id.internet_check_body)!!.visibility = View.VISIBLE
        }
    }

    private fun loadData() {
        // The container must exist and inject this activity before any injected field below is
        // touched.
        Injector.createContainer(this)
        Injector.get().inject(this)
        findViewById<WebView>(R.id.webViewContainer)!!.addView(webViewWrapper.webViewInstance)
        controller.onInit()

        Log.d(
            TAG,
            "Starting application: " + getString(R.string.app_name)
        )

        // Observing with the activity as lifecycle owner ties the subscription to this screen's
        // lifecycle.
        eventBusManually.liveData.observe(this) { event ->
            event?.let { item ->
                when (item.key) {
                    "SAVE_GENERAL_SETTING" -> {
                        // Values that are not a JSONObject are ignored, so no save and no request
                        // happen.
                        if(item.value is JSONObject) {
                            // getInt throws a JSONException if the object has no "id" entry.
                            when ((item.value as JSONObject).getInt("id")){
                                R.id.rdo_epos -> {
                                    generalSettingController.saveInSharedPreference(
                                        getString(
                                            R.string.param_pos_endpoint_default
                                        ), ""
                                    )
                                }

                                R.id.rdo_posreview -> {
                                    // For commit_hash "abc" the saved endpoint becomes the review
                                    // endpoint string followed by "/abc/", with "abc" as the
                                    // second argument.
                                    commitHash = (item.value as JSONObject).getString("commit_hash")
                                    generalSettingController.saveInSharedPreference(
                                        getString(
                                            R.string.param_pos_endpoint_review
                                        ) + "/" + commitHash + "/", commitHash
                                    )
                                }

                                R.id.rdo_cloudfront -> {
                                    // For cloud_front_tag "v2" the saved endpoint becomes the
                                    // cloud endpoint string followed by "/v2/index.html".
                                    cloudFrontTag =
                                        (item.value as JSONObject).getString("cloud_front_tag")
                                    generalSettingController.saveInSharedPreference(
                                        getString(
                                            R.string.param_pos_endpoint_cloud
                                        ) + "/" + cloudFrontTag + "/index.html", cloudFrontTag
                                    )
                                }
                                R.id.rdo_possb -> {
                                    generalSettingController.saveInSharedPreference(
                                        getString(
                                            R.string.param_pos_endpoint_sb
                                        ), ""
                                    )
                                }

                                R.id.rdo_posdev -> {
                                    generalSettingController.saveInSharedPreference(
                                        getString(
                                            R.string.param_pos_endpoint_dev
                                        ), ""
                                    )
                                }

                                else -> {
                                    // For an unrecognized id nothing is saved, yet the request
                                    // below is still built and sent.
                                    getString(R.string.param_pos_endpoint_default)
                                }

                            }

                            // Built after the save above, from the settings controller's current
                            // JSON.
                            val response = cafaHelper.generateApiRequest(
                                "posCayanStar",
                                "android-general-setting",
                                generalSettingController.get().getJson()
                            )

                            // The path is appended directly, so newBaseUrl must already end with a
                            // slash for the URL to be well formed.
                            presenter.callPutApplication(
                                generalSettingController.get().newBaseUrl + "v3/configuration",
                                generalSettingController.get().clientCode,
                                generalSettingController.get().sessionKey,
                                response
                            )

                        }

                    }
                    else -> {

                    }

                }

            }

        }

    }

    override fun onDestroy() {
        // The controller is initialized only if loadData ran, which requires that a network was
        // found.
        if (::controller.isInitialized) controller.onFinish()
        // Detaches the wrapper's WebView from the container before the activity is destroyed.
        findViewById<WebView>(R.id.webViewContainer)?.removeAllViews()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "### onStop")
        // Guarded the same way as in onDestroy, since stopping can happen before any network was
        // found.
        if (::controller.isInitialized) controller.sentryFlush()
    }

    /**
     * Shows the presenter's message as a toast.
     */
    override fun responseResult(result: String) {
        UiUtil.showToast("info", this, result, 0 )
    }

}
