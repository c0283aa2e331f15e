/*
 * Creates a ConfigurableCitizenPrintNative from an Android Context, a PrinterSetting and a
 * WebViewWrapper through PrintingIntegrationModule.provideConfigurableCitizenPrintNative.
 * Providers are stored at construction and asked only when get() runs, so building this factory
 * creates none of its dependencies.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.citizen.ConfigurableCitizenPrintNative;
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrintingIntegrationModule_ProvideConfigurableCitizenPrintNativeFactory implements Factory<ConfigurableCitizenPrintNative> {
  private final PrintingIntegrationModule module;

  private final Provider<Context> contextProvider;

  /**
   * Provider<PrinterSetting> is the type PrintingIntegrationModule_ProvidePrinterSettingFactory
   * yields. Whether repeated get() calls share one setting object depends on the provider passed
   * in.
   */
  private final Provider<PrinterSetting> settingProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public PrintingIntegrationModule_ProvideConfigurableCitizenPrintNativeFactory(
      PrintingIntegrationModule module, Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingProvider = settingProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  /**
   * Asks for context, then setting, then webViewWrapper on every call, the same order as the
   * module method's parameters. The three types differ, so a mismatched argument order would fail
   * to compile.
   */
  @Override
  public ConfigurableCitizenPrintNative get() {
    return provideConfigurableCitizenPrintNative(module, contextProvider.get(), settingProvider.get(), webViewWrapperProvider.get());
  }

  public static PrintingIntegrationModule_ProvideConfigurableCitizenPrintNativeFactory create(
      PrintingIntegrationModule module, Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    return new PrintingIntegrationModule_ProvideConfigurableCitizenPrintNativeFactory(module, contextProvider, settingProvider, webViewWrapperProvider);
  }

  /**
   * Static form that works without a factory. checkNotNullFromProvides throws NullPointerException
   * if the module returns null instead of a print native.
   */
  public static ConfigurableCitizenPrintNative provideConfigurableCitizenPrintNative(
      PrintingIntegrationModule instance, Context context, PrinterSetting setting,
      WebViewWrapper webViewWrapper) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfigurableCitizenPrintNative(context, setting, webViewWrapper));
  }
}
