/*
 * Assembles WebViewWrapperImpl objects from five injected pieces: a Context, the PosWebViewClient,
 * the PosWebChromeClient, the PosJavaScriptInterface and the GeneralSettings. The providers are
 * stored at construction and read only inside get, so each call resolves all five again and passes
 * them to the constructor in a fixed order. Static create builds the factory directly from
 * providers, and newInstance lets a caller pass values that are already resolved.
 */
package com.talnerix.apps.erplyposwrappers.service.webinterface;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebViewWrapperImpl_Factory implements Factory<WebViewWrapperImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PosWebViewClient> posWebViewClientProvider;

  private final Provider<PosWebChromeClient> posWebChromeClientProvider;

  private final Provider<PosJavaScriptInterface> javaScriptInterfaceProvider;

  private final Provider<GeneralSettings> generalSettingProvider;

  public WebViewWrapperImpl_Factory(Provider<Context> contextProvider,
      Provider<PosWebViewClient> posWebViewClientProvider,
      Provider<PosWebChromeClient> posWebChromeClientProvider,
      Provider<PosJavaScriptInterface> javaScriptInterfaceProvider,
      Provider<GeneralSettings> generalSettingProvider) {
    this.contextProvider = contextProvider;
    this.posWebViewClientProvider = posWebViewClientProvider;
    this.posWebChromeClientProvider = posWebChromeClientProvider;
    this.javaScriptInterfaceProvider = javaScriptInterfaceProvider;
    this.generalSettingProvider = generalSettingProvider;
  }

  @Override
  public WebViewWrapperImpl get() {
    // Providers are called left to right, context first and settings last, so if a later provider
    // fails, the earlier ones have already been resolved. The five parameter types are all
    // distinct, so reordering arguments here or in newInstance would fail to compile.
    return newInstance(contextProvider.get(), posWebViewClientProvider.get(), posWebChromeClientProvider.get(), javaScriptInterfaceProvider.get(), generalSettingProvider.get());
  }

  public static WebViewWrapperImpl_Factory create(Provider<Context> contextProvider,
      Provider<PosWebViewClient> posWebViewClientProvider,
      Provider<PosWebChromeClient> posWebChromeClientProvider,
      Provider<PosJavaScriptInterface> javaScriptInterfaceProvider,
      Provider<GeneralSettings> generalSettingProvider) {
    return new WebViewWrapperImpl_Factory(contextProvider, posWebViewClientProvider, posWebChromeClientProvider, javaScriptInterfaceProvider, generalSettingProvider);
  }

  public static WebViewWrapperImpl newInstance(Context context, PosWebViewClient posWebViewClient,
      PosWebChromeClient posWebChromeClient, PosJavaScriptInterface javaScriptInterface,
      GeneralSettings generalSetting) {
    return new WebViewWrapperImpl(context, posWebViewClient, posWebChromeClient, javaScriptInterface, generalSetting);
  }
}
