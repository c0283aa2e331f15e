/*
 * Builds a CitizenPrintNativeImpl for Dagger from a Context, the PrinterSetting and a
 * WebViewWrapper. The three providers are stored at construction and resolved only in get(), which
 * forwards them to newInstance and so to the constructor.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.citizen;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CitizenPrintNativeImpl_Factory implements Factory<CitizenPrintNativeImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PrinterSetting> settingProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public CitizenPrintNativeImpl_Factory(Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider, Provider<WebViewWrapper> webViewWrapperProvider) {
    this.contextProvider = contextProvider;
    this.settingProvider = settingProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  @Override
  public CitizenPrintNativeImpl get() {
    // The providers are called in the order context, setting, web view wrapper, once per get().
    // Each call returns a new CitizenPrintNativeImpl built from whatever those providers yield at
    // that moment.
    return newInstance(contextProvider.get(), settingProvider.get(), webViewWrapperProvider.get());
  }

  public static CitizenPrintNativeImpl_Factory create(Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider, Provider<WebViewWrapper> webViewWrapperProvider) {
    return new CitizenPrintNativeImpl_Factory(contextProvider, settingProvider, webViewWrapperProvider);
  }

  /**
   * newInstance is the single place the constructor is called, shared by get() and by callers that
   * hold the values directly.
   */
  public static CitizenPrintNativeImpl newInstance(Context context, PrinterSetting setting,
      WebViewWrapper webViewWrapper) {
    return new CitizenPrintNativeImpl(context, setting, webViewWrapper);
  }
}
