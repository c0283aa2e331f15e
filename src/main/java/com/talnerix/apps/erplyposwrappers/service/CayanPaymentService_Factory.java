/*
 * Supplies CayanPaymentService objects by reading five dependencies from providers and handing
 * them to the service's constructor: the context, web view wrapper, payment settings, SDK wrapper
 * and broadcast receiver. The factory holds only the providers, so nothing is resolved until get
 * runs, and each get resolves all five again. Static create wraps the providers in a new factory.
 * Static newInstance skips providers entirely for callers that already hold the values.
 */
package com.talnerix.apps.erplyposwrappers.service;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper;
import com.talnerix.apps.erplyposwrappers.config.PaymentSettings;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CayanPaymentService_Factory implements Factory<CayanPaymentService> {
  private final Provider<Context> contextProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  private final Provider<PaymentSettings> settingsProvider;

  private final Provider<GoSdkWrapper> goSdkWrapperProvider;

  private final Provider<BroadcastReceiver> receiverProvider;

  public CayanPaymentService_Factory(Provider<Context> contextProvider,
      Provider<WebViewWrapper> webViewWrapperProvider, Provider<PaymentSettings> settingsProvider,
      Provider<GoSdkWrapper> goSdkWrapperProvider, Provider<BroadcastReceiver> receiverProvider) {
    this.contextProvider = contextProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
    this.settingsProvider = settingsProvider;
    this.goSdkWrapperProvider = goSdkWrapperProvider;
    this.receiverProvider = receiverProvider;
  }

  @Override
  public CayanPaymentService get() {
    // The argument order must match newInstance and the CayanPaymentService constructor. All five
    // parameters have distinct types, so a mismatch fails to compile rather than silently swapping
    // values.
    return newInstance(contextProvider.get(), webViewWrapperProvider.get(), settingsProvider.get(), goSdkWrapperProvider.get(), receiverProvider.get());
  }

  public static CayanPaymentService_Factory create(Provider<Context> contextProvider,
      Provider<WebViewWrapper> webViewWrapperProvider, Provider<PaymentSettings> settingsProvider,
      Provider<GoSdkWrapper> goSdkWrapperProvider, Provider<BroadcastReceiver> receiverProvider) {
    return new CayanPaymentService_Factory(contextProvider, webViewWrapperProvider, settingsProvider, goSdkWrapperProvider, receiverProvider);
  }

  public static CayanPaymentService newInstance(Context context, WebViewWrapper webViewWrapper,
      PaymentSettings settings, GoSdkWrapper goSdkWrapper, BroadcastReceiver receiver) {
    return new CayanPaymentService(context, webViewWrapper, settings, goSdkWrapper, receiver);
  }
}
