/*
 * Injects an existing PaymentSettingsFragment by assigning three of its fields: the payment
 * setting controller, the payment settings and the general settings. The injector holds one
 * provider per field and resolves them only when injectMembers runs, so a fragment injected twice
 * gets whatever the providers return on the second call. Each static inject method writes a single
 * field directly with no null check, so passing null leaves that field null. create only wraps the
 * providers in a new injector.
 */
package com.talnerix.apps.erplyposwrappers.view;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings;
import com.talnerix.apps.erplyposwrappers.config.PaymentSettingController;
import com.talnerix.apps.erplyposwrappers.config.PaymentSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentSettingsFragment_MembersInjector implements MembersInjector<PaymentSettingsFragment> {
  private final Provider<PaymentSettingController> paymentSettingControllerProvider;

  private final Provider<PaymentSettings> paymentSettingsProvider;

  private final Provider<GeneralSettings> generalSettingsProvider;

  public PaymentSettingsFragment_MembersInjector(
      Provider<PaymentSettingController> paymentSettingControllerProvider,
      Provider<PaymentSettings> paymentSettingsProvider,
      Provider<GeneralSettings> generalSettingsProvider) {
    this.paymentSettingControllerProvider = paymentSettingControllerProvider;
    this.paymentSettingsProvider = paymentSettingsProvider;
    this.generalSettingsProvider = generalSettingsProvider;
  }

  public static MembersInjector<PaymentSettingsFragment> create(
      Provider<PaymentSettingController> paymentSettingControllerProvider,
      Provider<PaymentSettings> paymentSettingsProvider,
      Provider<GeneralSettings> generalSettingsProvider) {
    return new PaymentSettingsFragment_MembersInjector(paymentSettingControllerProvider, paymentSettingsProvider, generalSettingsProvider);
  }

  @Override
  public void injectMembers(PaymentSettingsFragment instance) {
    // Order matters only if a provider has side effects: the controller is resolved and assigned
    // before the two settings objects.
    injectPaymentSettingController(instance, paymentSettingControllerProvider.get());
    injectPaymentSettings(instance, paymentSettingsProvider.get());
    injectGeneralSettings(instance, generalSettingsProvider.get());
  }

  public static void injectPaymentSettingController(PaymentSettingsFragment instance,
      PaymentSettingController paymentSettingController) {
    instance.paymentSettingController = paymentSettingController;
  }

  public static void injectPaymentSettings(PaymentSettingsFragment instance,
      PaymentSettings paymentSettings) {
    instance.paymentSettings = paymentSettings;
  }

  public static void injectGeneralSettings(PaymentSettingsFragment instance,
      GeneralSettings generalSettings) {
    instance.generalSettings = generalSettings;
  }
}
