/*
 * Builds StarPrintNativeImpl objects for Dagger from Context, WebViewWrapper and PrinterSetting
 * providers. create only stores the providers. get resolves all three and passes them to
 * newInstance, which calls the constructor.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.star;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StarPrintNativeImpl_Factory implements Factory<StarPrintNativeImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  private final Provider<PrinterSetting> settingProvider;

  public StarPrintNativeImpl_Factory(Provider<Context> contextProvider,
      Provider<WebViewWrapper> webViewWrapperProvider, Provider<PrinterSetting> settingProvider) {
    this.contextProvider = contextProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
    this.settingProvider = settingProvider;
  }

  /**
   * Providers are resolved in the order context, wrapper, setting, and a new printer results on
   * every call.
   */
  @Override
  public StarPrintNativeImpl get() {
    return newInstance(contextProvider.get(), webViewWrapperProvider.get(), settingProvider.get());
  }

  public static StarPrintNativeImpl_Factory create(Provider<Context> contextProvider,
      Provider<WebViewWrapper> webViewWrapperProvider, Provider<PrinterSetting> settingProvider) {
    return new StarPrintNativeImpl_Factory(contextProvider, webViewWrapperProvider, settingProvider);
  }

  /**
   * The WebViewWrapper comes before the PrinterSetting here, unlike the Epson and Rongta
   * factories. The two are distinct types, so a swapped argument is caught at compile time rather
   * than at run time.
   */
  public static StarPrintNativeImpl newInstance(Context context, WebViewWrapper webViewWrapper,
      PrinterSetting setting) {
    return new StarPrintNativeImpl(context, webViewWrapper, setting);
  }
}
