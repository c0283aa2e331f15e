/*
 * Turns AppModule.provideJsonStable into a Factory<Json>. Each get() goes to the static helper,
 * which calls the module and rejects a null result with a NullPointerException.
 */
package com.talnerix.apps.erplyposwrappers.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

public final class AppModule_ProvideJsonStableFactory implements Factory<Json> {
  private final AppModule module;

  public AppModule_ProvideJsonStableFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Json get() {
    // Nothing is memoized here, so each call reaches the module.
    return provideJsonStable(module);
  }

  public static AppModule_ProvideJsonStableFactory create(AppModule module) {
    return new AppModule_ProvideJsonStableFactory(module);
  }

  public static Json provideJsonStable(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideJsonStable());
  }
}
