/*
 * Checks the auto-sync worker in two ways. First it runs doWork directly on a worker built by the
 * app's worker factory, against MockWebServer. Then it watches the unique work that the app queues
 * whenever the saved auto-sync settings change. WorkManager is replaced in setup by its test
 * version with a synchronous executor, so enqueue and cancel take effect at once and can be
 * queried straight after. Settings are saved through TestApp, and the test polls until the queue
 * reflects them.
 */
package com.alvono.rtsi

import android.os.Looper
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alvono.rtsi.TestApp.ana
import com.alvono.rtsi.TestApp.next
import com.alvono.rtsi.data.local.entity.SettingsEntity
import com.alvono.rtsi.domain.model.SyncFrequency
import com.alvono.rtsi.worker.AutoSyncWorker
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Job 12: the worker as WorkManager makes it through the app's HiltWorkerFactory, and its schedule. */
@RunWith(AndroidJUnit4::class)
class AutoSyncWorkerTest {
    private val server = MockWebServer()
    private val app get() = TestApp.app

    @Before
    fun start() {
        // Test WorkManager must be initialised before anything calls WorkManager.getInstance, or
        // the app's rescheduling would hit an uninitialised instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build()
        )
        server.start()
        TestApp.seed(ana)
    }

    @After
    fun stop() = server.shutdown()

    private fun settings(enabled: Boolean, frequency: SyncFrequency = SyncFrequency.EVERY_2_HRS) = TestApp.saveSettings(
        SettingsEntity(serverUrl = server.url("/api/").toString(), autoSyncEnabled = enabled, autoSyncFrequency = frequency.value)
    )

    private fun doWork() = runBlocking {
        // The worker is built and run directly, not queued, so its result can be compared with
        // success or retry.
        TestListenableWorkerBuilder<AutoSyncWorker>(app).setWorkerFactory(app.workerFactory).build().doWork()
    }

    @Test
    fun workerUploadsTheUnsyncedRecordsAndMarksThemSynced() {
        settings(enabled = true)
        TestApp.record(ana, Duration.ofHours(1))
        server.enqueue(TestApp.json("""{"status":"success","message":"ok","results":{"total":1,"created":1}}"""))
        assertEquals(ListenableWorker.Result.success(), doWork())
        assertTrue(server.next().body.readUtf8().contains("\"employee_id\":\"1001\""))
        assertTrue(TestApp.stored(ana)!!.isSynced)
    }

    @Test
    fun offUploadsNothingAndAFailedSyncIsRetried() {
        // The unsynced record exists before auto-sync is turned off, so zero requests proves the
        // worker skipped it, not that there was nothing to send.
        TestApp.record(ana, Duration.ofHours(1))
        settings(enabled = false)
        assertEquals(ListenableWorker.Result.success(), doWork())
        assertEquals(0, server.requestCount)

        settings(enabled = true)
        server.enqueue(MockResponse().setResponseCode(500))
        // The server error turns into retry and leaves the record unsynced for the next attempt.
        assertEquals(ListenableWorker.Result.retry(), doWork())
        assertFalse(TestApp.stored(ana)!!.isSynced)
    }

    /**
     * Finished states include cancelled, so work cancelled by a settings change drops out of this
     * list.
     */
    private fun queued(name: String) =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().filterNot { it.state.isFinished }

    /** The app reschedules from its settings flow on the main thread. */
    private fun awaitQueue(condition: () -> Boolean) {
        // The loop gives up after 10 seconds with a failure. Each turn idles Robolectric's main
        // looper so the settings-driven rescheduling can run, then sleeps briefly.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "the queued work did not follow the settings" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * One-time work reports a zero interval and absent work gives null, so only periodic work can
     * match a Duration here.
     */
    private fun interval(info: WorkInfo?) = info?.periodicityInfo?.repeatIntervalMillis?.let(Duration::ofMillis)

    @Test
    fun queuedWorkFollowsTheFrequency() {
        settings(enabled = true, frequency = SyncFrequency.EVERY_30_MIN)
        // singleOrNull gives null when zero or several requests are queued, so the wait also
        // demands exactly one periodic request.
        awaitQueue { interval(queued(AutoSyncWorker.PERIODIC_WORK).singleOrNull()) == Duration.ofMinutes(30) }
        settings(enabled = true, frequency = SyncFrequency.EVERY_4_HRS)
        awaitQueue { interval(queued(AutoSyncWorker.PERIODIC_WORK).singleOrNull()) == Duration.ofHours(4) }

        settings(enabled = true, frequency = SyncFrequency.SCHEDULED_TIMES)
        awaitQueue { queued(AutoSyncWorker.SCHEDULED_WORK).size == 1 && queued(AutoSyncWorker.PERIODIC_WORK).isEmpty() }
        val delay = queued(AutoSyncWorker.SCHEDULED_WORK).single().initialDelayMillis
        // The start time is estimated as now plus the initial delay. It must land within a minute
        // of 10:00, 13:00 or 18:00.
        val runsAt = LocalDateTime.now().plusNanos(delay * 1_000_000).toLocalTime()
        assertTrue(listOf(10, 13, 18).any { Duration.between(LocalTime.of(it, 0), runsAt).abs() < Duration.ofMinutes(1) })

        settings(enabled = false)
        // Turning auto-sync off must cancel both kinds of queued work.
        awaitQueue { queued(AutoSyncWorker.SCHEDULED_WORK).isEmpty() && queued(AutoSyncWorker.PERIODIC_WORK).isEmpty() }
    }
}
