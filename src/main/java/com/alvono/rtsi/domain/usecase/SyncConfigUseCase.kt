/*
 * Pulls app configuration from the server saved in settings and merges it into local settings. It
 * reads settings once and returns a failed SyncResult when the URL is blank; otherwise it fetches
 * the config, saving the merged settings on success or reporting the exception message ("Unknown
 * error" if absent) on failure.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.SyncResult
import com.alvono.rtsi.domain.repository.RemoteRepository
import com.alvono.rtsi.domain.repository.SettingsRepository
import javax.inject.Inject

class SyncConfigUseCase @Inject constructor(
    private val remoteRepository: RemoteRepository,
    private val settingsRepository: SettingsRepository,
) {
    suspend operator fun invoke(): SyncResult {
        val current = settingsRepository.getSettingsOnce()

        // A whitespace-only URL also counts as blank, so no request is made for it.
        if (current.serverUrl.isBlank())
            return SyncResult(false, "Server URL not configured")

        // copy keeps serverUrl and every field not listed below, so only these server values
        // overwrite the local ones.
        return remoteRepository.fetchAppConfig(current.serverUrl)
            .fold(
                onSuccess = { config ->
                    settingsRepository.saveSettings(
                        current.copy(
                            companyName          = config.companyName,
                            workingHoursStart    = config.workingHoursStart,
                            workingHoursEnd      = config.workingHoursEnd,
                            lateThresholdMinutes = config.lateThresholdMinutes,
                            settingsPin          = config.settingsPin,
                            apiVersion           = config.apiVersion,
                            autoSyncEnabled      = config.autoSyncEnabled,
                            autoSyncFrequency    = config.autoSyncFrequency,
                            syncIntervalMinutes  = config.syncIntervalMinutes,
                        )
                    )
                    SyncResult(true, "Configuration synced successfully")
                },
                onFailure = { SyncResult(false, it.message ?: "Unknown error") },
            )
    }
}
