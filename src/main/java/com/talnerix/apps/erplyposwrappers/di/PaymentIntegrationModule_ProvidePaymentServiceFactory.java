/*
 * Puts together a PaymentService from five dependencies: a GoSdkWrapper, a WebViewWrapper,
 * PaymentSettings, an Android Context and a BroadcastReceiver. The constructor and create() only
 * store providers. get() asks each provider once per call and passes the results through the
 * static helper to PaymentIntegrationModule.providePaymentService. The helper rejects a null
 * service.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper;
import com.talnerix.apps.erplyposwrappers.config.PaymentSettings;
import com.talnerix.apps.erplyposwrappers.service.PaymentService;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaymentIntegrationModule_ProvidePaymentServiceFactory implements Factory<PaymentService> {
  private final PaymentIntegrationModule module;

  private final Provider<GoSdkWrapper> goSdkWrapperProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  private final Provider<PaymentSettings> settingsProvider;

  private final Provider<Context> contextProvider;

  /**
   * Has the type Provider<BroadcastReceiver>, the same type that
   * PaymentIntegrationModule_ProvideGeniusReceiverFactory yields. The receiver actually used
   * depends on the provider handed to create() or the constructor.
   */
  private final Provider<BroadcastReceiver> receiverProvider;

  public PaymentIntegrationModule_ProvidePaymentServiceFactory(PaymentIntegrationModule module,
      Provider<GoSdkWrapper> goSdkWrapperProvider,
      Provider<WebViewWrapper> webViewWrapperProvider, Provider<PaymentSettings> settingsProvider,
      Provider<Context> contextProvider, Provider<BroadcastReceiver> receiverProvider) {
    this.module = module;
    this.goSdkWrapperProvider = goSdkWrapperProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.receiverProvider = receiverProvider;
  }

  /**
   * The argument order must match providePaymentService's parameters: goSdkWrapper,
   * webViewWrapper, settings, context, receiver. Because Java evaluates left to right, this is
   * also the order in which the providers are asked. If settingsProvider throws, for example,
   * context and receiver are never resolved.
   */
  @Override
  public PaymentService get() {
    return providePaymentService(module, goSdkWrapperProvider.get(), webViewWrapperProvider.get(), settingsProvider.get(), contextProvider.get(), receiverProvider.get());
  }

  public static PaymentIntegrationModule_ProvidePaymentServiceFactory create(
      PaymentIntegrationModule module, Provider<GoSdkWrapper> goSdkWrapperProvider,
      Provider<WebViewWrapper> webViewWrapperProvider, Provider<PaymentSettings> settingsProvider,
      Provider<Context> contextProvider, Provider<BroadcastReceiver> receiverProvider) {
    return new PaymentIntegrationModule_ProvidePaymentServiceFactory(module, goSdkWrapperProvider, webViewWrapperProvider, settingsProvider, contextProvider, receiverProvider);
  }

  /**
   * Static form that can be called without a factory. A null from the module method becomes a
   * NullPointerException here.
   */
  public static PaymentService providePaymentService(PaymentIntegrationModule instance,
      GoSdkWrapper goSdkWrapper, WebViewWrapper webViewWrapper, PaymentSettings settings,
      Context context, BroadcastReceiver receiver) {
    return Preconditions.checkNotNullFromProvides(instance.providePaymentService(goSdkWrapper, webViewWrapper, settings, context, receiver));
  }
}
