/*
 * Builds CayanMiniNativeInterfaceImpl objects by pulling a Context and a BroadcastReceiver from
 * their providers each time get is called, then passing them to the constructor in that order. The
 * static create and newInstance methods let a caller build the factory, or the object itself,
 * without first holding a factory instance.
 */
package com.talnerix.apps.erplyposwrappers.service;

import android.content.BroadcastReceiver;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CayanMiniNativeInterfaceImpl_Factory implements Factory<CayanMiniNativeInterfaceImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<BroadcastReceiver> broadcastReceiverProvider;

  public CayanMiniNativeInterfaceImpl_Factory(Provider<Context> contextProvider,
      Provider<BroadcastReceiver> broadcastReceiverProvider) {
    this.contextProvider = contextProvider;
    this.broadcastReceiverProvider = broadcastReceiverProvider;
  }

  @Override
  public CayanMiniNativeInterfaceImpl get() {
    // Both providers are queried on every call, so whether the context and receiver are shared or
    // fresh depends on how those bindings are scoped.
    return newInstance(contextProvider.get(), broadcastReceiverProvider.get());
  }

  public static CayanMiniNativeInterfaceImpl_Factory create(
      Provider<Context> contextProvider, Provider<BroadcastReceiver> broadcastReceiverProvider) {
    return new CayanMiniNativeInterfaceImpl_Factory(contextProvider, broadcastReceiverProvider);
  }

  public static CayanMiniNativeInterfaceImpl newInstance(Context context,
      BroadcastReceiver broadcastReceiver) {
    return new CayanMiniNativeInterfaceImpl(context, broadcastReceiver);
  }
}
