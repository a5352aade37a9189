/*
 * Sends the unsynced attendance records to the configured server in one batch and marks as synced
 * those the server did not report as failed. A blank URL or an empty list returns early without a
 * network call.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.SyncResult
import com.alvono.rtsi.domain.repository.AttendanceRepository
import com.alvono.rtsi.domain.repository.RemoteRepository
import com.alvono.rtsi.domain.repository.SettingsRepository
import javax.inject.Inject

class SyncAttendanceUseCase @Inject constructor(
    private val attendanceRepository: AttendanceRepository,
    private val remoteRepository: RemoteRepository,
    private val settingsRepository: SettingsRepository
) {
    suspend operator fun invoke(): SyncResult {
        val settings = settingsRepository.getSettingsOnce()
        if (settings.serverUrl.isBlank()) {
            return SyncResult(success = false, message = "Server URL not configured")
        }
        
        val attendanceRecords = attendanceRepository.getAllUnsyncedAttendance()
        
        if (attendanceRecords.isEmpty()) {
            return SyncResult(success = true, message = "No records to sync", syncedCount = 0)
        }
        
        val result = remoteRepository.syncAttendanceBatch(settings.serverUrl, attendanceRecords)
        
        if (result.success) {
            // Mark only records that succeeded (not in failedIndices)
            val failedSet = result.failedIndices.toSet()
            val successIds = attendanceRecords
                .filterIndexed { index, _ -> index !in failedSet }
                .map { it.id }
            
            if (successIds.isNotEmpty()) {
                attendanceRepository.markAllSynced(successIds)
            }
        }
        
        return result
    }
}
