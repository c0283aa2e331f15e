/*
 * Completes an existing PrinterSettingsFragment by setting six fields: the printer setting, the
 * general settings, the printer setting controller and three printer objects named for Epson,
 * Citizen and Rongta. The injector stores a provider for each field and reads them only inside
 * injectMembers, one at a time in declaration order, assigning each result before resolving the
 * next. The static inject methods each assign one field without any checks and can be used alone
 * to set a single field.
 */
package com.talnerix.apps.erplyposwrappers.view;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings;
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.CitizenPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSettingController;
import com.talnerix.apps.erplyposwrappers.component.printers.epson.EpsonPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.RongtaPrintNativeImpl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrinterSettingsFragment_MembersInjector implements MembersInjector<PrinterSettingsFragment> {
  private final Provider<PrinterSetting> printerSettingProvider;

  private final Provider<GeneralSettings> generalSettingsProvider;

  private final Provider<PrinterSettingController> printerSettingControllerProvider;

  private final Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider;

  private final Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider;

  private final Provider<RongtaPrintNativeImpl> rongtaPrintNativeImplProvider;

  /**
   * All six parameters have distinct types, so passing the providers in the wrong order fails to
   * compile rather than filling the wrong field. create passes its arguments straight through in
   * this same order.
   */
  public PrinterSettingsFragment_MembersInjector(Provider<PrinterSetting> printerSettingProvider,
      Provider<GeneralSettings> generalSettingsProvider,
      Provider<PrinterSettingController> printerSettingControllerProvider,
      Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider,
      Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider,
      Provider<RongtaPrintNativeImpl> rongtaPrintNativeImplProvider) {
    this.printerSettingProvider = printerSettingProvider;
    this.generalSettingsProvider = generalSettingsProvider;
    this.printerSettingControllerProvider = printerSettingControllerProvider;
    this.epsonPrintNativeImplProvider = epsonPrintNativeImplProvider;
    this.citizenPrintNativeImplProvider = citizenPrintNativeImplProvider;
    this.rongtaPrintNativeImplProvider = rongtaPrintNativeImplProvider;
  }

  public static MembersInjector<PrinterSettingsFragment> create(
      Provider<PrinterSetting> printerSettingProvider,
      Provider<GeneralSettings> generalSettingsProvider,
      Provider<PrinterSettingController> printerSettingControllerProvider,
      Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider,
      Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider,
      Provider<RongtaPrintNativeImpl> rongtaPrintNativeImplProvider) {
    return new PrinterSettingsFragment_MembersInjector(printerSettingProvider, generalSettingsProvider, printerSettingControllerProvider, epsonPrintNativeImplProvider, citizenPrintNativeImplProvider, rongtaPrintNativeImplProvider);
  }

  @Override
  public void injectMembers(PrinterSettingsFragment instance) {
    // Each get happens just before its assignment. If a later provider throws, for example the
    // Rongta one, the first five fields are already set and the fragment is left partly injected.
    injectPrinterSetting(instance, printerSettingProvider.get());
    injectGeneralSettings(instance, generalSettingsProvider.get());
    injectPrinterSettingController(instance, printerSettingControllerProvider.get());
    // All three printer objects are resolved and stored on every injection; none of them is chosen
    // conditionally.
    injectEpsonPrintNativeImpl(instance, epsonPrintNativeImplProvider.get());
    injectCitizenPrintNativeImpl(instance, citizenPrintNativeImplProvider.get());
    injectRongtaPrintNativeImpl(instance, rongtaPrintNativeImplProvider.get());
  }

  /**
   * These direct field writes require printerSetting and the other target fields to be visible
   * from this package, so they cannot be private in the fragment.
   */
  public static void injectPrinterSetting(PrinterSettingsFragment instance,
      PrinterSetting printerSetting) {
    instance.printerSetting = printerSetting;
  }

  public static void injectGeneralSettings(PrinterSettingsFragment instance,
      GeneralSettings generalSettings) {
    instance.generalSettings = generalSettings;
  }

  public static void injectPrinterSettingController(PrinterSettingsFragment instance,
      PrinterSettingController printerSettingController) {
    instance.printerSettingController = printerSettingController;
  }

  public static void injectEpsonPrintNativeImpl(PrinterSettingsFragment instance,
      EpsonPrintNativeImpl epsonPrintNativeImpl) {
    instance.epsonPrintNativeImpl = epsonPrintNativeImpl;
  }

  public static void injectCitizenPrintNativeImpl(PrinterSettingsFragment instance,
      CitizenPrintNativeImpl citizenPrintNativeImpl) {
    instance.citizenPrintNativeImpl = citizenPrintNativeImpl;
  }

  public static void injectRongtaPrintNativeImpl(PrinterSettingsFragment instance,
      RongtaPrintNativeImpl rongtaPrintNativeImpl) {
    instance.rongtaPrintNativeImpl = rongtaPrintNativeImpl;
  }
}
