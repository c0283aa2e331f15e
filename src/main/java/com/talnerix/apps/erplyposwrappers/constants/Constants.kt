/*
 * Holds shared string constants: default URLs, JavaScript templates whose %s is filled with
 * String.format, storage and bridge names, printer brand labels and an IP input pattern.
 */
package com.talnerix.apps.erplyposwrappers.constants

object Constants {
    const val POS_DEFAULT_VALUE: String = "https://pos.company.example"
    /**
     * Unlike every other member, this is a var, so any code can reassign it at runtime.
     */
    var getServiceEndpoints = "https://company.example"
    const val JS_POST_MESSAGE_SCRIPT: String = "window.wrapperMessageChannel.port2.postMessage(%s)"
    const val POS_BRIDGE_INIT: String = "POSBridge.init();"
    const val POS_BRIDGE_UPDATE_WRAPPER_INFO: String = "POSBridge.updateWrapperInfo(%s);"
    const val JAVA_TO_JS_BRIDGE: String = "PosAndroidHandler"
    const val WRAPPER_CONFIG_FILENAME: String = "wrapper_config"
    const val STORAGE_WRAPPER_INFO: String = "wrapper_info"
    const val STORAGE_WRAPPER_INFO_KEY: String = "key_wrapper_info"
    const val SAVE_GENERAL_SETTING: String = "SAVE_GENERAL_SETTING"

    const val TERMINAL: String = "Terminal"
    const val CITIZEN: String = "Citizen"
    const val RONGTA: String = "Rongta"
    const val EPSON: String = "Epson"
    const val STAR: String = "Star"
    const val LAYOUT_PATCH_SCRIPT: String = "patchScript"
    /**
     * Anchored only at the start, each later dotted group is optional and octets are not
     * range-checked, so partial input such as "192.168" or "999.1" matches.
     */
    const val IP_PATTERN: String =
        "^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}?)?)?)?)?)?)?"
}
