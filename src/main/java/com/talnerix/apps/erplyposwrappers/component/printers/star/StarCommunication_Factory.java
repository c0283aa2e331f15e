/*
 * Supplies StarCommunication instances for Dagger, built from a single Context provider. get
 * resolves the provider on each call and passes the result to newInstance.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.star;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StarCommunication_Factory implements Factory<StarCommunication> {
  private final Provider<Context> mContextProvider;

  public StarCommunication_Factory(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  /**
   * Each call constructs a new StarCommunication rather than reusing an earlier one.
   */
  @Override
  public StarCommunication get() {
    return newInstance(mContextProvider.get());
  }

  public static StarCommunication_Factory create(Provider<Context> mContextProvider) {
    return new StarCommunication_Factory(mContextProvider);
  }

  public static StarCommunication newInstance(Context mContext) {
    return new StarCommunication(mContext);
  }
}
