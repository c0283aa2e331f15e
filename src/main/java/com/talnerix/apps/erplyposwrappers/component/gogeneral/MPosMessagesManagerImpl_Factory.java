/*
 * Builds an MPosMessagesManagerImpl for Dagger. get() resolves a WebViewWrapper from the stored
 * provider and passes it to newInstance, which calls the constructor, giving a new manager on each
 * call.
 */
package com.talnerix.apps.erplyposwrappers.component.gogeneral;

import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MPosMessagesManagerImpl_Factory implements Factory<MPosMessagesManagerImpl> {
  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public MPosMessagesManagerImpl_Factory(Provider<WebViewWrapper> webViewWrapperProvider) {
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  @Override
  public MPosMessagesManagerImpl get() {
    // The provider is asked again on every get(), so whether managers share one WebViewWrapper
    // depends on how that provider is scoped.
    return newInstance(webViewWrapperProvider.get());
  }

  public static MPosMessagesManagerImpl_Factory create(
      Provider<WebViewWrapper> webViewWrapperProvider) {
    return new MPosMessagesManagerImpl_Factory(webViewWrapperProvider);
  }

  public static MPosMessagesManagerImpl newInstance(WebViewWrapper webViewWrapper) {
    return new MPosMessagesManagerImpl(webViewWrapper);
  }
}
