/*
 * Holds three providers for SettingDialogFragment, and when injectMembers runs it pulls one object
 * from each and writes it into the matching fragment field through a static setter. The fields are
 * written without any fragment method, so they must stay reachable from this package.
 */
package com.talnerix.apps.erplyposwrappers.view.settingdialog;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettingController;
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings;
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields of a SettingDialogFragment: the web view wrapper, the general settings
 * controller and the general settings. The fields are assigned directly.
 */
public final class SettingDialogFragment_MembersInjector implements MembersInjector<SettingDialogFragment> {
  /**
   * Each provider is asked again on every injectMembers call; whether the returned object is
   * shared depends on the provider.
   */
  private final Provider<WebViewWrapper> webViewWrapperProvider;

  private final Provider<GeneralSettingController> generalSettingControllerProvider;

  private final Provider<GeneralSettings> generalSettingsProvider;

  public SettingDialogFragment_MembersInjector(Provider<WebViewWrapper> webViewWrapperProvider,
      Provider<GeneralSettingController> generalSettingControllerProvider,
      Provider<GeneralSettings> generalSettingsProvider) {
    this.webViewWrapperProvider = webViewWrapperProvider;
    this.generalSettingControllerProvider = generalSettingControllerProvider;
    this.generalSettingsProvider = generalSettingsProvider;
  }

  /**
   * Builds a fresh injector per call, the same as the constructor.
   */
  public static MembersInjector<SettingDialogFragment> create(
      Provider<WebViewWrapper> webViewWrapperProvider,
      Provider<GeneralSettingController> generalSettingControllerProvider,
      Provider<GeneralSettings> generalSettingsProvider) {
    return new SettingDialogFragment_MembersInjector(webViewWrapperProvider, generalSettingControllerProvider, generalSettingsProvider);
  }

  @Override
  public void injectMembers(SettingDialogFragment instance) {
    // The order is web view wrapper, settings controller, then settings; a throwing get() leaves
    // the fields after it untouched while the earlier ones stay assigned.
    injectWebViewWrapper(instance, webViewWrapperProvider.get());
    injectGeneralSettingController(instance, generalSettingControllerProvider.get());
    injectGeneralSettings(instance, generalSettingsProvider.get());
  }

  public static void injectWebViewWrapper(SettingDialogFragment instance,
      WebViewWrapper webViewWrapper) {
    instance.webViewWrapper = webViewWrapper;
  }

  public static void injectGeneralSettingController(SettingDialogFragment instance,
      GeneralSettingController generalSettingController) {
    instance.generalSettingController = generalSettingController;
  }

  /**
   * Stores the value as given, null included, and can be called alone to set only this field.
   */
  public static void injectGeneralSettings(SettingDialogFragment instance,
      GeneralSettings generalSettings) {
    instance.generalSettings = generalSettings;
  }
}
