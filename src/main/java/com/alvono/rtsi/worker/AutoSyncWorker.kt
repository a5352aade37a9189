/*
 * Runs the background attendance upload and keeps WorkManager's queue in line with the auto-sync
 * settings. schedule cancels whichever unique work the settings no longer call for and then queues
 * either periodic work at 30, 120 or 240 minutes, or a one-time run delayed to the next fixed time
 * of day. In scheduled-times mode each successful run of doWork queues the following one, so that
 * chain continues only through successes. WorkManager backs off and re-runs a failed run. Both
 * paths share the unique names PERIODIC_WORK and SCHEDULED_WORK, which the tests also use to find
 * the queued work.
 */
package com.alvono.rtsi.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.domain.model.SyncFrequency
import com.alvono.rtsi.domain.repository.SettingsRepository
import com.alvono.rtsi.domain.usecase.SyncAttendanceUseCase
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.concurrent.TimeUnit

/**
 * Uploads the unsynced attendance records while auto-sync is on, and asks WorkManager for a retry
 * when the upload fails.
 */
@HiltWorker
class AutoSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val syncAttendance: SyncAttendanceUseCase,
    private val settingsRepository: SettingsRepository
) : CoroutineWorker(appContext, params) {

    /**
     * Settings are read fresh on every run, so a change in the settings takes effect on the next
     * run even before schedule is called again.
     */
    override suspend fun doWork(): Result {
        val settings = settingsRepository.getSettingsOnce()
        // Disabled counts as success, not failure, so WorkManager does not retry.
        if (!settings.autoSyncEnabled) return Result.success()
        // A failed upload returns retry before the next scheduled time is queued. WorkManager then
        // re-runs this same request with backoff, and the chain continues once a later attempt
        // succeeds.
        if (!syncAttendance().success) return Result.retry()
        // Scheduled times run as one-time work: this run queues the next one after itself.
        if (settings.autoSyncFrequency == SyncFrequency.SCHEDULED_TIMES) {
            // This run is still the unique SCHEDULED_WORK while it executes, so APPEND_OR_REPLACE
            // chains the new request after it. REPLACE would cancel the very work that is running.
            scheduleNextTime(applicationContext, ExistingWorkPolicy.APPEND_OR_REPLACE)
        }
        return Result.success()
    }

    companion object {
        const val PERIODIC_WORK = "auto_sync"
        const val SCHEDULED_WORK = "auto_sync_scheduled"
        /**
         * The times must stay in ascending order, because delayToNextSyncTime takes the first one
         * after now and falls back to the first of the list for tomorrow.
         */
        private val SYNC_TIMES = listOf(LocalTime.of(10, 0), LocalTime.of(13, 0), LocalTime.of(18, 0))

        /** Queues the work that the settings ask for and cancels the rest. */
        fun schedule(context: Context, settings: Settings) {
            val workManager = WorkManager.getInstance(context)
            // A null result marks scheduled-times mode. All three periodic intervals are at least
            // WorkManager's 15-minute minimum for periodic work.
            val minutes = when (settings.autoSyncFrequency) {
                SyncFrequency.EVERY_30_MIN -> 30L
                SyncFrequency.EVERY_2_HRS -> 120L
                SyncFrequency.EVERY_4_HRS -> 240L
                SyncFrequency.SCHEDULED_TIMES -> null
            }
            // Worked cases: enabled with 30 minutes cancels only SCHEDULED_WORK; enabled in
            // scheduled-times mode cancels only PERIODIC_WORK; disabled cancels both and then
            // returns.
            if (!settings.autoSyncEnabled || minutes == null) workManager.cancelUniqueWork(PERIODIC_WORK)
            if (!settings.autoSyncEnabled || minutes != null) workManager.cancelUniqueWork(SCHEDULED_WORK)
            if (!settings.autoSyncEnabled) return
            if (minutes == null) {
                // REPLACE restarts the chain, so calling schedule again recomputes the delay from
                // the current time.
                scheduleNextTime(context, ExistingWorkPolicy.REPLACE)
            } else {
                val request = PeriodicWorkRequestBuilder<AutoSyncWorker>(minutes, TimeUnit.MINUTES).build()
                // UPDATE changes the interval of existing periodic work in place instead of
                // cancelling and re-enqueueing it.
                workManager.enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
            }
        }

        private fun scheduleNextTime(context: Context, policy: ExistingWorkPolicy) {
            val request = OneTimeWorkRequestBuilder<AutoSyncWorker>()
                .setInitialDelay(delayToNextSyncTime(LocalDateTime.now()).toMillis(), TimeUnit.MILLISECONDS)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(SCHEDULED_WORK, policy, request)
        }

        /** Time from [now] to the next of 10:00, 13:00 and 18:00. */
        internal fun delayToNextSyncTime(now: LocalDateTime): Duration {
            // isAfter is strict, so at exactly 13:00 the next time is 18:00, a delay of 5 hours.
            // At 19:30 no time remains today, so the fallback gives 10:00 tomorrow, 14 h 30 min
            // away.
            val next = SYNC_TIMES.map { now.toLocalDate().atTime(it) }.firstOrNull { it.isAfter(now) }
                ?: now.toLocalDate().plusDays(1).atTime(SYNC_TIMES.first())
            return Duration.between(now, next)
        }
    }
}
