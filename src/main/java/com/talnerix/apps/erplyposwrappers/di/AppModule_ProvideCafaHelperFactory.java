/*
 * Supplies a CafaHelper through Dagger's Factory interface by calling AppModule.provideCafaHelper.
 * Both get() and the static helper end in the same non-null check, so a null from the module fails
 * at once instead of being injected.
 */
package com.talnerix.apps.erplyposwrappers.di;

import com.talnerix.apps.erplyposwrappers.service.cafaservice.CafaHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCafaHelperFactory implements Factory<CafaHelper> {
  private final AppModule module;

  public AppModule_ProvideCafaHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CafaHelper get() {
    // No instance is kept here, so every get() asks the module again.
    return provideCafaHelper(module);
  }

  public static AppModule_ProvideCafaHelperFactory create(AppModule module) {
    return new AppModule_ProvideCafaHelperFactory(module);
  }

  public static CafaHelper provideCafaHelper(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCafaHelper());
  }
}
