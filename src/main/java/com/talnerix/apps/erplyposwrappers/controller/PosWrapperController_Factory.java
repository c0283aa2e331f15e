/*
 * Creates PosWrapperController objects for Dagger, wiring together the Android Context,
 * GoSdkWrapper, PaymentService, PrintingService, ScanningService and WebViewWrapper. The
 * constructor and create only store the six providers, so nothing is resolved until get runs. get
 * then pulls one value from each provider and forwards them to newInstance, which calls the
 * controller constructor with the same argument order.
 */
package com.talnerix.apps.erplyposwrappers.controller;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper;
import com.talnerix.apps.erplyposwrappers.service.PaymentService;
import com.talnerix.apps.erplyposwrappers.service.PrintingService;
import com.talnerix.apps.erplyposwrappers.service.ScanningService;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PosWrapperController_Factory implements Factory<PosWrapperController> {
  private final Provider<Context> contextProvider;

  private final Provider<GoSdkWrapper> goSdkWrapperProvider;

  private final Provider<PaymentService> paymentServiceProvider;

  private final Provider<PrintingService> printingServiceProvider;

  private final Provider<ScanningService> scanningServiceProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public PosWrapperController_Factory(Provider<Context> contextProvider,
      Provider<GoSdkWrapper> goSdkWrapperProvider, Provider<PaymentService> paymentServiceProvider,
      Provider<PrintingService> printingServiceProvider,
      Provider<ScanningService> scanningServiceProvider,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    this.contextProvider = contextProvider;
    this.goSdkWrapperProvider = goSdkWrapperProvider;
    this.paymentServiceProvider = paymentServiceProvider;
    this.printingServiceProvider = printingServiceProvider;
    this.scanningServiceProvider = scanningServiceProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  /**
   * Providers are resolved left to right, context first and WebViewWrapper last. If one throws,
   * the earlier ones have already been created. Each call yields a new controller, and whether its
   * services are shared depends on provider scoping.
   */
  @Override
  public PosWrapperController get() {
    return newInstance(contextProvider.get(), goSdkWrapperProvider.get(), paymentServiceProvider.get(), printingServiceProvider.get(), scanningServiceProvider.get(), webViewWrapperProvider.get());
  }

  public static PosWrapperController_Factory create(Provider<Context> contextProvider,
      Provider<GoSdkWrapper> goSdkWrapperProvider,
      Provider<PaymentService> paymentServiceProvider,
      Provider<PrintingService> printingServiceProvider,
      Provider<ScanningService> scanningServiceProvider,
      Provider<WebViewWrapper> webViewWrapperProvider) {
    return new PosWrapperController_Factory(contextProvider, goSdkWrapperProvider, paymentServiceProvider, printingServiceProvider, scanningServiceProvider, webViewWrapperProvider);
  }

  /**
   * Parameter order must stay in step with get and with the controller constructor. All six
   * parameters are distinct types, so a mismatch shows up at compile time.
   */
  public static PosWrapperController newInstance(Context context, GoSdkWrapper goSdkWrapper,
      PaymentService paymentService, PrintingService printingService,
      ScanningService scanningService, WebViewWrapper webViewWrapper) {
    return new PosWrapperController(context, goSdkWrapper, paymentService, printingService, scanningService, webViewWrapper);
  }
}
