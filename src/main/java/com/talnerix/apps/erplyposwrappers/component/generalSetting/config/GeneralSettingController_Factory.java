/*
 * Builds a GeneralSettingController for Dagger. get() takes a GeneralSettings from the stored
 * provider and hands it to newInstance, which calls the constructor, so each get() yields a new
 * controller. create() and newInstance() let callers build the factory or the controller without
 * calling the constructor themselves.
 */
package com.talnerix.apps.erplyposwrappers.component.generalSetting.config;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeneralSettingController_Factory implements Factory<GeneralSettingController> {
  private final Provider<GeneralSettings> generalSettingProvider;

  public GeneralSettingController_Factory(Provider<GeneralSettings> generalSettingProvider) {
    this.generalSettingProvider = generalSettingProvider;
  }

  @Override
  public GeneralSettingController get() {
    return newInstance(generalSettingProvider.get());
  }

  public static GeneralSettingController_Factory create(
      Provider<GeneralSettings> generalSettingProvider) {
    return new GeneralSettingController_Factory(generalSettingProvider);
  }

  public static GeneralSettingController newInstance(GeneralSettings generalSetting) {
    return new GeneralSettingController(generalSetting);
  }
}
