/*
 * Builds a GoWrapperPrintingService for Dagger from seven dependencies: an Android Context, the
 * printer settings, the GoSdkWrapper and one configurable native printer object each for Star,
 * Epson, Citizen and Rongta. The constructor only stores the providers. get() resolves all seven
 * and passes them to newInstance, which calls the service constructor. create() is a static
 * alternative to the constructor.
 */
package com.talnerix.apps.erplyposwrappers.component.printers;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper;
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.ConfigurableCitizenPrintNative;
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.component.printers.epson.ConfigurableEpsonPrintNative;
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.ConfigurableRongtaPrintNative;
import com.talnerix.apps.erplyposwrappers.component.printers.star.ConfigurableStarPrintNative;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoWrapperPrintingService_Factory implements Factory<GoWrapperPrintingService> {
  /**
   * Each provider field is only read inside get(). None is resolved when the factory is built, so
   * making the factory creates no dependency.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PrinterSetting> printerSettingProvider;

  private final Provider<GoSdkWrapper> goSdkWrapperProvider;

  private final Provider<ConfigurableStarPrintNative> starPrintNativeProvider;

  private final Provider<ConfigurableEpsonPrintNative> epsonPrintNativeProvider;

  private final Provider<ConfigurableCitizenPrintNative> citizenPrintNativeProvider;

  private final Provider<ConfigurableRongtaPrintNative> rongtaPrintNativeProvider;

  /**
   * The argument order here must match create(), which forwards its parameters positionally in the
   * same sequence.
   */
  public GoWrapperPrintingService_Factory(Provider<Context> contextProvider,
      Provider<PrinterSetting> printerSettingProvider,
      Provider<GoSdkWrapper> goSdkWrapperProvider,
      Provider<ConfigurableStarPrintNative> starPrintNativeProvider,
      Provider<ConfigurableEpsonPrintNative> epsonPrintNativeProvider,
      Provider<ConfigurableCitizenPrintNative> citizenPrintNativeProvider,
      Provider<ConfigurableRongtaPrintNative> rongtaPrintNativeProvider) {
    this.contextProvider = contextProvider;
    this.printerSettingProvider = printerSettingProvider;
    this.goSdkWrapperProvider = goSdkWrapperProvider;
    this.starPrintNativeProvider = starPrintNativeProvider;
    this.epsonPrintNativeProvider = epsonPrintNativeProvider;
    this.citizenPrintNativeProvider = citizenPrintNativeProvider;
    this.rongtaPrintNativeProvider = rongtaPrintNativeProvider;
  }

  @Override
  public GoWrapperPrintingService get() {
    // Java evaluates arguments left to right, so the providers are called from context through to
    // Rongta in this order. That matters only if a provider has side effects. Every call to get()
    // resolves all seven again and builds a new service.
    return newInstance(contextProvider.get(), printerSettingProvider.get(), goSdkWrapperProvider.get(), starPrintNativeProvider.get(), epsonPrintNativeProvider.get(), citizenPrintNativeProvider.get(), rongtaPrintNativeProvider.get());
  }

  public static GoWrapperPrintingService_Factory create(Provider<Context> contextProvider,
      Provider<PrinterSetting> printerSettingProvider,
      Provider<GoSdkWrapper> goSdkWrapperProvider,
      Provider<ConfigurableStarPrintNative> starPrintNativeProvider,
      Provider<ConfigurableEpsonPrintNative> epsonPrintNativeProvider,
      Provider<ConfigurableCitizenPrintNative> citizenPrintNativeProvider,
      Provider<ConfigurableRongtaPrintNative> rongtaPrintNativeProvider) {
    return new GoWrapperPrintingService_Factory(contextProvider, printerSettingProvider, goSdkWrapperProvider, starPrintNativeProvider, epsonPrintNativeProvider, citizenPrintNativeProvider, rongtaPrintNativeProvider);
  }

  /**
   * Builds the service from values the caller has already resolved, skipping the providers. get()
   * goes through here, so any change to the constructor's parameters must be mirrored in this
   * method.
   */
  public static GoWrapperPrintingService newInstance(Context context,
      PrinterSetting printerSetting, GoSdkWrapper goSdkWrapper,
      ConfigurableStarPrintNative starPrintNative,
      ConfigurableEpsonPrintNative epsonPrintNative,
      ConfigurableCitizenPrintNative citizenPrintNative,
      ConfigurableRongtaPrintNative rongtaPrintNative) {
    return new GoWrapperPrintingService(context, printerSetting, goSdkWrapper, starPrintNative, epsonPrintNative, citizenPrintNative, rongtaPrintNative);
  }
}
