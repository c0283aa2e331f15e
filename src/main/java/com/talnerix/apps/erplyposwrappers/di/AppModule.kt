/*
 * Builds the app-wide singletons around the WebView front end: the web clients and JavaScript
 * interface feed one WebViewWrapper, and the controller is assembled from the payment, printing
 * and scanning services. Because the JavaScript interface is a singleton, the instance held by the
 * WebViewWrapper is also the one the controller subscribes to. The three Json configurations share
 * one polymorphic setup for PosMessageBase and differ only in how encodeDefaults is set.
 */
package com.talnerix.apps.erplyposwrappers.di

import android.content.Context
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper
import com.talnerix.apps.erplyposwrappers.config.EventBusManually
import com.talnerix.apps.erplyposwrappers.controller.PosWrapperController
import com.talnerix.apps.erplyposwrappers.model.PosMessageBase
import com.talnerix.apps.erplyposwrappers.model.PosMessageGeneric
import com.talnerix.apps.erplyposwrappers.service.PaymentService
import com.talnerix.apps.erplyposwrappers.service.PrintingService
import com.talnerix.apps.erplyposwrappers.service.ScanningService
import com.talnerix.apps.erplyposwrappers.service.cafaservice.CafaHelper
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosJavaScriptInterface
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosWebChromeClient
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosWebViewClient
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapperImpl
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlin.reflect.KClass

@Module
class AppModule {
    @Provides
    @Singleton
    fun providePosJavaScriptInterface(generalSettings: GeneralSettings) =
        PosJavaScriptInterface(generalSettings)

    @Provides
    @Singleton
    fun providePosWebViewClient(context: Context) = PosWebViewClient(context)

    @Provides
    @Singleton
    fun providePosWebChromeClient(eventBusManually: EventBusManually, context: Context) =
        PosWebChromeClient(eventBusManually, context)

    /**
     * Building the controller also registers it as a response listener on the shared JavaScript
     * interface, so every injected PosWrapperController is already subscribed; the interface is a
     * parameter here only for that registration.
     */
    @Provides
    @Singleton
    fun providePosWrapperController(
        context: Context,
        goSdkWrapper: GoSdkWrapper,
        paymentService: PaymentService,
        printingService: PrintingService,
        scanningService: ScanningService,
        webViewWrapper: WebViewWrapper,
        javaScriptInterface: PosJavaScriptInterface,
    ): PosWrapperController {
        return PosWrapperController(
            context,
            goSdkWrapper,
            paymentService,
            printingService,
            scanningService,
            webViewWrapper
        ).apply {
            javaScriptInterface.addResponseListener(this)
        }
    }

    @Provides
    @Singleton
    fun provideWebViewWrapper(
        context: Context,
        posWebViewClient: PosWebViewClient,
        posWebChromeClient: PosWebChromeClient,
        javaScriptInterface: PosJavaScriptInterface,
        settings: GeneralSettings,
    ): WebViewWrapper = WebViewWrapperImpl(
        context,
        posWebViewClient,
        posWebChromeClient,
        javaScriptInterface,
        settings
    )

    @Provides
    @Singleton
    fun provideGeneralSettings(context: Context) = GeneralSettings(context)

    /**
     * encodeDefaults = false leaves properties equal to their defaults out of the output;
     * coerceInputValues replaces a null in a non-null field, or an unknown enum name, with the
     * property's default when decoding.
     */
    @Provides
    @Named("jsonIgnoreUnknownKeysSkipDefaults")
    @Singleton
    fun provideJsonIgnoreUnknownKeysSkipDefaults(): Json {
        return Json {
            ignoreUnknownKeys = true
            encodeDefaults = false
            coerceInputValues = true
            classDiscriminator = "discType"
            serializersModule = serializerModule()
        }
    }

    /**
     * Same as the skip-defaults variant, except encodeDefaults is left at the library setting
     * instead of being set explicitly.
     */
    @Provides
    @Named("jsonIgnoreUnknownKeys")
    @Singleton
    fun provideJsonIgnoreUnknownKeys(): Json {
        return Json {
            ignoreUnknownKeys = true
            classDiscriminator = "discType"
            coerceInputValues = true
            serializersModule = serializerModule()
        }
    }

    /**
     * Writes default values too, so encoded output keeps every property whether or not it was
     * changed.
     */
    @Provides
    @Named("jsonStable")
    @Singleton
    fun provideJsonStable(): Json {
        return Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
            coerceInputValues = true
            classDiscriminator = "discType"
            serializersModule = serializerModule()
        }
    }

    /**
     * Each call builds a fresh module that registers PosMessageGeneric as the subclass of
     * PosMessageBase, tagged by the "discType" key set in each Json. The unchecked cast makes the
     * KClass type match the serializer, which treats the generic payload as Any and resolves it
     * polymorphically by its runtime class.
     */
    private fun serializerModule(): SerializersModule {
        return SerializersModule {
            polymorphic(PosMessageBase::class) {
                subclass(
                    PosMessageGeneric::class as KClass<PosMessageGeneric<Any>>,
                    PosMessageGeneric.serializer(PolymorphicSerializer(Any::class))
                )
            }
        }
    }

    @Provides
    @Singleton
    fun provideCafaHelper() = CafaHelper()

    fun provideEventBus() = EventBusManually()
}
