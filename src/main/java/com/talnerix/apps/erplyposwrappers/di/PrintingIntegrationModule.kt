/*
 * Assembles the printing stack: one GoWrapperPrintingService on top of the Go SDK wrapper and
 * native printer drivers for Star, Epson, Citizen and Rongta. Each driver is a singleton bound to
 * its Configurable interface. All of the drivers are built from the same PrinterSetting and
 * WebViewWrapper instances, so the drivers and the service read one shared PrinterSetting.
 */
package com.talnerix.apps.erplyposwrappers.di

import android.content.Context
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper
import com.talnerix.apps.erplyposwrappers.component.printers.GoWrapperPrintingService
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.CitizenPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.ConfigurableCitizenPrintNative
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting
import com.talnerix.apps.erplyposwrappers.component.printers.epson.ConfigurableEpsonPrintNative
import com.talnerix.apps.erplyposwrappers.component.printers.epson.EpsonPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.ConfigurableRongtaPrintNative
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.RongtaPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.component.printers.star.ConfigurableStarPrintNative
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarPrintNativeImpl
import com.talnerix.apps.erplyposwrappers.service.PrintingService
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class PrintingIntegrationModule {
    /**
     * The Star, Epson and Rongta drivers arrive through their Configurable interface bindings
     * below, so swapping one of those implementations means changing only its provider.
     */
    @Provides
    @Singleton
    fun providePrintingService(
        context: Context,
        setting: PrinterSetting,
        goSdkWrapper: GoSdkWrapper,
        star: ConfigurableStarPrintNative,
        epson: ConfigurableEpsonPrintNative,
        citizen: CitizenPrintNativeImpl,
        rongtaPrintNative: ConfigurableRongtaPrintNative
    ): PrintingService = GoWrapperPrintingService(
        context,
        setting,
        goSdkWrapper,
        star,
        epson,
        citizen,
        rongtaPrintNative
    )

    /**
     * One PrinterSetting per component, passed to the service and to every driver provider.
     */
    @Provides
    @Singleton
    fun providePrinterSetting(context: Context) = PrinterSetting(context)

    /**
     * StarPrintNativeImpl takes the WebViewWrapper before the setting, unlike the other three
     * drivers. The arguments are positional, so keep this order if the constructor changes.
     */
    @Provides
    @Singleton
    fun provideConfigurableStarPrintNative(
        webViewWrapper: WebViewWrapper,
        context: Context,
        setting: PrinterSetting
    ): ConfigurableStarPrintNative = StarPrintNativeImpl(
        context,
        webViewWrapper,
        setting,
    )

    @Provides
    @Singleton
    fun provideConfigurableEpsonPrintNative(
        context: Context,
        setting: PrinterSetting,
        webViewWrapper: WebViewWrapper
    ): ConfigurableEpsonPrintNative = EpsonPrintNativeImpl(
        context,
        setting,
        webViewWrapper,
    )

    @Provides
    @Singleton
    fun provideConfigurableCitizenPrintNative(
        context: Context,
        setting: PrinterSetting,
        webViewWrapper: WebViewWrapper
    ): ConfigurableCitizenPrintNative = CitizenPrintNativeImpl(
        context,
        setting,
        webViewWrapper,
    )

    /**
     * Like the Epson and Citizen providers, builds the driver from the context, the setting and
     * the WebViewWrapper in that order.
     */
    @Provides
    @Singleton
    fun provideConfigurableRongtaPrintNative(
        context: Context,
        setting: PrinterSetting,
        webViewWrapper: WebViewWrapper
    ): ConfigurableRongtaPrintNative = RongtaPrintNativeImpl(
        context,
        setting,
        webViewWrapper,
    )
}
