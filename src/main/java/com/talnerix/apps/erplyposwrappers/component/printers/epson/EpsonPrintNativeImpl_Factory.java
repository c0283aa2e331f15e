/*
 * Builds EpsonPrintNativeImpl objects for Dagger from an Android Context, a PrinterSetting and a
 * WebViewWrapper. create wraps the three providers in a factory. get resolves each provider and
 * hands the values to newInstance, which calls the constructor directly.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.epson;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EpsonPrintNativeImpl_Factory implements Factory<EpsonPrintNativeImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PrinterSetting> settingProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public EpsonPrintNativeImpl_Factory(Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider, Provider<WebViewWrapper> webViewWrapperProvider) {
    this.contextProvider = contextProvider;
    this.settingProvider = settingProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  /**
   * Calls each provider once per call. Whether two printers share a setting or wrapper therefore
   * depends on how those providers are scoped.
   */
  @Override
  public EpsonPrintNativeImpl get() {
    return newInstance(contextProvider.get(), settingProvider.get(), webViewWrapperProvider.get());
  }

  public static EpsonPrintNativeImpl_Factory create(Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider, Provider<WebViewWrapper> webViewWrapperProvider) {
    return new EpsonPrintNativeImpl_Factory(contextProvider, settingProvider, webViewWrapperProvider);
  }

  /**
   * Builds an instance from dependencies the caller already holds, with no providers involved.
   * Argument order matches the constructor: context, setting, wrapper.
   */
  public static EpsonPrintNativeImpl newInstance(Context context, PrinterSetting setting,
      WebViewWrapper webViewWrapper) {
    return new EpsonPrintNativeImpl(context, setting, webViewWrapper);
  }
}
