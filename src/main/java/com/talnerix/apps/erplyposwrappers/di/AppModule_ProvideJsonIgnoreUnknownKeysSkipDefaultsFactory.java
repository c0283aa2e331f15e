/*
 * Wraps AppModule.provideJsonIgnoreUnknownKeysSkipDefaults as a Factory<Json> with no
 * dependencies. It is one of three Json factories in this package. Any consumer therefore receives
 * this particular instance through its binding rather than by type alone.
 */
package com.talnerix.apps.erplyposwrappers.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

public final class AppModule_ProvideJsonIgnoreUnknownKeysSkipDefaultsFactory implements Factory<Json> {
  private final AppModule module;

  public AppModule_ProvideJsonIgnoreUnknownKeysSkipDefaultsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Json get() {
    // Builds a fresh call into the module on each request, since no result is stored.
    return provideJsonIgnoreUnknownKeysSkipDefaults(module);
  }

  public static AppModule_ProvideJsonIgnoreUnknownKeysSkipDefaultsFactory create(AppModule module) {
    return new AppModule_ProvideJsonIgnoreUnknownKeysSkipDefaultsFactory(module);
  }

  public static Json provideJsonIgnoreUnknownKeysSkipDefaults(AppModule instance) {
    // Dagger's check throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideJsonIgnoreUnknownKeysSkipDefaults());
  }
}
