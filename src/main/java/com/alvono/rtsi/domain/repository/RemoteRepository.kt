/*
 * Declares server calls that each take the server URL as an argument: a connectivity check,
 * employee and app-settings pulls wrapped in Kotlin Result, and a batched attendance upload.
 */
package com.alvono.rtsi.domain.repository

import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.model.ConnectionResult
import com.alvono.rtsi.domain.model.Employee
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.domain.model.SyncResult

interface RemoteRepository {
    suspend fun testConnection(serverUrl: String): ConnectionResult
    suspend fun fetchEmployees(serverUrl: String): Result<List<Employee>>
    suspend fun fetchAppConfig(serverUrl: String): Result<Settings>
    suspend fun syncAttendanceBatch(serverUrl: String, records: List<Attendance>): SyncResult
}
