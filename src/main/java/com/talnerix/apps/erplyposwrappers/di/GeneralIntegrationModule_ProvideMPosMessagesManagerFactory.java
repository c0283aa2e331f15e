/*
 * Supplies an MPosMessagesManager on request. get() pulls a WebViewWrapper from its provider,
 * passes it to GeneralIntegrationModule.provideMPosMessagesManager and rejects a null result.
 */
package com.talnerix.apps.erplyposwrappers.di;

import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import contractsnative.MPosMessagesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeneralIntegrationModule_ProvideMPosMessagesManagerFactory implements Factory<MPosMessagesManager> {
  private final GeneralIntegrationModule module;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public GeneralIntegrationModule_ProvideMPosMessagesManagerFactory(GeneralIntegrationModule module,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    this.module = module;
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  /**
   * Asks the WebViewWrapper provider again on every call, so whether the same wrapper is reused is
   * up to that provider and not to this class.
   */
  @Override
  public MPosMessagesManager get() {
    return provideMPosMessagesManager(module, webViewWrapperProvider.get());
  }

  public static GeneralIntegrationModule_ProvideMPosMessagesManagerFactory create(GeneralIntegrationModule module,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    return new GeneralIntegrationModule_ProvideMPosMessagesManagerFactory(module, webViewWrapperProvider);
  }

  /**
   * Static entry point that needs no factory instance. checkNotNullFromProvides throws
   * NullPointerException if the module method returns null.
   */
  public static MPosMessagesManager provideMPosMessagesManager(GeneralIntegrationModule instance,
      WebViewWrapper webViewWrapper) {
    return Preconditions.checkNotNullFromProvides(instance.provideMPosMessagesManager(webViewWrapper));
  }
}
