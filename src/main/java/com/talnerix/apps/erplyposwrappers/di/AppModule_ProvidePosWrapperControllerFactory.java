/*
 * Assembles a PosWrapperController from seven dependencies through
 * AppModule.providePosWrapperController: a Context, the GoSdkWrapper, payment, printing and
 * scanning services, a WebViewWrapper and a PosJavaScriptInterface. All of them arrive as
 * Providers and are only resolved when get() runs. Each is then passed positionally to the module
 * method. The module's return value goes through Dagger's non-null check, so a null controller
 * surfaces as an exception at injection time.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper;
import com.talnerix.apps.erplyposwrappers.controller.PosWrapperController;
import com.talnerix.apps.erplyposwrappers.service.PaymentService;
import com.talnerix.apps.erplyposwrappers.service.PrintingService;
import com.talnerix.apps.erplyposwrappers.service.ScanningService;
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosJavaScriptInterface;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePosWrapperControllerFactory implements Factory<PosWrapperController> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<GoSdkWrapper> goSdkWrapperProvider;

  private final Provider<PaymentService> paymentServiceProvider;

  private final Provider<PrintingService> printingServiceProvider;

  private final Provider<ScanningService> scanningServiceProvider;

  /**
   * The WebViewWrapper comes from its own provider. Its setup may in turn pull settings and web
   * clients, so resolving it can trigger further object creation.
   */
  private final Provider<WebViewWrapper> webViewWrapperProvider;

  /**
   * Requested separately from the WebViewWrapper's own PosJavaScriptInterface. The controller and
   * the wrapper share one object only if this provider hands back the same instance.
   */
  private final Provider<PosJavaScriptInterface> javaScriptInterfaceProvider;

  /**
   * Each parameter has a distinct Provider type, so passing them in the wrong order fails to
   * compile instead of wiring the wrong service.
   */
  public AppModule_ProvidePosWrapperControllerFactory(AppModule module,
      Provider<Context> contextProvider, Provider<GoSdkWrapper> goSdkWrapperProvider,
      Provider<PaymentService> paymentServiceProvider,
      Provider<PrintingService> printingServiceProvider,
      Provider<ScanningService> scanningServiceProvider,
      Provider<WebViewWrapper> webViewWrapperProvider,
      Provider<PosJavaScriptInterface> javaScriptInterfaceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.goSdkWrapperProvider = goSdkWrapperProvider;
    this.paymentServiceProvider = paymentServiceProvider;
    this.printingServiceProvider = printingServiceProvider;
    this.scanningServiceProvider = scanningServiceProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
    this.javaScriptInterfaceProvider = javaScriptInterfaceProvider;
  }

  @Override
  public PosWrapperController get() {
    // The providers are resolved left to right: context, GoSdkWrapper, payment, printing,
    // scanning, WebViewWrapper, then the JavaScript interface. Any failure while building an
    // earlier one stops the later ones from being requested. No controller is cached, so a second
    // get() repeats all seven lookups and the module call.
    return providePosWrapperController(module, contextProvider.get(), goSdkWrapperProvider.get(), paymentServiceProvider.get(), printingServiceProvider.get(), scanningServiceProvider.get(), webViewWrapperProvider.get(), javaScriptInterfaceProvider.get());
  }

  public static AppModule_ProvidePosWrapperControllerFactory create(AppModule module,
      Provider<Context> contextProvider, Provider<GoSdkWrapper> goSdkWrapperProvider,
      Provider<PaymentService> paymentServiceProvider,
      Provider<PrintingService> printingServiceProvider,
      Provider<ScanningService> scanningServiceProvider,
      Provider<WebViewWrapper> webViewWrapperProvider,
      Provider<PosJavaScriptInterface> javaScriptInterfaceProvider) {
    // Same as calling the constructor; it exists so callers can build the factory without naming
    // the constructor.
    return new AppModule_ProvidePosWrapperControllerFactory(module, contextProvider, goSdkWrapperProvider, paymentServiceProvider, printingServiceProvider, scanningServiceProvider, webViewWrapperProvider, javaScriptInterfaceProvider);
  }

  public static PosWrapperController providePosWrapperController(AppModule instance,
      Context context, GoSdkWrapper goSdkWrapper, PaymentService paymentService,
      PrintingService printingService, ScanningService scanningService,
      WebViewWrapper webViewWrapper, PosJavaScriptInterface javaScriptInterface) {
    // Rejects a null controller from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providePosWrapperController(context, goSdkWrapper, paymentService, printingService, scanningService, webViewWrapper, javaScriptInterface));
  }
}
