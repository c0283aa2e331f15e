/*
 * Exposes five string settings as properties, each backed by a stringPref delegate from
 * SharedPreferenceConsumable with its own key and default. Two keys are literals and three come
 * from string resources. getJson reports only part of this state.
 */
package com.talnerix.apps.erplyposwrappers.component.generalSetting.config

import android.content.Context
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.config.SharedPreferenceConsumable
import org.json.JSONObject

class GeneralSettings(context: Context) : SharedPreferenceConsumable(context) {
    /**
     * Its default comes from a string resource, while the other four default to an empty string.
     */
    private val posEndpointDelegate = stringPref(
        "pos_endpoint",
        context.getString(R.string.pos_endpoint_values_prod)
    )
    private val tagDelegate = stringPref(
        "tag", ""
    )
    private val clientCodeDelegate = stringPref(
        context.getString(R.string.param_pos_client_code), ""
    )
    private val sessionKeyDelegate = stringPref(
        context.getString(R.string.param_pos_session_key), ""
    )

    private val newBaseUrlDelegate = stringPref(
        context.getString(R.string.param_pos_newBaseUrl), ""
    )

    var posEndpoint: String by posEndpointDelegate
    var tag: String by tagDelegate
    var clientCode: String by clientCodeDelegate
    var sessionKey: String by sessionKeyDelegate
    var newBaseUrl: String by newBaseUrlDelegate

    /**
     * Only posEndpoint goes into the JSON. tag, clientCode, sessionKey and newBaseUrl are left
     * out.
     */
    override fun getJson(): JSONObject {
        return JSONObject().apply {
            put("pos_endpoint", posEndpoint)
        }
    }
}
