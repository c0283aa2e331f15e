/*
 * Fills the injectable fields of an existing GeneralSettingsFragment rather than constructing one,
 * which suits objects whose instances are created elsewhere. injectMembers resolves the event bus,
 * settings controller and SDK wrapper from their providers and writes each into the matching field
 * of the fragment. Each static inject method sets one field and can be called on its own. Because
 * they assign the fields directly, those fields cannot be private in the fragment.
 */
package com.talnerix.apps.erplyposwrappers.view;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettingController;
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper;
import com.talnerix.apps.erplyposwrappers.config.EventBusManually;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeneralSettingsFragment_MembersInjector implements MembersInjector<GeneralSettingsFragment> {
  private final Provider<EventBusManually> eventBusManuallyProvider;

  private final Provider<GeneralSettingController> generalSettingControllerProvider;

  private final Provider<GoSdkWrapper> goSdkWrapperProvider;

  public GeneralSettingsFragment_MembersInjector(
      Provider<EventBusManually> eventBusManuallyProvider,
      Provider<GeneralSettingController> generalSettingControllerProvider,
      Provider<GoSdkWrapper> goSdkWrapperProvider) {
    this.eventBusManuallyProvider = eventBusManuallyProvider;
    this.generalSettingControllerProvider = generalSettingControllerProvider;
    this.goSdkWrapperProvider = goSdkWrapperProvider;
  }

  public static MembersInjector<GeneralSettingsFragment> create(
      Provider<EventBusManually> eventBusManuallyProvider,
      Provider<GeneralSettingController> generalSettingControllerProvider,
      Provider<GoSdkWrapper> goSdkWrapperProvider) {
    return new GeneralSettingsFragment_MembersInjector(eventBusManuallyProvider, generalSettingControllerProvider, goSdkWrapperProvider);
  }

  @Override
  public void injectMembers(GeneralSettingsFragment instance) {
    // Fields are set in a fixed order: event bus, then controller, then SDK wrapper. Calling
    // injectMembers again replaces all three with whatever the providers return at that time.
    injectEventBusManually(instance, eventBusManuallyProvider.get());
    injectGeneralSettingController(instance, generalSettingControllerProvider.get());
    injectGoSdkWrapper(instance, goSdkWrapperProvider.get());
  }

  public static void injectEventBusManually(GeneralSettingsFragment instance,
      EventBusManually eventBusManually) {
    instance.eventBusManually = eventBusManually;
  }

  public static void injectGeneralSettingController(GeneralSettingsFragment instance,
      GeneralSettingController generalSettingController) {
    instance.generalSettingController = generalSettingController;
  }

  public static void injectGoSdkWrapper(GeneralSettingsFragment instance,
      GoSdkWrapper goSdkWrapper) {
    instance.goSdkWrapper = goSdkWrapper;
  }
}
