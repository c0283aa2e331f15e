/*
 * Builds a PrinterSettingController in two steps. It first calls the constructor with a Context,
 * the PrintingService and the CafaHelper. It then assigns the Epson, Star and Citizen native
 * printer objects to the controller's fields through the static methods of
 * PrinterSettingController_MembersInjector. Six providers are stored, three for the constructor
 * and three for the fields, and all are resolved on each get().
 */
package com.talnerix.apps.erplyposwrappers.component.printers.config;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.printers.citizen.CitizenPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.epson.EpsonPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.service.PrintingService;
import com.talnerix.apps.erplyposwrappers.service.cafaservice.CafaHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrinterSettingController_Factory implements Factory<PrinterSettingController> {
  private final Provider<Context> contextProvider;

  private final Provider<PrintingService> printingServiceProvider;

  private final Provider<CafaHelper> cafaHelperProvider;

  /**
   * This provider and the two below it feed fields of the controller, not its constructor.
   */
  private final Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider;

  private final Provider<StarPrintNativeImpl> starPrintNativeImplProvider;

  private final Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider;

  public PrinterSettingController_Factory(Provider<Context> contextProvider,
      Provider<PrintingService> printingServiceProvider,
      Provider<CafaHelper> cafaHelperProvider,
      Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider,
      Provider<StarPrintNativeImpl> starPrintNativeImplProvider,
      Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider) {
    this.contextProvider = contextProvider;
    this.printingServiceProvider = printingServiceProvider;
    this.cafaHelperProvider = cafaHelperProvider;
    this.epsonPrintNativeImplProvider = epsonPrintNativeImplProvider;
    this.starPrintNativeImplProvider = starPrintNativeImplProvider;
    this.citizenPrintNativeImplProvider = citizenPrintNativeImplProvider;
  }

  @Override
  public PrinterSettingController get() {
    // Only the three constructor dependencies are resolved at this point; the printer objects are
    // not yet requested.
    PrinterSettingController instance = newInstance(contextProvider.get(), printingServiceProvider.get(), cafaHelperProvider.get());
    // These assignments run after the constructor returns. Code inside the constructor therefore
    // cannot use the Epson, Star or Citizen values set here, and any value it gave those fields is
    // overwritten.
    PrinterSettingController_MembersInjector.injectEpsonPrintNativeImpl(instance, epsonPrintNativeImplProvider.get());
    PrinterSettingController_MembersInjector.injectStarPrintNativeImpl(instance, starPrintNativeImplProvider.get());
    PrinterSettingController_MembersInjector.injectCitizenPrintNativeImpl(instance, citizenPrintNativeImplProvider.get());
    // The controller is returned only after all three fields have been assigned.
    return instance;
  }

  public static PrinterSettingController_Factory create(Provider<Context> contextProvider,
      Provider<PrintingService> printingServiceProvider,
      Provider<CafaHelper> cafaHelperProvider,
      Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider,
      Provider<StarPrintNativeImpl> starPrintNativeImplProvider,
      Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider) {
    return new PrinterSettingController_Factory(contextProvider, printingServiceProvider, cafaHelperProvider, epsonPrintNativeImplProvider, starPrintNativeImplProvider, citizenPrintNativeImplProvider);
  }

  /**
   * Returns a controller whose Epson, Star and Citizen fields are not set by this method. A caller
   * using it directly must assign them itself, for example through
   * PrinterSettingController_MembersInjector.
   */
  public static PrinterSettingController newInstance(Context context,
      PrintingService printingService, CafaHelper cafaHelper) {
    return new PrinterSettingController(context, printingService, cafaHelper);
  }
}
