/*
 * Assigns the Epson, Star and Citizen native printer objects to fields of an already built
 * PrinterSettingController. injectMembers resolves each of the three providers and calls the
 * matching static inject method. Those static methods do a single field write each and are also
 * called directly by PrinterSettingController_Factory after construction.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.config;

import com.talnerix.apps.erplyposwrappers.component.printers.citizen.CitizenPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.epson.EpsonPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarPrintNativeImpl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrinterSettingController_MembersInjector implements MembersInjector<PrinterSettingController> {
  private final Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider;

  private final Provider<StarPrintNativeImpl> starPrintNativeImplProvider;

  private final Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider;

  public PrinterSettingController_MembersInjector(
      Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider,
      Provider<StarPrintNativeImpl> starPrintNativeImplProvider,
      Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider) {
    this.epsonPrintNativeImplProvider = epsonPrintNativeImplProvider;
    this.starPrintNativeImplProvider = starPrintNativeImplProvider;
    this.citizenPrintNativeImplProvider = citizenPrintNativeImplProvider;
  }

  /**
   * The result is typed as the MembersInjector interface, so callers depend only on injectMembers
   * and not on this class.
   */
  public static MembersInjector<PrinterSettingController> create(
      Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider,
      Provider<StarPrintNativeImpl> starPrintNativeImplProvider,
      Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider) {
    return new PrinterSettingController_MembersInjector(epsonPrintNativeImplProvider, starPrintNativeImplProvider, citizenPrintNativeImplProvider);
  }

  @Override
  public void injectMembers(PrinterSettingController instance) {
    // Each provider is called once per injectMembers, in the order Epson, Star, Citizen. Calling
    // it again on the same controller replaces all three fields with whatever the providers return
    // then.
    injectEpsonPrintNativeImpl(instance, epsonPrintNativeImplProvider.get());
    injectStarPrintNativeImpl(instance, starPrintNativeImplProvider.get());
    injectCitizenPrintNativeImpl(instance, citizenPrintNativeImplProvider.get());
  }

  /**
   * The given object is written straight to the field with no null check, so a null argument
   * leaves the field null. A null instance throws NullPointerException on the assignment.
   */
  public static void injectEpsonPrintNativeImpl(PrinterSettingController instance,
      EpsonPrintNativeImpl epsonPrintNativeImpl) {
    instance.epsonPrintNativeImpl = epsonPrintNativeImpl;
  }

  /**
   * Same pattern as the Epson method: one direct write, with nothing read back and nothing
   * returned.
   */
  public static void injectStarPrintNativeImpl(PrinterSettingController instance,
      StarPrintNativeImpl starPrintNativeImpl) {
    instance.starPrintNativeImpl = starPrintNativeImpl;
  }

  /**
   * The Citizen field is written last by injectMembers, so it is the final field set before the
   * controller is handed on.
   */
  public static void injectCitizenPrintNativeImpl(PrinterSettingController instance,
      CitizenPrintNativeImpl citizenPrintNativeImpl) {
    instance.citizenPrintNativeImpl = citizenPrintNativeImpl;
  }
}
