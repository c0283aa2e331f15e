/*
 * Produces EventBusManually objects for Dagger; they need no dependencies.
 */
package com.talnerix.apps.erplyposwrappers.config;

import dagger.internal.Factory;

public final class EventBusManually_Factory implements Factory<EventBusManually> {
  @Override
  public EventBusManually get() {
    return newInstance();
  }

  /**
   * Returns one shared factory held in InstanceHolder, created when that class is first loaded.
   * get still builds a new EventBusManually on every call.
   */
  public static EventBusManually_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EventBusManually newInstance() {
    return new EventBusManually();
  }

  private static final class InstanceHolder {
    private static final EventBusManually_Factory INSTANCE = new EventBusManually_Factory();
  }
}
