/*
 * Binds ScanningService to GoScanningService, which is created with no dependencies and kept as
 * one instance per AppComponent.
 */
package com.talnerix.apps.erplyposwrappers.di

import com.talnerix.apps.erplyposwrappers.component.goscan.GoScanningService
import com.talnerix.apps.erplyposwrappers.service.ScanningService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ScanningIntegrationModule {
    @Provides
    @Singleton
    fun provideScanningService(): ScanningService {
        return GoScanningService()
    }
}
