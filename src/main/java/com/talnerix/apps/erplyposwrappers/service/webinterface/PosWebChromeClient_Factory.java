/*
 * Produces PosWebChromeClient objects from providers of EventBusManually and Context, resolving
 * both only when get is called and passing them to the constructor in that order. Static create
 * builds the factory from providers, while newInstance takes values that are already resolved.
 */
package com.talnerix.apps.erplyposwrappers.service.webinterface;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.config.EventBusManually;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PosWebChromeClient_Factory implements Factory<PosWebChromeClient> {
  private final Provider<EventBusManually> eventBusManuallyProvider;

  private final Provider<Context> contextProvider;

  public PosWebChromeClient_Factory(Provider<EventBusManually> eventBusManuallyProvider,
      Provider<Context> contextProvider) {
    this.eventBusManuallyProvider = eventBusManuallyProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PosWebChromeClient get() {
    // The event bus is resolved before the context, and if either provider throws, no client is
    // built.
    return newInstance(eventBusManuallyProvider.get(), contextProvider.get());
  }

  public static PosWebChromeClient_Factory create(
      Provider<EventBusManually> eventBusManuallyProvider, Provider<Context> contextProvider) {
    return new PosWebChromeClient_Factory(eventBusManuallyProvider, contextProvider);
  }

  public static PosWebChromeClient newInstance(EventBusManually eventBusManually, Context context) {
    return new PosWebChromeClient(eventBusManually, context);
  }
}
