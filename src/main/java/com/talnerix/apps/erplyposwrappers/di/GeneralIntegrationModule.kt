/*
 * Wires the Go SDK wrapper to a messages manager that talks through the WebViewWrapper. This gives
 * the chain WebViewWrapper, then MPosMessagesManager, then GoSdkWrapper, and the payment and
 * printing services depend on the last of these.
 */
package com.talnerix.apps.erplyposwrappers.di

import android.content.Context
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapperImpl
import com.talnerix.apps.erplyposwrappers.component.gogeneral.MPosMessagesManagerImpl
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import contractsnative.MPosMessagesManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class GeneralIntegrationModule {
    @Provides
    @Singleton
    fun provideGoSdkWrapper(
        context: Context,
        posMessagesManager: MPosMessagesManager
    ): GoSdkWrapper = GoSdkWrapperImpl(
        context,
        posMessagesManager,
    )

    /**
     * Binds the contracts interface to the local implementation as a singleton, so every consumer
     * shares one manager.
     */
    @Provides
    @Singleton
    fun provideMPosMessagesManager(webViewWrapper: WebViewWrapper): MPosMessagesManager {
        return MPosMessagesManagerImpl(webViewWrapper)
    }
}
