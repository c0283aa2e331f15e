/*
 * Creates a ConfigurableStarPrintNative through
 * PrintingIntegrationModule.provideConfigurableStarPrintNative. Its inputs come in a different
 * order from the sibling printer factories: WebViewWrapper first, then Context, then
 * PrinterSetting. The constructor, create(), get() and the static helper all keep that order, so
 * any change must be applied to all four together.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.component.printers.star.ConfigurableStarPrintNative;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrintingIntegrationModule_ProvideConfigurableStarPrintNativeFactory implements Factory<ConfigurableStarPrintNative> {
  private final PrintingIntegrationModule module;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  /**
   * Stored after the WebViewWrapper provider, unlike the other printer factories, matching the
   * module method's parameter order.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PrinterSetting> settingProvider;

  public PrintingIntegrationModule_ProvideConfigurableStarPrintNativeFactory(
      PrintingIntegrationModule module, Provider<WebViewWrapper> webViewWrapperProvider,
      Provider<Context> contextProvider, Provider<PrinterSetting> settingProvider) {
    this.module = module;
    this.webViewWrapperProvider = webViewWrapperProvider;
    this.contextProvider = contextProvider;
    this.settingProvider = settingProvider;
  }

  /**
   * Asks webViewWrapper first, then context, then setting. Because Java evaluates arguments left
   * to right, a failure in the WebViewWrapper provider stops the call before Context or
   * PrinterSetting is fetched.
   */
  @Override
  public ConfigurableStarPrintNative get() {
    return provideConfigurableStarPrintNative(module, webViewWrapperProvider.get(), contextProvider.get(), settingProvider.get());
  }

  public static PrintingIntegrationModule_ProvideConfigurableStarPrintNativeFactory create(
      PrintingIntegrationModule module, Provider<WebViewWrapper> webViewWrapperProvider,
      Provider<Context> contextProvider, Provider<PrinterSetting> settingProvider) {
    return new PrintingIntegrationModule_ProvideConfigurableStarPrintNativeFactory(module, webViewWrapperProvider, contextProvider, settingProvider);
  }

  /**
   * Static form that can be called without a factory. A null from the module raises
   * NullPointerException through checkNotNullFromProvides.
   */
  public static ConfigurableStarPrintNative provideConfigurableStarPrintNative(
      PrintingIntegrationModule instance, WebViewWrapper webViewWrapper, Context context,
      PrinterSetting setting) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfigurableStarPrintNative(webViewWrapper, context, setting));
  }
}
