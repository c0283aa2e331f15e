/*
 * Supplies RongtaPrintNativeImpl objects to Dagger from a Context, a PrinterSetting and a
 * WebViewWrapper. The factory only stores the providers. Each get resolves them and forwards the
 * values to newInstance, which invokes the constructor.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.rongta;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RongtaPrintNativeImpl_Factory implements Factory<RongtaPrintNativeImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PrinterSetting> settingProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public RongtaPrintNativeImpl_Factory(Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider, Provider<WebViewWrapper> webViewWrapperProvider) {
    this.contextProvider = contextProvider;
    this.settingProvider = settingProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  /**
   * Returns a new printer on every call. The three dependencies are fetched fresh from their
   * providers each time, in the order context, setting, wrapper.
   */
  @Override
  public RongtaPrintNativeImpl get() {
    return newInstance(contextProvider.get(), settingProvider.get(), webViewWrapperProvider.get());
  }

  public static RongtaPrintNativeImpl_Factory create(Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider, Provider<WebViewWrapper> webViewWrapperProvider) {
    return new RongtaPrintNativeImpl_Factory(contextProvider, settingProvider, webViewWrapperProvider);
  }

  /**
   * Lets callers construct the printer without providers. Parameters follow constructor order:
   * context, setting, then wrapper.
   */
  public static RongtaPrintNativeImpl newInstance(Context context, PrinterSetting setting,
      WebViewWrapper webViewWrapper) {
    return new RongtaPrintNativeImpl(context, setting, webViewWrapper);
  }
}
