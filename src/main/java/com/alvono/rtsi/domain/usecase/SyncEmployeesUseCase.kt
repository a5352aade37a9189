/*
 * Reads the server URL from settings and fails fast when it is blank; otherwise it fetches
 * employees and hands the whole list to upsertEmployees before reporting the outcome.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.SyncResult
import com.alvono.rtsi.domain.repository.EmployeeRepository
import com.alvono.rtsi.domain.repository.RemoteRepository
import com.alvono.rtsi.domain.repository.SettingsRepository
import javax.inject.Inject

/**
 * Fetches employees from the remote API and upserts them into the employee repository.
 */
class SyncEmployeesUseCase @Inject constructor(
    private val employeeRepository: EmployeeRepository,
    private val remoteRepository: RemoteRepository,
    private val settingsRepository: SettingsRepository,
) {
    suspend operator fun invoke(): SyncResult {
        val settings = settingsRepository.getSettingsOnce()

        if (settings.serverUrl.isBlank())
            return SyncResult(false, "Server URL not configured")

        // syncedCount is the fetched list's size, e.g. 12 employees give "Synced 12 employees"; on
        // a failed fetch this use case writes nothing to the employee repository.
        return remoteRepository.fetchEmployees(settings.serverUrl)
            .fold(
                onSuccess = { employees ->
                    employeeRepository.upsertEmployees(employees)
                    SyncResult(true, "Synced ${employees.size} employees", syncedCount = employees.size)
                },
                onFailure = { SyncResult(false, it.message ?: "Unknown error") },
            )
    }
}
