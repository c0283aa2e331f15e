/*
 * Wires card payment through the Cayan classes, which are built on the Go SDK wrapper,
 * WebViewWrapper, PaymentSettings and a BroadcastReceiver.
 */
package com.talnerix.apps.erplyposwrappers.di

import android.content.BroadcastReceiver
import android.content.Context
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper
import com.talnerix.apps.erplyposwrappers.config.PaymentSettings
import com.talnerix.apps.erplyposwrappers.receiver.GeniusReceiver
import com.talnerix.apps.erplyposwrappers.service.CayanMiniNativeInterfaceImpl
import com.talnerix.apps.erplyposwrappers.service.CayanPaymentService
import com.talnerix.apps.erplyposwrappers.service.PaymentService
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import contractsnative.CayanMiniNativeInterface
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class PaymentIntegrationModule {
    /**
     * Returns the Cayan implementation behind the PaymentService interface, so consumers such as
     * PosWrapperController depend only on the interface.
     */
    @Provides
    @Singleton
    fun providePaymentService(
        goSdkWrapper: GoSdkWrapper,
        webViewWrapper: WebViewWrapper,
        settings: PaymentSettings,
        context: Context,
        receiver: BroadcastReceiver
    ): PaymentService {
        val paymentService: PaymentService =
            CayanPaymentService(context, webViewWrapper, settings, goSdkWrapper, receiver)
        return paymentService
    }

    /**
     * Bound as an unqualified BroadcastReceiver singleton, so the payment service and the native
     * interface below receive the same GeniusReceiver. Any other unqualified BroadcastReceiver
     * binding would make Dagger fail with a duplicate binding.
     */
    @Provides
    @Singleton
    fun provideGeniusReceiver(): BroadcastReceiver = GeniusReceiver()

    @Provides
    @Singleton
    fun provideCayanMiniNativeInterface(
        context: Context,
        broadcastReceiver: BroadcastReceiver
    ): CayanMiniNativeInterface = CayanMiniNativeInterfaceImpl(context, broadcastReceiver)
}
