/*
 * Application that owns the singleton Dagger component. The component manager builds it on first
 * request with a module holding this application as context. onCreate injects the application into
 * it before calling super.onCreate, so injected members are set before the base class's startup
 * work runs.
 */
package com.altevel.agent

import android.app.Application
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Builds the app's Dagger component (Dagger's output from SigmaCodeApplication_HiltComponents)
 * and injects itself before anything else runs.
 */
class SigmaCodeApplication : Application(), GeneratedComponentManagerHolder {

    private val componentManager = ApplicationComponentManager {
        DaggerSigmaCodeApplication_HiltComponents_SingletonC.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    }

    /**
     * Keeps onCreate from injecting a second time.
     */
    private var injected = false

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        if (!injected) {
            injected = true
            (generatedComponent() as SigmaCodeApplication_GeneratedInjector).injectSigmaCodeApplication(this)
        }
        super.onCreate()
    }
}
