/*
 * Supplies PaymentSettings to the graph. On each get() it resolves a Context from its provider and
 * passes it to FlavorModule.providePaymentSettings. It caches nothing itself; DaggerAppComponent
 * wraps it in DoubleCheck to make it a single instance.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.config.PaymentSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FlavorModule_ProvidePaymentSettingsFactory implements Factory<PaymentSettings> {
  private final FlavorModule module;

  private final Provider<Context> contextProvider;

  public FlavorModule_ProvidePaymentSettingsFactory(FlavorModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PaymentSettings get() {
    return providePaymentSettings(module, contextProvider.get());
  }

  public static FlavorModule_ProvidePaymentSettingsFactory create(FlavorModule module,
      Provider<Context> contextProvider) {
    return new FlavorModule_ProvidePaymentSettingsFactory(module, contextProvider);
  }

  // Callers can also use this static method without a provider. A null return from the module
  // fails with NullPointerException.
  public static PaymentSettings providePaymentSettings(FlavorModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providePaymentSettings(context));
  }
}
