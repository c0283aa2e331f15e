/*
 * Creates a ConfigurableEpsonPrintNative by handing an Android Context, a PrinterSetting and a
 * WebViewWrapper to PrintingIntegrationModule.provideConfigurableEpsonPrintNative. The factory
 * only holds the module and three providers. Every dependency is fetched inside get(), so nothing
 * is resolved when the factory is built.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.component.printers.epson.ConfigurableEpsonPrintNative;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrintingIntegrationModule_ProvideConfigurableEpsonPrintNativeFactory implements Factory<ConfigurableEpsonPrintNative> {
  private final PrintingIntegrationModule module;

  private final Provider<Context> contextProvider;

  /**
   * Matches the output type of PrintingIntegrationModule_ProvidePrinterSettingFactory. Whether one
   * setting is shared across calls is decided by the provider, not here.
   */
  private final Provider<PrinterSetting> settingProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public PrintingIntegrationModule_ProvideConfigurableEpsonPrintNativeFactory(
      PrintingIntegrationModule module, Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingProvider = settingProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  /**
   * Fetches context, setting and webViewWrapper in that order on each call, following the module
   * method's parameter order. An exception from an earlier provider skips the later ones.
   */
  @Override
  public ConfigurableEpsonPrintNative get() {
    return provideConfigurableEpsonPrintNative(module, contextProvider.get(), settingProvider.get(), webViewWrapperProvider.get());
  }

  public static PrintingIntegrationModule_ProvideConfigurableEpsonPrintNativeFactory create(
      PrintingIntegrationModule module, Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    return new PrintingIntegrationModule_ProvideConfigurableEpsonPrintNativeFactory(module, contextProvider, settingProvider, webViewWrapperProvider);
  }

  /**
   * Can be called without a factory instance. A null result from the module raises
   * NullPointerException through checkNotNullFromProvides.
   */
  public static ConfigurableEpsonPrintNative provideConfigurableEpsonPrintNative(
      PrintingIntegrationModule instance, Context context, PrinterSetting setting,
      WebViewWrapper webViewWrapper) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfigurableEpsonPrintNative(context, setting, webViewWrapper));
  }
}
