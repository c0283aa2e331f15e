/*
 * Creates a ConfigurableRongtaPrintNative from an Android Context, a PrinterSetting and a
 * WebViewWrapper through PrintingIntegrationModule.provideConfigurableRongtaPrintNative.
 * Construction and create() only record providers. The dependencies are resolved lazily in get(),
 * and the static helper makes the module call and null check.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.ConfigurableRongtaPrintNative;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrintingIntegrationModule_ProvideConfigurableRongtaPrintNativeFactory implements Factory<ConfigurableRongtaPrintNative> {
  private final PrintingIntegrationModule module;

  private final Provider<Context> contextProvider;

  /**
   * Same Provider<PrinterSetting> type that PrintingIntegrationModule_ProvidePrinterSettingFactory
   * produces. Sharing of the setting object across calls depends on that provider.
   */
  private final Provider<PrinterSetting> settingProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public PrintingIntegrationModule_ProvideConfigurableRongtaPrintNativeFactory(
      PrintingIntegrationModule module, Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingProvider = settingProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  /**
   * Evaluates context, setting, then webViewWrapper left to right on every call, in step with the
   * module method's parameters. A failure in one provider leaves the later ones unqueried.
   */
  @Override
  public ConfigurableRongtaPrintNative get() {
    return provideConfigurableRongtaPrintNative(module, contextProvider.get(), settingProvider.get(), webViewWrapperProvider.get());
  }

  public static PrintingIntegrationModule_ProvideConfigurableRongtaPrintNativeFactory create(
      PrintingIntegrationModule module, Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    return new PrintingIntegrationModule_ProvideConfigurableRongtaPrintNativeFactory(module, contextProvider, settingProvider, webViewWrapperProvider);
  }

  /**
   * Static helper that needs no factory. checkNotNullFromProvides turns a null module result into
   * a NullPointerException.
   */
  public static ConfigurableRongtaPrintNative provideConfigurableRongtaPrintNative(
      PrintingIntegrationModule instance, Context context, PrinterSetting setting,
      WebViewWrapper webViewWrapper) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfigurableRongtaPrintNative(context, setting, webViewWrapper));
  }
}
