/*
 * Declares the root Dagger graph. The listed modules supply the bindings, and @Singleton lets
 * their singleton-scoped providers hand out one shared instance per component. The inject methods
 * fill @Inject fields of the screens, and the other methods return graph objects for direct
 * lookup. The payment settings screen is injected through the FlavorComponent subcomponent, which
 * reads these same bindings.
 */
package com.talnerix.apps.erplyposwrappers.di

import com.talnerix.apps.erplyposwrappers.service.cafaservice.ApiClient
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import com.talnerix.apps.erplyposwrappers.view.GeneralSettingsFragment
import com.talnerix.apps.erplyposwrappers.view.PrinterSettingsFragment
import com.talnerix.apps.erplyposwrappers.view.main.MainActivity
import com.talnerix.apps.erplyposwrappers.view.settingdialog.SettingDialogFragment
import dagger.Component
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.json.Json

@Component(
    modules = [
        ContextModule::class,
        AppModule::class,
        FlavorModule::class,
        ApiClient::class,
        PrintingIntegrationModule::class,
        PaymentIntegrationModule::class,
        ScanningIntegrationModule::class,
        GeneralIntegrationModule::class
    ]
)
@Singleton
interface AppComponent {
    fun inject(generalSettingsFragment: GeneralSettingsFragment)
    fun inject(printerSettingsFragment: PrinterSettingsFragment)
    fun inject(settingDialogFragment: SettingDialogFragment)
    fun inject(mainActivity: MainActivity)

    @Named("jsonIgnoreUnknownKeys")
    fun jsonIgnoreUnknownKeys(): Json

    @Named("jsonIgnoreUnknownKeysSkipDefaults")
    fun jsonIgnoreUnknownKeysSkipDefaults(): Json

    @Named("jsonStable")
    fun jsonStable(): Json

    fun webViewWrapper(): WebViewWrapper

    fun getFlavor(): FlavorComponent
}
