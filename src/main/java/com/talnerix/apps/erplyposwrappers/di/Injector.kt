/*
 * Holds the single AppComponent. createContainer must run before get(), which throws
 * NullPointerException while the component is null; later createContainer calls ignore their
 * context.
 */
package com.talnerix.apps.erplyposwrappers.di

import android.content.Context

object Injector {
    private var component: AppComponent? = null

    @JvmStatic
    fun get(): AppComponent {
        return component!!
    }

    fun createContainer(context: Context): AppComponent {
        if (component == null) {
            component = DaggerAppComponent.builder()
                .contextModule(ContextModule(context))
                .build()
        }
        return component!!
    }
}
