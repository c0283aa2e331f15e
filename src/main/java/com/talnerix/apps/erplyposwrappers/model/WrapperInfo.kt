/*
 * Serializable record of the app, its platform and its receipt printing options.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that lacks any of its keys.
 */
@Serializable
data class WrapperInfo (
    var appVersion: String = "",
    var platform: String = "android",
    var platformVersion: String = "",
    var bundleId: String = "",
    var printReceiptWidth: Int = 0,
    var printLayouts: Set<String> = setOf("patchScript")
)
