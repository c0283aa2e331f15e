/*
 * Routes receipt-printer requests from the POS either to a brand-specific native printer object or
 * through the Go SDK bridge. The brand string in PrinterSetting picks one of four native printers,
 * with Star as the fallback. onInit opens a Star connection when Star is the brand, then registers
 * the provider and pushes the printer settings to the bridge. processPrinting handles cash-drawer
 * and config-field requests natively, adds the brand's patch-script config to patch-script
 * requests, and forwards everything else unchanged. Bridge replies are read as JSON into
 * WrapperResponse.
 */
package com.talnerix.apps.erplyposwrappers.component.printers

import android.content.Context
import android.util.Log

import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.ConfigurableCitizenPrintNative
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting
import com.talnerix.apps.erplyposwrappers.component.printers.epson.ConfigurableEpsonPrintNative
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.ConfigurableRongtaPrintNative
import com.talnerix.apps.erplyposwrappers.component.printers.star.ConfigurableStarPrintNative
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarPrinters
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.PatchScriptConfig
import com.talnerix.apps.erplyposwrappers.model.PosMessageGeneric
import com.talnerix.apps.erplyposwrappers.model.WrapperResponse
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import com.talnerix.apps.erplyposwrappers.service.PrintingService

import contractsnative.NativePrinter

import javax.inject.Inject

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement

import org.json.JSONObject

/**
 * The same brand string decides both which native printer the bridge is given and which one
 * handles local requests, so these stay consistent as long as the setting does not change between
 * calls.
 */
