/*
 * Builds the WebViewWrapper from five dependencies through AppModule.provideWebViewWrapper: a
 * Context, the PosWebViewClient, the PosWebChromeClient, the PosJavaScriptInterface and the
 * GeneralSettings. Each comes from a provider held since construction and is resolved only inside
 * get(). The wrapper returned by the module must be non-null.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings;
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosJavaScriptInterface;
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosWebChromeClient;
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosWebViewClient;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideWebViewWrapperFactory implements Factory<WebViewWrapper> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  /**
   * Resolving this provider leads to the PosWebViewClient factory in this package, which itself
   * reads a Context.
   */
  private final Provider<PosWebViewClient> posWebViewClientProvider;

  private final Provider<PosWebChromeClient> posWebChromeClientProvider;

  /**
   * The JavaScript interface factory also draws on GeneralSettings. So a single wrapper request
   * can ask for settings more than once, once here and once through settingsProvider.
   */
  private final Provider<PosJavaScriptInterface> javaScriptInterfaceProvider;

  /**
   * Settings passed straight to the module alongside the web components.
   */
  private final Provider<GeneralSettings> settingsProvider;

  public AppModule_ProvideWebViewWrapperFactory(AppModule module,
      Provider<Context> contextProvider, Provider<PosWebViewClient> posWebViewClientProvider,
      Provider<PosWebChromeClient> posWebChromeClientProvider,
      Provider<PosJavaScriptInterface> javaScriptInterfaceProvider,
      Provider<GeneralSettings> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.posWebViewClientProvider = posWebViewClientProvider;
    this.posWebChromeClientProvider = posWebChromeClientProvider;
    this.javaScriptInterfaceProvider = javaScriptInterfaceProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public WebViewWrapper get() {
    // Argument evaluation runs left to right, so the Context is obtained first and the
    // GeneralSettings last. Every call performs all five lookups and a new module call, because
    // nothing is stored.
    return provideWebViewWrapper(module, contextProvider.get(), posWebViewClientProvider.get(), posWebChromeClientProvider.get(), javaScriptInterfaceProvider.get(), settingsProvider.get());
  }

  public static AppModule_ProvideWebViewWrapperFactory create(AppModule module,
      Provider<Context> contextProvider, Provider<PosWebViewClient> posWebViewClientProvider,
      Provider<PosWebChromeClient> posWebChromeClientProvider,
      Provider<PosJavaScriptInterface> javaScriptInterfaceProvider,
      Provider<GeneralSettings> settingsProvider) {
    return new AppModule_ProvideWebViewWrapperFactory(module, contextProvider, posWebViewClientProvider, posWebChromeClientProvider, javaScriptInterfaceProvider, settingsProvider);
  }

  /**
   * Lets callers hand in ready-made components directly. Only the module's return value is checked
   * for null, not the arguments.
   */
  public static WebViewWrapper provideWebViewWrapper(AppModule instance, Context context,
      PosWebViewClient posWebViewClient, PosWebChromeClient posWebChromeClient,
      PosJavaScriptInterface javaScriptInterface, GeneralSettings settings) {
    return Preconditions.checkNotNullFromProvides(instance.provideWebViewWrapper(context, posWebViewClient, posWebChromeClient, javaScriptInterface, settings));
  }
}
