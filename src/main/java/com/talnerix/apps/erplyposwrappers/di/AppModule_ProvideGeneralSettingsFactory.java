/*
 * Builds GeneralSettings by passing a Context into AppModule.provideGeneralSettings. The Context
 * comes from the injected provider only when get() runs, not at construction. A null result from
 * the module is rejected with a NullPointerException by Dagger's precondition check.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideGeneralSettingsFactory implements Factory<GeneralSettings> {
  private final AppModule module;

  /**
   * Held as a Provider rather than a Context, so the lookup waits until a GeneralSettings is
   * actually requested.
   */
  private final Provider<Context> contextProvider;

  public AppModule_ProvideGeneralSettingsFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GeneralSettings get() {
    // This class caches nothing: each call fetches the Context again and returns whatever the
    // module builds from it.
    return provideGeneralSettings(module, contextProvider.get());
  }

  public static AppModule_ProvideGeneralSettingsFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideGeneralSettingsFactory(module, contextProvider);
  }

  public static GeneralSettings provideGeneralSettings(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideGeneralSettings(context));
  }
}
