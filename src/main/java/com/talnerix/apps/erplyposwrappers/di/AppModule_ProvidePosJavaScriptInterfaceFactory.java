/*
 * Creates the PosJavaScriptInterface from a GeneralSettings instance through
 * AppModule.providePosJavaScriptInterface. The settings are pulled from their provider on each
 * get(), then handed to the module. The result passes Dagger's non-null check before it is
 * returned.
 */
package com.talnerix.apps.erplyposwrappers.di;

import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings;
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosJavaScriptInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePosJavaScriptInterfaceFactory implements Factory<PosJavaScriptInterface> {
    private final AppModule module;

    /**
     * The GeneralSettings dependency is resolved lazily, once per interface request, through this
     * provider.
     */
    private final Provider<GeneralSettings> generalSettingsProvider;

    public AppModule_ProvidePosJavaScriptInterfaceFactory(AppModule module,
                                                          Provider<GeneralSettings> generalSettingsProvider) {
        this.module = module;
        this.generalSettingsProvider = generalSettingsProvider;
    }

    @Override
    public PosJavaScriptInterface get() {
        // The settings are fetched first and the module is called second. Repeated calls yield
        // separate module invocations, because this factory stores no result.
        return providePosJavaScriptInterface(module, generalSettingsProvider.get());
    }

    public static AppModule_ProvidePosJavaScriptInterfaceFactory create(AppModule module,
                                                                        Provider<GeneralSettings> generalSettingsProvider) {
        return new AppModule_ProvidePosJavaScriptInterfaceFactory(module, generalSettingsProvider);
    }

    /**
     * Can be called directly with an already-built GeneralSettings, bypassing the provider. It
     * still refuses a null return from the module.
     */
    public static PosJavaScriptInterface providePosJavaScriptInterface(AppModule instance,
                                                                       GeneralSettings generalSettings) {
        return Preconditions.checkNotNullFromProvides(instance.providePosJavaScriptInterface(generalSettings));
    }
}
