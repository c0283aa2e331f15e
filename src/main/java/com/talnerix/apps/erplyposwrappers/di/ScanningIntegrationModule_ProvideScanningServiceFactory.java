/*
 * Provides a ScanningService from ScanningIntegrationModule.provideScanningService. That method
 * needs no inputs, so the factory carries only the module.
 */
package com.talnerix.apps.erplyposwrappers.di;

import com.talnerix.apps.erplyposwrappers.service.ScanningService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScanningIntegrationModule_ProvideScanningServiceFactory implements Factory<ScanningService> {
  private final ScanningIntegrationModule module;

  public ScanningIntegrationModule_ProvideScanningServiceFactory(
      ScanningIntegrationModule module) {
    this.module = module;
  }

  @Override
  public ScanningService get() {
    return provideScanningService(module);
  }

  public static ScanningIntegrationModule_ProvideScanningServiceFactory create(
      ScanningIntegrationModule module) {
    return new ScanningIntegrationModule_ProvideScanningServiceFactory(module);
  }

  /**
   * Calls the module on every get(). A null result throws NullPointerException from
   * checkNotNullFromProvides instead of reaching the code that receives the service.
   */
  public static ScanningService provideScanningService(ScanningIntegrationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideScanningService());
  }
}
