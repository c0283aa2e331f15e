/*
 * Supplies a PrinterSetting built by PrintingIntegrationModule.providePrinterSetting from an
 * Android Context. This is the same PrinterSetting type that the printer-native factories and the
 * PrintingService factory take through their settingProvider.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrintingIntegrationModule_ProvidePrinterSettingFactory implements Factory<PrinterSetting> {
  private final PrintingIntegrationModule module;

  private final Provider<Context> contextProvider;

  public PrintingIntegrationModule_ProvidePrinterSettingFactory(PrintingIntegrationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call fetches the Context and calls the module again. Any sharing of a single
   * PrinterSetting has to come from the provider that wraps this factory.
   */
  @Override
  public PrinterSetting get() {
    return providePrinterSetting(module, contextProvider.get());
  }

  public static PrintingIntegrationModule_ProvidePrinterSettingFactory create(
      PrintingIntegrationModule module, Provider<Context> contextProvider) {
    return new PrintingIntegrationModule_ProvidePrinterSettingFactory(module, contextProvider);
  }

  /**
   * A null return from the module becomes a NullPointerException here.
   */
  public static PrinterSetting providePrinterSetting(PrintingIntegrationModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providePrinterSetting(context));
  }
}