class GoWrapperPrintingService @Inject constructor(
    private val context: Context,
    private val printerSetting: PrinterSetting,
    private val goSdkWrapper: GoSdkWrapper,
    private val starPrintNative: ConfigurableStarPrintNative,
    private val epsonPrintNative: ConfigurableEpsonPrintNative,
    private val citizenPrintNative: ConfigurableCitizenPrintNative,
    private val rongtaPrintNative: ConfigurableRongtaPrintNative,
) : PrintingService {

    companion object {
        const val TAG = "PrintingService"
    }

    /**
     * Provider registration and the config push run for every brand, after any Star connection has
     * been opened.
     */
    override fun onInit() {
        super.onInit()
        when (printerSetting.printerBrand) {
            "Epson" -> {
            }

            "Star" -> {
                // Dropping any existing Star connection first keeps at most one open connection
                // when onInit runs again.
                disConnectPrinter()
                var connectionPort = ""

                // Bluetooth ports are addressed as "BT:" followed by the MAC address; any other
                // connection type uses the configured port name as given.
                connectionPort = if (printerSetting.connectionType == context.getString(R.string.val_connection_type_bluetooth)) {
                    ("BT:" + printerSetting.macAddress)
                } else {
                    printerSetting.portName
                }
                starPrintNative.connectPrinter(
                    StarPrinters.printerModelFromTitle(printerSetting.modelName),
                    connectionPort,
                    printerSetting.portSettings,
                )
            }

            "Citizen" -> {
            }
        }
        Log.e(TAG, "setProvider: " + printerSetting.printerVendor)
        setProvider(printerSetting.printingProvider)
    }

    override fun onFinish() {
        super.onFinish()
        epsonPrintNative.finalizeObject()
    }

    /**
     * Registers the native printer under the given provider name and then resends the current
     * printer settings, so the bridge receives configuration for the newly set provider.
     */
    override fun setProvider(name: String) {
        Log.e(TAG, "setProvider: $name")
        Log.e(TAG, "setProvider: ${printerSetting.printerBrand}")
        when (printerSetting.printerBrand) {
            "Citizen" -> goSdkWrapper.setPrintingService(name, citizenPrintNative)
            "Rongta" -> goSdkWrapper.setPrintingService(name, rongtaPrintNative)
            "Star" -> goSdkWrapper.setPrintingService(name, starPrintNative)
            "Epson" -> goSdkWrapper.setPrintingService(name, epsonPrintNative)
            else -> goSdkWrapper.setPrintingService(name, starPrintNative)
        }
        updateGoWrapperConfiguration()
    }

    /**
     * The request must be a JSON object, otherwise the JSONObject constructor throws; a missing
     * "payload" key gives an empty string.
     */
    override fun processPrinting(request: String, msgType: PosToWrapperMessageType): WrapperResponse? {
        Log.d(TAG, "processTestPage request start")
        val jsonRequest = JSONObject(request)
        val content = jsonRequest.optString("payload")
        when (msgType) {
            // These two types never reach the bridge: the brand's native handler gets the payload
            // and the method returns null instead of a response.
            PosToWrapperMessageType.PRINTING_OPEN_CASH_DRAWER,
            PosToWrapperMessageType.PRINTING_CONFIG_GET_FIELDS,
            -> {
                when (printerSetting.printerBrand) {
                    "Epson" -> {
                        epsonPrintNative.handleThroughStarSdk(content, msgType)
                    }

                    "Star" -> {
                        starPrintNative.handleThroughStarSdk(content, msgType)
                    }

                    "Citizen" -> {
                        citizenPrintNative.handleThroughStarSdk(content, msgType)
                    }

                    "Rongta" -> {
                        rongtaPrintNative.handleThroughStarSdk(content, msgType)
                    }

                    else -> {
                        starPrintNative.handleThroughStarSdk(content, msgType)
                    }
                }
                Log.d(TAG, "processTestPage request end 1")
                return null
            }

            // The payload text is parsed again as JSON, so it must be valid JSON itself; an empty
            // payload fails at parseToJsonElement.
            PosToWrapperMessageType.PRINTING_RECEIPT_PATCH_SCRIPT -> {
                val json = Injector.get().jsonIgnoreUnknownKeys()
                val patchScriptConfig = when (printerSetting.printerBrand) {
                    "Epson" -> {
                        epsonPrintNative.getPatchScriptConfig()
                    }

                    "Star" -> {
                        starPrintNative.getPatchScriptConfig()
                    }

                    "Citizen" -> {
                        citizenPrintNative.patchScriptConfig
                    }

                    "Rongta" -> {
                        rongtaPrintNative.getPatchScriptConfig()
                    }

                    else -> {
                        starPrintNative.getPatchScriptConfig()
                    }
                }
                // The brand's patch-script config travels as additionalNativeData next to the
                // original payload, under the same message type.
                val msg = PosMessageGeneric<JsonElement>(
                    type = msgType.value,
                    payload = json.parseToJsonElement(content),
                    additionalNativeData = json.encodeToJsonElement(
                        PatchScriptConfig.serializer(),
                        patchScriptConfig,
                    ),
                )
                // This local value shadows the request parameter, so the bridge receives the
                // rebuilt message and not the raw input.
                val request = json.encodeToString(msg)
                Log.d(TAG, "processTestPage request end 2")
                return doGoBridgeRequest(request)
            }

            else -> {
                Log.d(TAG, "processTestPage request end 3")
                return doGoBridgeRequest(request)
            }
        }
    }

    /**
     * The test-page payload always comes from the Star printer whatever the brand, but it goes
     * through the patch-script path, so the configured brand's patch config is attached.
     */
    override fun processTestPage() {
        val payload =  starPrintNative.getTestPageRequest()
        processPrinting(payload, PosToWrapperMessageType.PRINTING_RECEIPT_PATCH_SCRIPT)
    }

    /**
     * The model must match a PrinterModel constant name exactly, or valueOf throws
     * IllegalArgumentException.
     */
    override fun connectPrinter(model: String, portName: String, portSettings: String) {
        disConnectPrinter()
        starPrintNative.connectPrinter(StarPrinters.PrinterModel.valueOf(model), portName, portSettings)
    }

    /**
     * Only the Star native printer is disconnected here.
     */
    override fun disConnectPrinter() {
        starPrintNative.disconnectPrinter()
    }

    override fun getKnownPrintingButtons(): Array<String> {
        return arrayOf()
    }

    /**
     * Wraps the full printer settings JSON in a set-config message; the reply is only logged, so a
     * bridge error does not reach the caller.
     */
    private fun updateGoWrapperConfiguration() {
        val json = Injector.get().jsonIgnoreUnknownKeys()
        val msg = PosMessageGeneric<JsonElement>(
            type = PosToWrapperMessageType.PRINTING_CONFIG_SET_CONFIG.value,
            payload = json.parseToJsonElement(
                printerSetting.getJson().toString(),
            ),
        )
        val request = json.encodeToString(msg)
        val response: WrapperResponse = doGoBridgeRequest(request)
        Log.i(TAG, "update go sdk configuration - [response]: ${response.response}")
        Log.i(TAG, "update go sdk configuration - [error]: ${response.error}")
    }

    /**
     * The bridge reply must be a JSON object; a missing "response" or "error" key becomes an empty
     * string in the WrapperResponse.
     */
    private fun doGoBridgeRequest(req: String): WrapperResponse {
        val response = goSdkWrapper.handlePOSMessage(req)
        val obj = JSONObject(response)
        val res = obj.optString("response")
        val error = obj.optString("error")
        return WrapperResponse(res, error)
    }

}
