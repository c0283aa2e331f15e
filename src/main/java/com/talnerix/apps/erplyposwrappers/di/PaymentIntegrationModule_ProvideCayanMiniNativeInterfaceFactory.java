/*
 * Builds a CayanMiniNativeInterface by passing an Android Context and a BroadcastReceiver to
 * PaymentIntegrationModule.provideCayanMiniNativeInterface. The constructor and create() only
 * store the module and the two providers. Neither dependency is looked up until get() runs, so
 * building the factory creates nothing.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.BroadcastReceiver;
import android.content.Context;

import contractsnative.CayanMiniNativeInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaymentIntegrationModule_ProvideCayanMiniNativeInterfaceFactory implements Factory<CayanMiniNativeInterface> {
  private final PaymentIntegrationModule module;

  private final Provider<Context> contextProvider;

  /**
   * Has the type Provider<BroadcastReceiver>, the same type that
   * PaymentIntegrationModule_ProvideGeniusReceiverFactory produces. Which binding fills it depends
   * on who passes it in.
   */
  private final Provider<BroadcastReceiver> broadcastReceiverProvider;

  public PaymentIntegrationModule_ProvideCayanMiniNativeInterfaceFactory(
      PaymentIntegrationModule module, Provider<Context> contextProvider,
      Provider<BroadcastReceiver> broadcastReceiverProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.broadcastReceiverProvider = broadcastReceiverProvider;
  }

  /**
   * Java evaluates arguments left to right, so the Context provider is asked before the
   * BroadcastReceiver provider. If the first one throws, the second is never asked.
   */
  @Override
  public CayanMiniNativeInterface get() {
    return provideCayanMiniNativeInterface(module, contextProvider.get(), broadcastReceiverProvider.get());
  }

  public static PaymentIntegrationModule_ProvideCayanMiniNativeInterfaceFactory create(
      PaymentIntegrationModule module, Provider<Context> contextProvider,
      Provider<BroadcastReceiver> broadcastReceiverProvider) {
    return new PaymentIntegrationModule_ProvideCayanMiniNativeInterfaceFactory(module, contextProvider, broadcastReceiverProvider);
  }

  /**
   * Throws NullPointerException through checkNotNullFromProvides when the module returns null, so
   * no null interface reaches the caller.
   */
  public static CayanMiniNativeInterface provideCayanMiniNativeInterface(
      PaymentIntegrationModule instance, Context context, BroadcastReceiver broadcastReceiver) {
    return Preconditions.checkNotNullFromProvides(instance.provideCayanMiniNativeInterface(context, broadcastReceiver));
  }
}
