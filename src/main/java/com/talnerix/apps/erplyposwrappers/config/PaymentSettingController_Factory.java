/*
 * Builds PaymentSettingController objects for Dagger from PaymentSettings, PaymentService and
 * CafaHelper providers. create stores the three providers. get resolves them in that order and
 * passes the values to newInstance, which invokes the constructor.
 */
package com.talnerix.apps.erplyposwrappers.config;

import com.talnerix.apps.erplyposwrappers.service.PaymentService;
import com.talnerix.apps.erplyposwrappers.service.cafaservice.CafaHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentSettingController_Factory implements Factory<PaymentSettingController> {
  private final Provider<PaymentSettings> paymentSettingsProvider;

  private final Provider<PaymentService> paymentServiceProvider;

  private final Provider<CafaHelper> cafaHelperProvider;

  public PaymentSettingController_Factory(Provider<PaymentSettings> paymentSettingsProvider,
      Provider<PaymentService> paymentServiceProvider, Provider<CafaHelper> cafaHelperProvider) {
    this.paymentSettingsProvider = paymentSettingsProvider;
    this.paymentServiceProvider = paymentServiceProvider;
    this.cafaHelperProvider = cafaHelperProvider;
  }

  /**
   * Resolves every provider on each call. Any exception a provider throws propagates, and no
   * controller is built.
   */
  @Override
  public PaymentSettingController get() {
    return newInstance(paymentSettingsProvider.get(), paymentServiceProvider.get(), cafaHelperProvider.get());
  }

  public static PaymentSettingController_Factory create(
      Provider<PaymentSettings> paymentSettingsProvider,
      Provider<PaymentService> paymentServiceProvider, Provider<CafaHelper> cafaHelperProvider) {
    return new PaymentSettingController_Factory(paymentSettingsProvider, paymentServiceProvider, cafaHelperProvider);
  }

  /**
   * Direct construction path for dependencies that are already resolved. They are taken in
   * constructor order: settings, payment service, helper.
   */
  public static PaymentSettingController newInstance(PaymentSettings paymentSettings,
      PaymentService paymentService, CafaHelper cafaHelper) {
    return new PaymentSettingController(paymentSettings, paymentService, cafaHelper);
  }
}
