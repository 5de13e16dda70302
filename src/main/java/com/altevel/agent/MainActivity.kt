/*
 * Hosts the whole app UI and ties it into Hilt's activity component. Injection happens once, from
 * a context-available listener, before the rest of onCreate runs. onCreate then gives the
 * saved-state holder its view-model extras and sets the Compose content. That content reads theme
 * flows from a SettingsViewModel, wraps everything in SigmaCodeTheme and starts navigation at the
 * Chat route, with destinations supplied by NavHostBuilder. The factory override sends view-model
 * creation through Hilt, and onDestroy clears the holder obtained in onCreate.
 */
package com.altevel.agent

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.altevel.agent.navigation.NavHostBuilder
import com.altevel.agent.navigation.Screen
import com.altevel.agent.ui.theme.SigmaCodeTheme
import com.altevel.agent.viewmodel.SettingsViewModel
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Joins Hilt's activity component through MainActivity_GeneratedInjector, and hands view models
 * Hilt's factory, so hiltViewModel() finds ChatViewModel and SettingsViewModel.
 */
class MainActivity : ComponentActivity(), GeneratedComponentManagerHolder {

    /**
     * Lazy, so the manager is first built when the context listener asks for the component, by
     * which time the activity has a context.
     */
    private val componentManager: ActivityComponentManager by lazy { ActivityComponentManager(this) }
    private var savedStateHandleHolder: SavedStateHandleHolder? = null
    /**
     * Guards against a second context-available callback injecting the same activity twice.
     */
    private var injected = false

    init {
        // The listener fires during super.onCreate, so injected members are set before the lines
        // after that call in onCreate.
        addOnContextAvailableListener {
            if (!injected) {
                injected = true
                (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this)
            }
        }
    }

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An invalid holder is given the activity's default creation extras here, before
        // setContent below asks for any view model.
        savedStateHandleHolder = componentManager.savedStateHandleHolder.also {
            if (it.isInvalid) it.setExtras(defaultViewModelCreationExtras)
        }
        setContent {
            // Requested at activity level, outside any NavHost entry, so this is a separate
            // instance from the SettingsViewModel each screen gets from its own back-stack entry.
            val settings: SettingsViewModel = hiltViewModel()
            val theme by settings.theme.collectAsState()
            val dynamicColor by settings.dynamicColor.collectAsState()
            SigmaCodeTheme(theme = theme, dynamicColor = dynamicColor) {
                val navController = rememberNavController()
                // SettingsScreen looks up the Chat entry on the back stack, which this start
                // destination provides.
                NavHost(navController = navController, startDestination = Screen.Chat.route) {
                    NavHostBuilder(navController).build(this)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        savedStateHandleHolder?.clear()
    }

    /**
     * Passes super's factory to Hilt's activity factory as the delegate, so hiltViewModel() and
     * ViewModelProvider lookups both go through Hilt.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}
