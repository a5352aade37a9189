/*
 * Hosts the Compose UI in a single activity that joins the app's Hilt component tree by hand. It
 * holds an ActivityComponentManager and injects itself at the start of onCreate. It also routes
 * the default ViewModel factory through Hilt, so the screens' view models get their dependencies.
 * Finally it sets the content to the navigation graph inside the theme.
 */
package com.alvono.rtsi

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.rememberNavController
import com.alvono.rtsi.navigation.RtsiNavGraph
import com.alvono.rtsi.presentation.theme.RtsiTheme
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/** The kiosk's only activity: the navigation graph inside the app theme. */
class MainActivity : ComponentActivity(), GeneratedComponentManagerHolder {

    /**
     * Lazy, so the manager is built on first use, which is the generatedComponent() call in
     * onCreate.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun componentManager(): ActivityComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    // Lets hiltViewModel() and viewModels() create the @HiltViewModel classes.
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Injection runs before super.onCreate, so injected members are already set when anything
     * started by the base class needs them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this)
        super.onCreate(savedInstanceState)
        setContent {
            RtsiTheme {
                // rememberNavController keeps one controller across recompositions, so the back
                // stack is not rebuilt each time the content redraws.
                RtsiNavGraph(rememberNavController())
            }
        }
    }
}
