/*
 * Produces the BroadcastReceiver bound by PaymentIntegrationModule.provideGeniusReceiver. That
 * method takes no dependencies, so the factory keeps only the module.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.BroadcastReceiver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PaymentIntegrationModule_ProvideGeniusReceiverFactory implements Factory<BroadcastReceiver> {
  private final PaymentIntegrationModule module;

  public PaymentIntegrationModule_ProvideGeniusReceiverFactory(PaymentIntegrationModule module) {
    this.module = module;
  }

  @Override
  public BroadcastReceiver get() {
    return provideGeniusReceiver(module);
  }

  public static PaymentIntegrationModule_ProvideGeniusReceiverFactory create(
      PaymentIntegrationModule module) {
    return new PaymentIntegrationModule_ProvideGeniusReceiverFactory(module);
  }

  /**
   * Calls the module method again on each call. A null return ends in NullPointerException from
   * checkNotNullFromProvides, not in a null receiver.
   */
  public static BroadcastReceiver provideGeniusReceiver(PaymentIntegrationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGeniusReceiver());
  }
}
