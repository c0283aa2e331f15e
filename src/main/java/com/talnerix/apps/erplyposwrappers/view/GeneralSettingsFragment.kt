/*
 * Lets the user choose which POS web endpoint the shared web view loads, and also offers log
 * sending, reload, cache clearing and app exit. On view creation it reads the saved setting to
 * mark the current environment, then wires the click and checked-change listeners. Picking a fixed
 * environment saves the choice through eventBusManually under "SAVE_GENERAL_SETTING" with blank
 * tags, clears the cache, loads that endpoint and posts EventCloseDialog. The review and
 * cloud-front options only reveal an input panel, and their set buttons later build the URL from
 * the typed tag. Injection in onCreate must finish before onViewCreated, which uses the injected
 * fields at once.
 */
package com.talnerix.apps.erplyposwrappers.view

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettingController
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper
import com.talnerix.apps.erplyposwrappers.config.EventBusManually
import com.talnerix.apps.erplyposwrappers.databinding.FragmentGeneralSettingsBinding
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.EventCloseDialog
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import com.talnerix.apps.erplyposwrappers.util.UiUtil
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class GeneralSettingsFragment : Fragment() {
    @Inject
    lateinit var goSdkWrapper: GoSdkWrapper

    @Inject
    lateinit var generalSettingController: GeneralSettingController

    @Inject
    lateinit var eventBusManually: EventBusManually

    private lateinit var binding: FragmentGeneralSettingsBinding
    val webViewWrapper: WebViewWrapper = Injector.get().webViewWrapper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the three @Inject fields; onViewCreated reads generalSettingController
        // immediately, so this must run first.
        Injector.get().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reading binding before this assignment throws, because it is lateinit.
        binding = FragmentGeneralSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before any listener is attached, so the current environment's radio is disabled and
        // the change button prepared before the user can interact.
        getSavedGeneralSetting()

        // resource is the id of the newly checked radio button. The three fixed environments act
        // immediately, while review and cloud front only swap visible panels and wait for their
        // set buttons.
        binding.rdoPosEnvironment.setOnCheckedChangeListener { _, resource
            ->
            when (resource) {
                R.id.rdo_posdev -> {
                    // changePosEnvironment saves the choice and clears the cache before the new
                    // endpoint is loaded.
                    changePosEnvironment(resource)
                    webViewWrapper.loadUrl(getString(R.string.param_pos_endpoint_dev))
                    EventBus.getDefault().post(EventCloseDialog(true))
                }
                R.id.rdo_possb -> {
                    changePosEnvironment(resource)
                    webViewWrapper.loadUrl(getString(R.string.param_pos_endpoint_sb))
                    EventBus.getDefault().post(EventCloseDialog(true))
                }
                R.id.rdo_epos -> {
                    changePosEnvironment(resource)
                    webViewWrapper.loadUrl(getString(R.string.param_pos_endpoint_default))
                    EventBus.getDefault().post(EventCloseDialog(true))
                }

                // Nothing is saved or loaded here; the commit-hash panel opens and the change
                // button hides until a hash is submitted.
                R.id.rdo_posreview -> {
                    binding.bodyCommitHash.visibility = View.VISIBLE
                    binding.bodyCloudfront.visibility = View.GONE
                    binding.btnChange.visibility = View.GONE

                }
                R.id.rdo_cloudfront -> {
                    binding.bodyCommitHash.visibility = View.GONE
                    binding.bodyCloudfront.visibility = View.VISIBLE
                    binding.btnChange.visibility = View.GONE
                }
            }
        }

        binding.setCommitHash.setOnClickListener {
            // Only an empty field is rejected, so whitespace-only input passes, and the !! assumes
            // the field's text is non-null.
            if (binding.edtCommitHash.text!!.isEmpty()) {
                context?.let { ctx ->
                    UiUtil.showToast(
                        "warning", ctx,
                        "Commit-hash can not be empty.", 1
                    )
                }
            } else {
                // For a review base "B" and hash "abc" the URL is "B/abc/"; the cloud-front button
                // below would give "C/t1/index.html" for base "C" and tag "t1".
                val url =
                    getString(R.string.param_pos_endpoint_review) + "/" + binding.edtCommitHash.text + "/"
                webViewWrapper.clearCache(true)
                webViewWrapper.loadUrl(url)

                val data = JSONObject()
                // The radio id identifies the option for the save handler; only commit_hash is
                // put, while changePosEnvironment puts both tags as blank.
                data.put("id", R.id.rdo_posreview)
                data.put("commit_hash", binding.edtCommitHash.text)
                eventBusManually.post("SAVE_GENERAL_SETTING", data)
                binding.btnChange.visibility = View.VISIBLE

                EventBus.getDefault().post(EventCloseDialog(true))
            }
        }

        binding.setCloudfront.setOnClickListener {
            if (binding.edtCloudfront.text!!.isEmpty()) {
                context?.let { ctx ->
                    UiUtil.showToast(
                        "warning", ctx,
                        "Cloud front tag cannot be empty.", 1
                    )
                }
            } else {
                val url =
                    getString(R.string.param_pos_endpoint_cloud) + "/" + binding.edtCloudfront.text + "/index.html"
                webViewWrapper.clearCache(true)
                webViewWrapper.loadUrl(url)

                val data = JSONObject()
                data.put("id", R.id.rdo_cloudfront)
                data.put("cloud_front_tag", binding.edtCloudfront.text)
                eventBusManually.post("SAVE_GENERAL_SETTING", data)
                binding.btnChange.visibility = View.VISIBLE

                EventBus.getDefault().post(EventCloseDialog(true))
            }
        }

        binding.btnSendLogs.setOnClickListener {
            try {
                // Any exception from collecting logs is only printed, which skips the toast and
                // leaves the user with no message.
                goSdkWrapper.collectLogs(generalSettingController.get().clientCode)
                UiUtil.showToast(
                    "info", requireContext(),
                    "Logs are sent", 0
                )

                goSdkWrapper.collectLogs(generalSettingController.get().clientCode)
                Log.d("GeneralSettingsFragmentSendLog", Unit.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.btnChange.setOnClickListener {
            // Which panel reopens depends on a substring test of the saved endpoint against each
            // base string.
            if (generalSettingController.getSavedGeneralSetting().posEndpoint
                    .contains(getString(R.string.param_pos_endpoint_review))
            ) {
                binding.bodyCommitHash.visibility = View.VISIBLE
            }

            if (generalSettingController.getSavedGeneralSetting().posEndpoint
                    .contains(getString(R.string.param_pos_endpoint_cloud))
            ) {
                binding.bodyCloudfront.visibility = View.VISIBLE
            }

            binding.btnChange.visibility = View.GONE
        }

        binding.bntRestart.setOnClickListener {
            // Reloads the current page without clearing the cache; the next button clears it
            // first.
            webViewWrapper.reload()
            EventBus.getDefault().post(EventCloseDialog(true))
        }

        binding.btnClrcash.setOnClickListener {
            webViewWrapper.clearCache(true)
            webViewWrapper.reload()
            EventBus.getDefault().post(EventCloseDialog(true))
        }

        // Closes the task and terminates the process
        binding.btnExit.setOnClickListener {
            // finishAffinity covers API 16 to 20 and finishAndRemoveTask covers 21 and up, each
            // followed by System.exit to end the process. Below API 16 neither branch runs, so the
            // button does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            ) {
                activity?.finishAffinity()
                System.exit(0)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity?.finishAndRemoveTask()
                System.exit(0)
            }
        }
    }

    /**
     * Hides both input panels and the change button, and restores the default radio labels that
     * getSavedGeneralSetting may have replaced with the saved URL. It then saves the chosen id
     * with empty tags and clears the cache, while the caller loads the URL.
     */
    private fun changePosEnvironment(resource: Int) {
        binding.bodyCommitHash.visibility = View.GONE
        binding.bodyCloudfront.visibility = View.GONE
        binding.btnChange.visibility = View.GONE

        binding.rdoPosreview.text = getString(R.string.title_pos_review_link)
        binding.rdoCloudfront.text = getString(R.string.title_cloud_front_tag)

        val data = JSONObject()
        data.put("id", resource)
        data.put("commit_hash", "")
        data.put("cloud_front_tag", "")
        eventBusManually.post("SAVE_GENERAL_SETTING", data)

        webViewWrapper.clearCache(true)
    }

    /**
     * Disables each radio whose base endpoint string is contained in the saved posEndpoint, so the
     * current environment cannot be picked again. The checks are independent, so when two of them
     * match, the change-button text comes from the later check.
     */
    private fun getSavedGeneralSetting() {
        val data = generalSettingController.getSavedGeneralSetting()
        if (data.posEndpoint.contains(getString(R.string.param_pos_endpoint_default))) {
            binding.rdoEpos.isEnabled = false
        }

        if (data.posEndpoint.contains(getString(R.string.param_pos_endpoint_sb))) {
            binding.rdoPossb.isEnabled = false
        }

        if (data.posEndpoint.contains(getString(R.string.param_pos_endpoint_dev))) {
            binding.rdoPosdev.isEnabled = false
        }
        if (data.posEndpoint.contains(getString(R.string.param_pos_endpoint_review))) {
            binding.rdoPosreview.isEnabled = false
            // The label shows the full saved URL until changePosEnvironment resets it.
            binding.rdoPosreview.text = "POS Review Link :  ${data.posEndpoint} "
            binding.btnChange.text = "Change Commit-hash Tag"
            binding.btnChange.visibility = View.VISIBLE
        }
        if (data.posEndpoint.contains(getString(R.string.param_pos_endpoint_cloud))) {
            binding.rdoCloudfront.isEnabled = false
            binding.rdoCloudfront.text = "Cloud Front Tag :  ${data.posEndpoint} "
            binding.btnChange.text = "Change Cloud Front Tag"
            binding.btnChange.visibility = View.VISIBLE
        }
    }
}
