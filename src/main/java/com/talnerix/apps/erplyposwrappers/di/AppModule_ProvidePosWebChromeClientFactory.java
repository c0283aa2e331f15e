/*
 * Produces the PosWebChromeClient by calling AppModule.providePosWebChromeClient with an
 * EventBusManually and a Context. Both come from providers that are resolved only inside get().
 * The created client then passes a non-null check before it is handed to the caller.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.config.EventBusManually;
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosWebChromeClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePosWebChromeClientFactory implements Factory<PosWebChromeClient> {
  private final AppModule module;

  /**
   * Supplies the event bus object forwarded to the module on each request.
   */
  private final Provider<EventBusManually> eventBusManuallyProvider;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidePosWebChromeClientFactory(AppModule module,
      Provider<EventBusManually> eventBusManuallyProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.eventBusManuallyProvider = eventBusManuallyProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PosWebChromeClient get() {
    // Java evaluates the arguments left to right, so the event bus provider is queried before the
    // Context provider. Each call repeats both lookups and the module call.
    return providePosWebChromeClient(module, eventBusManuallyProvider.get(), contextProvider.get());
  }

  public static AppModule_ProvidePosWebChromeClientFactory create(AppModule module,
      Provider<EventBusManually> eventBusManuallyProvider, Provider<Context> contextProvider) {
    return new AppModule_ProvidePosWebChromeClientFactory(module, eventBusManuallyProvider, contextProvider);
  }

  public static PosWebChromeClient providePosWebChromeClient(AppModule instance,
      EventBusManually eventBusManually, Context context) {
    // A null return from the module raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providePosWebChromeClient(eventBusManually, context));
  }
}
