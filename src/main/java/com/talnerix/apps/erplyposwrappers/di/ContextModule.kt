package com.talnerix.apps.erplyposwrappers.di

import android.content.Context
import dagger.Module
import dagger.Provides

/**
 * Hands the context given to Injector.createContainer to the graph.
 */
@Module
class ContextModule(private val context: Context) {
    /**
     * Hands back the one context given to the constructor on every call.
     */
    @Provides
    fun provideContext(): Context = context
}
