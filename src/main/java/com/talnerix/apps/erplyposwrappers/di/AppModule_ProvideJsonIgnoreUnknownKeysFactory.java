/*
 * Exposes AppModule.provideJsonIgnoreUnknownKeys as a Factory<Json>. The module needs no inputs,
 * so the factory holds only the module. Every request is routed through the static helper, where a
 * null return is turned into a NullPointerException.
 */
package com.talnerix.apps.erplyposwrappers.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

public final class AppModule_ProvideJsonIgnoreUnknownKeysFactory implements Factory<Json> {
  private final AppModule module;

  public AppModule_ProvideJsonIgnoreUnknownKeysFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Json get() {
    // Goes through the static method so that direct static calls get the same null check.
    return provideJsonIgnoreUnknownKeys(module);
  }

  public static AppModule_ProvideJsonIgnoreUnknownKeysFactory create(AppModule module) {
    return new AppModule_ProvideJsonIgnoreUnknownKeysFactory(module);
  }

  public static Json provideJsonIgnoreUnknownKeys(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideJsonIgnoreUnknownKeys());
  }
}
