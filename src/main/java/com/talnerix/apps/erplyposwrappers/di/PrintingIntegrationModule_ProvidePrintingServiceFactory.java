/*
 * Puts together the PrintingService, which has the widest set of inputs in this module. It
 * combines a Context, a PrinterSetting, a GoSdkWrapper and four printer natives:
 * ConfigurableStarPrintNative, ConfigurableEpsonPrintNative, CitizenPrintNativeImpl and
 * ConfigurableRongtaPrintNative. The constructor and create() only store the eight references.
 * get() resolves all seven providers and hands the results to the static providePrintingService.
 * That method calls PrintingIntegrationModule.providePrintingService and rejects a null service.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper;
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.CitizenPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.component.printers.epson.ConfigurableEpsonPrintNative;
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.ConfigurableRongtaPrintNative;
import com.talnerix.apps.erplyposwrappers.component.printers.star.ConfigurableStarPrintNative;
import com.talnerix.apps.erplyposwrappers.service.PrintingService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrintingIntegrationModule_ProvidePrintingServiceFactory implements Factory<PrintingService> {
  private final PrintingIntegrationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<PrinterSetting> settingProvider;

  private final Provider<GoSdkWrapper> goSdkWrapperProvider;

  /**
   * Has the type ConfigurableStarPrintNative, which matches the output of
   * PrintingIntegrationModule_ProvideConfigurableStarPrintNativeFactory. The instance used depends
   * on the provider passed in.
   */
  private final Provider<ConfigurableStarPrintNative> starProvider;

  private final Provider<ConfigurableEpsonPrintNative> epsonProvider;

  /**
   * The Citizen native is requested as the concrete type CitizenPrintNativeImpl, so it comes from
   * whatever supplies that type.
   */
  private final Provider<CitizenPrintNativeImpl> citizenProvider;

  private final Provider<ConfigurableRongtaPrintNative> rongtaPrintNativeProvider;

  public PrintingIntegrationModule_ProvidePrintingServiceFactory(PrintingIntegrationModule module,
      Provider<Context> contextProvider, Provider<PrinterSetting> settingProvider,
      Provider<GoSdkWrapper> goSdkWrapperProvider,
      Provider<ConfigurableStarPrintNative> starProvider,
      Provider<ConfigurableEpsonPrintNative> epsonProvider,
      Provider<CitizenPrintNativeImpl> citizenProvider,
      Provider<ConfigurableRongtaPrintNative> rongtaPrintNativeProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingProvider = settingProvider;
    this.goSdkWrapperProvider = goSdkWrapperProvider;
    this.starProvider = starProvider;
    this.epsonProvider = epsonProvider;
    this.citizenProvider = citizenProvider;
    this.rongtaPrintNativeProvider = rongtaPrintNativeProvider;
  }

  /**
   * Resolves all seven providers before the module is called, left to right: context, setting,
   * goSdkWrapper, star, epson, citizen, rongta. An exception from any provider aborts the call
   * before the module method runs, and the providers after it are never asked.
   */
  @Override
  public PrintingService get() {
    return providePrintingService(module, contextProvider.get(), settingProvider.get(), goSdkWrapperProvider.get(), starProvider.get(), epsonProvider.get(), citizenProvider.get(), rongtaPrintNativeProvider.get());
  }

  public static PrintingIntegrationModule_ProvidePrintingServiceFactory create(
      PrintingIntegrationModule module, Provider<Context> contextProvider,
      Provider<PrinterSetting> settingProvider, Provider<GoSdkWrapper> goSdkWrapperProvider,
      Provider<ConfigurableStarPrintNative> starProvider,
      Provider<ConfigurableEpsonPrintNative> epsonProvider,
      Provider<CitizenPrintNativeImpl> citizenProvider,
      Provider<ConfigurableRongtaPrintNative> rongtaPrintNativeProvider) {
    return new PrintingIntegrationModule_ProvidePrintingServiceFactory(module, contextProvider, settingProvider, goSdkWrapperProvider, starProvider, epsonProvider, citizenProvider, rongtaPrintNativeProvider);
  }

  /**
   * The parameter order must mirror PrintingIntegrationModule.providePrintingService, and this
   * order also fixes the order of the get() arguments. A null from the module raises
   * NullPointerException through checkNotNullFromProvides.
   */
  public static PrintingService providePrintingService(PrintingIntegrationModule instance,
      Context context, PrinterSetting setting, GoSdkWrapper goSdkWrapper,
      ConfigurableStarPrintNative starNative, ConfigurableEpsonPrintNative epsonNative,
      CitizenPrintNativeImpl citizenNative, ConfigurableRongtaPrintNative rongtaNative) {
    return Preconditions.checkNotNullFromProvides(instance.providePrintingService(context, setting, goSdkWrapper, starNative, epsonNative, citizenNative, rongtaNative));
  }
}
