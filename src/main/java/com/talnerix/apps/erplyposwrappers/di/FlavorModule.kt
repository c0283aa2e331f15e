/*
 * Binds one PaymentSettings per AppComponent, shared by everything in the graph that asks for it,
 * such as the payment service.
 */
package com.talnerix.apps.erplyposwrappers.di

import android.content.Context
import com.talnerix.apps.erplyposwrappers.config.PaymentSettings
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class FlavorModule {
    @Provides
    @Singleton
    fun providePaymentSettings(context: Context) = PaymentSettings(context)
}
