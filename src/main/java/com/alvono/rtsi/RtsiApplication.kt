/*
 * Builds the singleton Hilt component on demand through ApplicationComponentManager and injects
 * the application at the start of onCreate. WorkManager takes its configuration from here and gets
 * the injected worker factory. After injection, onCreate starts a main-thread coroutine that
 * follows the settings flow. That coroutine reschedules AutoSyncWorker each time the auto-sync
 * switch or frequency changes. Both workerFactory and settingsRepository are usable only after
 * that injection step has run.
 */
package com.alvono.rtsi

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.alvono.rtsi.domain.repository.SettingsRepository
import com.alvono.rtsi.worker.AutoSyncWorker
import dagger.Lazy
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch

/**
 * Holds the app's Hilt component tree (the committed RtsiApplication_HiltComponents, built by
 * Dagger), hands WorkManager the Hilt worker factory, and keeps auto-sync scheduled from the
 * settings.
 */
class RtsiApplication : Application(), GeneratedComponentManagerHolder, Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /**
     * Wrapped in Lazy, so the repository is created when the settings collection first calls
     * get(), not while the application is being injected.
     */
    @Inject
    lateinit var settingsRepository: Lazy<SettingsRepository>

    /**
     * SupervisorJob keeps a failed child from cancelling the scope; nothing in this class cancels
     * it, so the collection lasts as long as the process.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val componentManager = ApplicationComponentManager {
        DaggerRtsiApplication_HiltComponents_SingletonC.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    }

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * The Hilt worker factory lets WorkManager build workers whose constructors take injected
     * arguments.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        (generatedComponent() as RtsiApplication_GeneratedInjector).injectRtsiApplication(this)
        super.onCreate()
        // At start, and again whenever the saved auto-sync settings change.
        appScope.launch {
            // Only the pair of switch and frequency is compared, so the first emission always
            // schedules. For example, a companyName edit re-emits settings with the same pair and
            // is dropped. Turning auto-sync from on to off changes the pair, and schedule runs
            // with the new settings.
            settingsRepository.get().getSettings()
                .distinctUntilChangedBy { it.autoSyncEnabled to it.autoSyncFrequency }
                .collect { AutoSyncWorker.schedule(this@RtsiApplication, it) }
        }
    }
}
