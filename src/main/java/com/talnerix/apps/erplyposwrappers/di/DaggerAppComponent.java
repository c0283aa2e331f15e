/*
 * Builds the application's object graph. A Builder collects the modules; it requires a
 * ContextModule and creates every other module with its no-argument constructor. AppComponentImpl
 * then sets up one provider per binding in initialize. Most providers are wrapped in DoubleCheck,
 * so each object is built on the first get() and reused for the life of the component. The
 * Citizen, Epson and Star native-implementation providers, and the private helper methods, build a
 * new object on every request. The inject methods fill activities and fragments through their
 * members injectors, and getFlavor returns a subcomponent that reads the parent's providers.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettingController;
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettingController_Factory;
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings;
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper;
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.CitizenPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.citizen.CitizenPrintNativeImpl_Factory;
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting;
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSettingController;
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSettingController_Factory;
import com.talnerix.apps.erplyposwrappers.component.printers.epson.ConfigurableEpsonPrintNative;
import com.talnerix.apps.erplyposwrappers.component.printers.epson.EpsonPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.epson.EpsonPrintNativeImpl_Factory;
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.ConfigurableRongtaPrintNative;
import com.talnerix.apps.erplyposwrappers.component.printers.rongta.RongtaPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.star.ConfigurableStarPrintNative;
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarCommunication;
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarPrintNativeImpl;
import com.talnerix.apps.erplyposwrappers.component.printers.star.StarPrintNativeImpl_Factory;
import com.talnerix.apps.erplyposwrappers.config.EventBusManually;
import com.talnerix.apps.erplyposwrappers.config.EventBusManually_Factory;
import com.talnerix.apps.erplyposwrappers.config.PaymentSettingController;
import com.talnerix.apps.erplyposwrappers.config.PaymentSettingController_Factory;
import com.talnerix.apps.erplyposwrappers.config.PaymentSettings;
import com.talnerix.apps.erplyposwrappers.controller.PosWrapperController;
import com.talnerix.apps.erplyposwrappers.service.PaymentService;
import com.talnerix.apps.erplyposwrappers.service.PrintingService;
import com.talnerix.apps.erplyposwrappers.service.ScanningService;
import com.talnerix.apps.erplyposwrappers.service.cafaservice.ApiClient;
import com.talnerix.apps.erplyposwrappers.service.cafaservice.CafaHelper;
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosJavaScriptInterface;
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosWebChromeClient;
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosWebViewClient;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;
import com.talnerix.apps.erplyposwrappers.view.GeneralSettingsFragment;
import com.talnerix.apps.erplyposwrappers.view.GeneralSettingsFragment_MembersInjector;
import com.talnerix.apps.erplyposwrappers.view.PaymentSettingsFragment;
import com.talnerix.apps.erplyposwrappers.view.PaymentSettingsFragment_MembersInjector;
import com.talnerix.apps.erplyposwrappers.view.PrinterSettingsFragment;
import com.talnerix.apps.erplyposwrappers.view.PrinterSettingsFragment_MembersInjector;
import com.talnerix.apps.erplyposwrappers.view.main.MainActivity;
import com.talnerix.apps.erplyposwrappers.view.main.MainActivity_MembersInjector;
import com.talnerix.apps.erplyposwrappers.view.settingdialog.SettingDialogFragment;
import com.talnerix.apps.erplyposwrappers.view.settingdialog.SettingDialogFragment_MembersInjector;

import contractsnative.MPosMessagesManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  // Each call returns a new Builder. Every component built from one has its own graph, so cached
  // objects are shared only within a single component.
  public static Builder builder() {
    return new Builder();
  }

  // Each setter rejects null at once with a NullPointerException from Preconditions.checkNotNull,
  // rather than waiting for build(). Calling a setter twice keeps the last module given.
  public static final class Builder {
    /**
     * This is the only module with no default; build() throws if it is still null.
     */
    private ContextModule contextModule;

    private AppModule appModule;

    private FlavorModule flavorModule;

    private PrintingIntegrationModule printingIntegrationModule;

    private PaymentIntegrationModule paymentIntegrationModule;

    private ScanningIntegrationModule scanningIntegrationModule;

    private GeneralIntegrationModule generalIntegrationModule;

    private Builder() {
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.<ContextModule>checkNotNull(contextModule);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.<AppModule>checkNotNull(appModule);
      return this;
    }

    public Builder flavorModule(FlavorModule flavorModule) {
      this.flavorModule = Preconditions.<FlavorModule>checkNotNull(flavorModule);
      return this;
    }

    @Deprecated
    public Builder apiClient(ApiClient apiClient) {
      Preconditions.<ApiClient>checkNotNull(apiClient);
      return this;
    }

    public Builder printingIntegrationModule(
        PrintingIntegrationModule printingIntegrationModule) {
      this.printingIntegrationModule = Preconditions.<PrintingIntegrationModule>checkNotNull(printingIntegrationModule);
      return this;
    }

    public Builder paymentIntegrationModule(
        PaymentIntegrationModule paymentIntegrationModule) {
      this.paymentIntegrationModule = Preconditions.<PaymentIntegrationModule>checkNotNull(paymentIntegrationModule);
      return this;
    }

    public Builder scanningIntegrationModule(
        ScanningIntegrationModule scanningIntegrationModule) {
      this.scanningIntegrationModule = Preconditions.<ScanningIntegrationModule>checkNotNull(scanningIntegrationModule);
      return this;
    }

    public Builder generalIntegrationModule(
        GeneralIntegrationModule generalIntegrationModule) {
      this.generalIntegrationModule = Preconditions.<GeneralIntegrationModule>checkNotNull(generalIntegrationModule);
      return this;
    }

    /**
     * Callers need only call contextModule(...) before build(). For example,
     * builder().contextModule(m).build() gets a new AppModule, FlavorModule and the four
     * integration modules.
     */
    public AppComponent build() {
      // Fails with IllegalStateException whose message names ContextModule's canonical class name.
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (flavorModule == null) {
        this.flavorModule = new FlavorModule();
      }
      if (printingIntegrationModule == null) {
        this.printingIntegrationModule = new PrintingIntegrationModule();
      }
      if (paymentIntegrationModule == null) {
        this.paymentIntegrationModule = new PaymentIntegrationModule();
      }
      if (scanningIntegrationModule == null) {
        this.scanningIntegrationModule = new ScanningIntegrationModule();
      }
      if (generalIntegrationModule == null) {
        this.generalIntegrationModule = new GeneralIntegrationModule();
      }
      return new AppComponentImpl(contextModule, appModule, flavorModule, printingIntegrationModule, paymentIntegrationModule, scanningIntegrationModule, generalIntegrationModule);
    }
  }

  // Holds one Provider field per binding. The fields are not final because initialize assigns them
  // after the constructor has stored contextModule.
  private static final class AppComponentImpl implements AppComponent {
    /**
     * This self-reference is what getFlavor hands to each subcomponent, so the subcomponent
     * reaches the parent's provider fields directly.
     */
    private final AppComponentImpl appComponentImpl = this;

    /**
     * Kept so that context() and FlavorComponentImpl.starCommunication can ask the module for a
     * Context without going through a provider.
     */
    private final ContextModule contextModule;

    /**
     * Not wrapped in DoubleCheck. Every get() calls the module's provide method again.
     */
    private Provider<Context> provideContextProvider;

    private Provider<PosWebViewClient> providePosWebViewClientProvider;

    private Provider<EventBusManually> eventBusManuallyProvider;

    private Provider<PosWebChromeClient> providePosWebChromeClientProvider;

    /**
     * Three Json providers exist, each for a different AppModule method. They are declared here
     * but assigned last in initialize, because no other binding depends on them.
     */
    private Provider<Json> provideJsonIgnoreUnknownKeysSkipDefaultsProvider;

    private Provider<PosJavaScriptInterface> providePosJavaScriptInterfaceProvider;

    private Provider<GeneralSettings> provideGeneralSettingsProvider;

    private Provider<MPosMessagesManager> provideMPosMessagesManagerProvider;

    private Provider<WebViewWrapper> provideWebViewWrapperProvider;

    private Provider<GoSdkWrapper> provideGoSdkWrapperProvider;

    private Provider<PaymentSettings> providePaymentSettingsProvider;

    private Provider<BroadcastReceiver> provideGeniusReceiverProvider;

    private Provider<PaymentService> providePaymentServiceProvider;

    private Provider<PrinterSetting> providePrinterSettingProvider;

    private Provider<ConfigurableStarPrintNative> provideConfigurableStarPrintNativeProvider;

    private Provider<ConfigurableEpsonPrintNative> provideConfigurableEpsonPrintNativeProvider;

    /**
     * Unscoped: each get() constructs a new CitizenPrintNativeImpl. The factories for the printing
     * service and the printer setting controller are given this provider itself.
     */
    private Provider<CitizenPrintNativeImpl> citizenPrintNativeImplProvider;

    private Provider<ConfigurableRongtaPrintNative> provideConfigurableRongtaPrintNativeProvider;

    private Provider<PrintingService> providePrintingServiceProvider;

    private Provider<ScanningService> provideScanningServiceProvider;

    private Provider<PosWrapperController> providePosWrapperControllerProvider;

    private Provider<GeneralSettingController> generalSettingControllerProvider;

    private Provider<CafaHelper> provideCafaHelperProvider;

    /**
     * Unscoped like the Citizen one. Only the printer setting controller factory receives it.
     */
    private Provider<EpsonPrintNativeImpl> epsonPrintNativeImplProvider;

    private Provider<StarPrintNativeImpl> starPrintNativeImplProvider;

    private Provider<PrinterSettingController> printerSettingControllerProvider;

    private Provider<Json> provideJsonIgnoreUnknownKeysProvider;

    private Provider<Json> provideJsonStableProvider;

    private Provider<PaymentSettingController> paymentSettingControllerProvider;

    private AppComponentImpl(ContextModule contextModuleParam, AppModule appModuleParam,
        FlavorModule flavorModuleParam, PrintingIntegrationModule printingIntegrationModuleParam,
        PaymentIntegrationModule paymentIntegrationModuleParam,
        ScanningIntegrationModule scanningIntegrationModuleParam,
        GeneralIntegrationModule generalIntegrationModuleParam) {
      this.contextModule = contextModuleParam;
      // This call must finish before any inject or accessor method runs, because every provider
      // field except contextModule is null until then.
      initialize(contextModuleParam, appModuleParam, flavorModuleParam, printingIntegrationModuleParam, paymentIntegrationModuleParam, scanningIntegrationModuleParam, generalIntegrationModuleParam);

    }

    /**
     * Asks the module for a Context on each call and keeps no copy here.
     */
    private Context context() {
      return ContextModule_ProvideContextFactory.provideContext(contextModule);
    }

    /**
     * Builds a new EpsonPrintNativeImpl on each call, unlike
     * provideConfigurableEpsonPrintNativeProvider, which caches its object. The printer setting
     * and web view wrapper it receives still come from cached providers, so they are shared.
     */
    private EpsonPrintNativeImpl epsonPrintNativeImpl() {
      return new EpsonPrintNativeImpl(context(), providePrinterSettingProvider.get(), provideWebViewWrapperProvider.get());
    }

    private CitizenPrintNativeImpl citizenPrintNativeImpl() {
      return new CitizenPrintNativeImpl(context(), providePrinterSettingProvider.get(), provideWebViewWrapperProvider.get());
    }

    /**
     * RongtaPrintNativeImpl has no provider field. It is built only here, fresh on each call, for
     * the printer settings fragment.
     */
    private RongtaPrintNativeImpl rongtaPrintNativeImpl() {
      return new RongtaPrintNativeImpl(context(), providePrinterSettingProvider.get(), provideWebViewWrapperProvider.get());
    }

    /**
     * Order matters. Each factory captures the provider references it is given at create time, so
     * every provider has to be assigned before any line that passes it along. Moving a line above
     * its dependencies would hand a null provider to the factory. For example, the web view
     * wrapper line uses the context, web view client, chrome client, JavaScript interface and
     * general settings providers, and all of them are assigned above it. Nothing is built here;
     * objects appear on their first get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ContextModule contextModuleParam, final AppModule appModuleParam,
        final FlavorModule flavorModuleParam,
        final PrintingIntegrationModule printingIntegrationModuleParam,
        final PaymentIntegrationModule paymentIntegrationModuleParam,
        final ScanningIntegrationModule scanningIntegrationModuleParam,
        final GeneralIntegrationModule generalIntegrationModuleParam) {
      this.provideContextProvider = ContextModule_ProvideContextFactory.create(contextModuleParam);
      // DoubleCheck.provider builds the object on the first get() and returns that same instance
      // afterwards, using double-checked locking.
      this.providePosWebViewClientProvider = DoubleCheck.provider(AppModule_ProvidePosWebViewClientFactory.create(appModuleParam, provideContextProvider));
      this.eventBusManuallyProvider = DoubleCheck.provider(EventBusManually_Factory.create());
      this.providePosWebChromeClientProvider = DoubleCheck.provider(AppModule_ProvidePosWebChromeClientFactory.create(appModuleParam, eventBusManuallyProvider, provideContextProvider));
      this.provideGeneralSettingsProvider = DoubleCheck.provider(AppModule_ProvideGeneralSettingsFactory.create(appModuleParam, provideContextProvider));
      this.providePosJavaScriptInterfaceProvider = DoubleCheck.provider(AppModule_ProvidePosJavaScriptInterfaceFactory.create(appModuleParam, provideGeneralSettingsProvider));
      // The web view wrapper is the shared hub. The messages manager, payment service, printing
      // service and all native printer implementations receive this one cached instance.
      this.provideWebViewWrapperProvider = DoubleCheck.provider(AppModule_ProvideWebViewWrapperFactory.create(appModuleParam, provideContextProvider, providePosWebViewClientProvider, providePosWebChromeClientProvider, providePosJavaScriptInterfaceProvider, provideGeneralSettingsProvider));
      this.provideMPosMessagesManagerProvider = DoubleCheck.provider(GeneralIntegrationModule_ProvideMPosMessagesManagerFactory.create(generalIntegrationModuleParam, provideWebViewWrapperProvider));
      // The chain runs from the GoSdkWrapper to the MPosMessagesManager to the WebViewWrapper. The
      // first GoSdkWrapper get() therefore also builds the wrapper and its clients if they do not
      // exist yet.
      this.provideGoSdkWrapperProvider = DoubleCheck.provider(GeneralIntegrationModule_ProvideGoSdkWrapperFactory.create(generalIntegrationModuleParam, provideContextProvider, provideMPosMessagesManagerProvider));
      this.providePaymentSettingsProvider = DoubleCheck.provider(FlavorModule_ProvidePaymentSettingsFactory.create(flavorModuleParam, provideContextProvider));
      // The Genius receiver factory takes only the module, so the receiver does not depend on any
      // other binding.
      this.provideGeniusReceiverProvider = DoubleCheck.provider(PaymentIntegrationModule_ProvideGeniusReceiverFactory.create(paymentIntegrationModuleParam));
      this.providePaymentServiceProvider = DoubleCheck.provider(PaymentIntegrationModule_ProvidePaymentServiceFactory.create(paymentIntegrationModuleParam, provideGoSdkWrapperProvider, provideWebViewWrapperProvider, providePaymentSettingsProvider, provideContextProvider, provideGeniusReceiverProvider));
      this.providePrinterSettingProvider = DoubleCheck.provider(PrintingIntegrationModule_ProvidePrinterSettingFactory.create(printingIntegrationModuleParam, provideContextProvider));
      this.provideConfigurableStarPrintNativeProvider = DoubleCheck.provider(PrintingIntegrationModule_ProvideConfigurableStarPrintNativeFactory.create(printingIntegrationModuleParam, provideWebViewWrapperProvider, provideContextProvider, providePrinterSettingProvider));
      this.provideConfigurableEpsonPrintNativeProvider = DoubleCheck.provider(PrintingIntegrationModule_ProvideConfigurableEpsonPrintNativeFactory.create(printingIntegrationModuleParam, provideContextProvider, providePrinterSettingProvider, provideWebViewWrapperProvider));
      this.citizenPrintNativeImplProvider = CitizenPrintNativeImpl_Factory.create(provideContextProvider, providePrinterSettingProvider, provideWebViewWrapperProvider);
      this.provideConfigurableRongtaPrintNativeProvider = DoubleCheck.provider(PrintingIntegrationModule_ProvideConfigurableRongtaPrintNativeFactory.create(printingIntegrationModuleParam, provideContextProvider, providePrinterSettingProvider, provideWebViewWrapperProvider));
      // The printing service gets cached Star, Epson and Rongta configurable implementations, but
      // an unscoped Citizen provider.
      this.providePrintingServiceProvider = DoubleCheck.provider(PrintingIntegrationModule_ProvidePrintingServiceFactory.create(printingIntegrationModuleParam, provideContextProvider, providePrinterSettingProvider, provideGoSdkWrapperProvider, provideConfigurableStarPrintNativeProvider, provideConfigurableEpsonPrintNativeProvider, citizenPrintNativeImplProvider, provideConfigurableRongtaPrintNativeProvider));
      this.provideScanningServiceProvider = DoubleCheck.provider(ScanningIntegrationModule_ProvideScanningServiceFactory.create(scanningIntegrationModuleParam));
      // The top-level controller depends on the payment, printing and scanning services. Its first
      // get() can therefore start building most of the graph.
      this.providePosWrapperControllerProvider = DoubleCheck.provider(AppModule_ProvidePosWrapperControllerFactory.create(appModuleParam, provideContextProvider, provideGoSdkWrapperProvider, providePaymentServiceProvider, providePrintingServiceProvider, provideScanningServiceProvider, provideWebViewWrapperProvider, providePosJavaScriptInterfaceProvider));
      this.generalSettingControllerProvider = DoubleCheck.provider(GeneralSettingController_Factory.create(provideGeneralSettingsProvider));
      this.provideCafaHelperProvider = DoubleCheck.provider(AppModule_ProvideCafaHelperFactory.create(appModuleParam));
      this.epsonPrintNativeImplProvider = EpsonPrintNativeImpl_Factory.create(provideContextProvider, providePrinterSettingProvider, provideWebViewWrapperProvider);
      this.starPrintNativeImplProvider = StarPrintNativeImpl_Factory.create(provideContextProvider, provideWebViewWrapperProvider, providePrinterSettingProvider);
      // Receives the unscoped Epson, Star and Citizen providers. Any instance these providers
      // produce is separate from the configurable ones held by the printing service.
      this.printerSettingControllerProvider = DoubleCheck.provider(PrinterSettingController_Factory.create(provideContextProvider, providePrintingServiceProvider, provideCafaHelperProvider, epsonPrintNativeImplProvider, starPrintNativeImplProvider, citizenPrintNativeImplProvider));
      this.provideJsonIgnoreUnknownKeysSkipDefaultsProvider = DoubleCheck.provider(AppModule_ProvideJsonIgnoreUnknownKeysSkipDefaultsFactory.create(appModuleParam));
      this.provideJsonIgnoreUnknownKeysProvider = DoubleCheck.provider(AppModule_ProvideJsonIgnoreUnknownKeysFactory.create(appModuleParam));
      this.provideJsonStableProvider = DoubleCheck.provider(AppModule_ProvideJsonStableFactory.create(appModuleParam));
      this.paymentSettingControllerProvider = DoubleCheck.provider(PaymentSettingController_Factory.create(providePaymentSettingsProvider, providePaymentServiceProvider, provideCafaHelperProvider));
    }

    /**
     * Sets the fields one at a time in this order. The first controller get() builds the payment,
     * printing and scanning services if nothing has built them yet.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectController(instance, providePosWrapperControllerProvider.get());
      MainActivity_MembersInjector.injectEventBusManually(instance, eventBusManuallyProvider.get());
      MainActivity_MembersInjector.injectGeneralSettingController(instance, generalSettingControllerProvider.get());
      MainActivity_MembersInjector.injectCafaHelper(instance, provideCafaHelperProvider.get());
      MainActivity_MembersInjector.injectWebViewWrapper(instance, provideWebViewWrapperProvider.get());
      return instance;
    }

    /**
     * The web view wrapper, general setting controller and general settings injected here are the
     * same cached instances that MainActivity receives.
     */
    private SettingDialogFragment injectSettingDialogFragment(SettingDialogFragment instance) {
      SettingDialogFragment_MembersInjector.injectWebViewWrapper(instance, provideWebViewWrapperProvider.get());
      SettingDialogFragment_MembersInjector.injectGeneralSettingController(instance, generalSettingControllerProvider.get());
      SettingDialogFragment_MembersInjector.injectGeneralSettings(instance, provideGeneralSettingsProvider.get());
      return instance;
    }

    /**
     * The GoSdkWrapper given here is the same instance the payment and printing services were
     * built with.
     */
    private GeneralSettingsFragment injectGeneralSettingsFragment(GeneralSettingsFragment instance) {
      GeneralSettingsFragment_MembersInjector.injectEventBusManually(instance, eventBusManuallyProvider.get());
      GeneralSettingsFragment_MembersInjector.injectGeneralSettingController(instance, generalSettingControllerProvider.get());
      GeneralSettingsFragment_MembersInjector.injectGoSdkWrapper(instance, provideGoSdkWrapperProvider.get());
      return instance;
    }

    private PrinterSettingsFragment injectPrinterSettingsFragment(
        PrinterSettingsFragment instance) {
      PrinterSettingsFragment_MembersInjector.injectPrinterSetting(instance, providePrinterSettingProvider.get());
      PrinterSettingsFragment_MembersInjector.injectGeneralSettings(instance, provideGeneralSettingsProvider.get());
      PrinterSettingsFragment_MembersInjector.injectPrinterSettingController(instance, printerSettingControllerProvider.get());
      // Each injection gets new Epson, Citizen and Rongta implementations, while the printer
      // setting and controller stay shared across fragments.
      PrinterSettingsFragment_MembersInjector.injectEpsonPrintNativeImpl(instance, epsonPrintNativeImpl());
      PrinterSettingsFragment_MembersInjector.injectCitizenPrintNativeImpl(instance, citizenPrintNativeImpl());
      PrinterSettingsFragment_MembersInjector.injectRongtaPrintNativeImpl(instance, rongtaPrintNativeImpl());
      return instance;
    }

    /**
     * The injector's return value is discarded; the activity's fields are set in place.
     */
    @Override
    public void inject(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }

    @Override
    public void inject(SettingDialogFragment settingDialogFragment) {
      injectSettingDialogFragment(settingDialogFragment);
    }

    @Override
    public void inject(GeneralSettingsFragment generalSettingsFragment) {
      injectGeneralSettingsFragment(generalSettingsFragment);
    }

    @Override
    public void inject(PrinterSettingsFragment printerSettingsFragment) {
      injectPrinterSettingsFragment(printerSettingsFragment);
    }

    /**
     * Returns the cached wrapper, so code outside injection sees the same instance that activities
     * and fragments get.
     */
    @Override
    public WebViewWrapper webViewWrapper() {
      return provideWebViewWrapperProvider.get();
    }

    @Override
    public Json jsonIgnoreUnknownKeysSkipDefaults() {
      return provideJsonIgnoreUnknownKeysSkipDefaultsProvider.get();
    }

    @Override
    public Json jsonIgnoreUnknownKeys() {
      return provideJsonIgnoreUnknownKeysProvider.get();
    }

    @Override
    public Json jsonStable() {
      return provideJsonStableProvider.get();
    }

    /**
     * Creates a new subcomponent on each call. It keeps no providers of its own, so every
     * subcomponent shares the parent's cached objects.
     */
    @Override
    public FlavorComponent getFlavor() {
      return new FlavorComponentImpl(appComponentImpl);
    }
  }

  // A subcomponent that reads the parent's private provider fields directly. Being nested in the
  // same outer class gives it access to them.
  private static final class FlavorComponentImpl implements FlavorComponent {
    private final FlavorComponentImpl flavorComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    private FlavorComponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    /**
     * Builds a new StarCommunication from a Context on each call. No provider is used, so nothing
     * is cached.
     */
    @Override
    public StarCommunication starCommunication() {
      return new StarCommunication(ContextModule_ProvideContextFactory.provideContext(appComponentImpl.contextModule));
    }

    /**
     * The controller and payment settings come from the parent's cached providers. Every payment
     * settings fragment therefore shares one controller and one settings object.
     */
    private PaymentSettingsFragment injectPaymentSettingsFragment(
        PaymentSettingsFragment instance) {
      PaymentSettingsFragment_MembersInjector.injectPaymentSettingController(instance, appComponentImpl.paymentSettingControllerProvider.get());
      PaymentSettingsFragment_MembersInjector.injectPaymentSettings(instance, appComponentImpl.providePaymentSettingsProvider.get());
      PaymentSettingsFragment_MembersInjector.injectGeneralSettings(instance, appComponentImpl.provideGeneralSettingsProvider.get());
      return instance;
    }

    @Override
    public void inject(PaymentSettingsFragment paymentSettingsFragment) {
      injectPaymentSettingsFragment(paymentSettingsFragment);
    }
  }
}
