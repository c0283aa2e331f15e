/*
 * Creates PosMessagesProducerImpl objects from a single WebViewWrapper provider, resolving the
 * wrapper only when get is called.
 */
package com.talnerix.apps.erplyposwrappers.service;

import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PosMessagesProducerImpl_Factory implements Factory<PosMessagesProducerImpl> {
  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public PosMessagesProducerImpl_Factory(Provider<WebViewWrapper> webViewWrapperProvider) {
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  @Override
  public PosMessagesProducerImpl get() {
    // The wrapper is fetched again on each call, so the producer shares a wrapper with other
    // objects only if that binding is scoped.
    return newInstance(webViewWrapperProvider.get());
  }

  public static PosMessagesProducerImpl_Factory create(
      Provider<WebViewWrapper> webViewWrapperProvider) {
    return new PosMessagesProducerImpl_Factory(webViewWrapperProvider);
  }

  public static PosMessagesProducerImpl newInstance(WebViewWrapper webViewWrapper) {
    return new PosMessagesProducerImpl(webViewWrapper);
  }
}
