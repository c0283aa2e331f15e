/*
 * Hands out the one injected GeneralSettings object and sets its endpoint and tag, so every caller
 * shares its state.
 */
package com.talnerix.apps.erplyposwrappers.component.generalSetting.config

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GeneralSettingController @Inject constructor(private val generalSetting: GeneralSettings) {

    fun getSavedGeneralSetting(): GeneralSettings {
        return get()
    }

    fun get(): GeneralSettings {
        return generalSetting
    }

    /**
     * This writes to the same object that get() returns, so later reads see these values.
     */
    fun saveInSharedPreference(posEndpoint: String, tag: String) {
        generalSetting.posEndpoint = posEndpoint
        generalSetting.tag = tag
    }
}
