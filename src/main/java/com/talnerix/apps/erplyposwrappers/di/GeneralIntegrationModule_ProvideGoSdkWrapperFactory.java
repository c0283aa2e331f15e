/*
 * Supplies GoSdkWrapper by resolving a Context and an MPosMessagesManager on each get() and
 * passing both to GeneralIntegrationModule.provideGoSdkWrapper. In DaggerAppComponent the manager
 * provider is cached and depends on the WebViewWrapper, so the first get() can build that wrapper
 * as well. This class stores no result; caching comes from the DoubleCheck wrapper around it.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper;

import contractsnative.MPosMessagesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GeneralIntegrationModule_ProvideGoSdkWrapperFactory implements Factory<GoSdkWrapper> {
  private final GeneralIntegrationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<MPosMessagesManager> posMessagesManagerProvider;

  public GeneralIntegrationModule_ProvideGoSdkWrapperFactory(GeneralIntegrationModule module,
      Provider<Context> contextProvider, Provider<MPosMessagesManager> posMessagesManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.posMessagesManagerProvider = posMessagesManagerProvider;
  }

  @Override
  public GoSdkWrapper get() {
    // The context provider is resolved before the messages manager, because Java evaluates
    // arguments left to right.
    return provideGoSdkWrapper(module, contextProvider.get(), posMessagesManagerProvider.get());
  }

  public static GeneralIntegrationModule_ProvideGoSdkWrapperFactory create(
      GeneralIntegrationModule module, Provider<Context> contextProvider,
      Provider<MPosMessagesManager> posMessagesManagerProvider) {
    return new GeneralIntegrationModule_ProvideGoSdkWrapperFactory(module, contextProvider, posMessagesManagerProvider);
  }

  // A null wrapper from the module is rejected by checkNotNullFromProvides with a
  // NullPointerException instead of being passed on.
  public static GoSdkWrapper provideGoSdkWrapper(GeneralIntegrationModule instance, Context context,
      MPosMessagesManager posMessagesManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideGoSdkWrapper(context, posMessagesManager));
  }
}
