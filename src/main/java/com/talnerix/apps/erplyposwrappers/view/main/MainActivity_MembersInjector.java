/*
 * Carries the five providers MainActivity depends on. On injectMembers it takes one object from
 * each and stores it straight into the matching MainActivity field through a static setter per
 * field. The setters write the fields directly, so those fields must stay non-private and visible
 * from this package, or this class stops compiling. Nothing here calls a MainActivity method or
 * constructor.
 */
package com.talnerix.apps.erplyposwrappers.view.main;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettingController;
import com.talnerix.apps.erplyposwrappers.config.EventBusManually;
import com.talnerix.apps.erplyposwrappers.controller.PosWrapperController;
import com.talnerix.apps.erplyposwrappers.service.cafaservice.CafaHelper;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields of MainActivity: the controller, the event bus, the general settings
 * controller, the CAFA helper and the web view wrapper. The fields are assigned directly.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Providers are kept rather than objects, so every injectMembers call asks each one again;
   * whether it hands back a new or a shared object is up to the provider.
   */
  private final Provider<PosWrapperController> controllerProvider;

  private final Provider<EventBusManually> eventBusManuallyProvider;

  private final Provider<GeneralSettingController> generalSettingControllerProvider;

  private final Provider<CafaHelper> cafaHelperProvider;

  private final Provider<WebViewWrapper> webViewWrapperProvider;

  public MainActivity_MembersInjector(Provider<PosWrapperController> controllerProvider,
      Provider<EventBusManually> eventBusManuallyProvider,
      Provider<GeneralSettingController> generalSettingControllerProvider,
      Provider<CafaHelper> cafaHelperProvider, Provider<WebViewWrapper> webViewWrapperProvider) {
    this.controllerProvider = controllerProvider;
    this.eventBusManuallyProvider = eventBusManuallyProvider;
    this.generalSettingControllerProvider = generalSettingControllerProvider;
    this.cafaHelperProvider = cafaHelperProvider;
    this.webViewWrapperProvider = webViewWrapperProvider;
  }

  /**
   * Same as calling the constructor; each call builds a new injector with nothing cached.
   */
  public static MembersInjector<MainActivity> create(
      Provider<PosWrapperController> controllerProvider,
      Provider<EventBusManually> eventBusManuallyProvider,
      Provider<GeneralSettingController> generalSettingControllerProvider,
      Provider<CafaHelper> cafaHelperProvider, Provider<WebViewWrapper> webViewWrapperProvider) {
    return new MainActivity_MembersInjector(controllerProvider, eventBusManuallyProvider, generalSettingControllerProvider, cafaHelperProvider, webViewWrapperProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are set in this fixed order, each get() just before its assignment; if one get()
    // throws, the fields already set keep their new values and the later ones are left as they
    // were.
    injectController(instance, controllerProvider.get());
    injectEventBusManually(instance, eventBusManuallyProvider.get());
    injectGeneralSettingController(instance, generalSettingControllerProvider.get());
    injectCafaHelper(instance, cafaHelperProvider.get());
    injectWebViewWrapper(instance, webViewWrapperProvider.get());
  }

  /**
   * Public and static so one field can be set without an injector or providers; a null controller
   * is stored as is.
   */
  public static void injectController(MainActivity instance, PosWrapperController controller) {
    instance.controller = controller;
  }

  public static void injectEventBusManually(MainActivity instance,
      EventBusManually eventBusManually) {
    instance.eventBusManually = eventBusManually;
  }

  public static void injectGeneralSettingController(MainActivity instance,
      GeneralSettingController generalSettingController) {
    instance.generalSettingController = generalSettingController;
  }

  public static void injectCafaHelper(MainActivity instance, CafaHelper cafaHelper) {
    instance.cafaHelper = cafaHelper;
  }

  public static void injectWebViewWrapper(MainActivity instance, WebViewWrapper webViewWrapper) {
    instance.webViewWrapper = webViewWrapper;
  }
}
