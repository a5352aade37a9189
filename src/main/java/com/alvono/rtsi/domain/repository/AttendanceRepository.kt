/*
 * Declares local storage for daily attendance records, with sync-state bookkeeping so unsynced
 * records can be gathered and then flagged as synced.
 */
package com.alvono.rtsi.domain.repository

import com.alvono.rtsi.domain.model.Attendance
import kotlinx.coroutines.flow.Flow

interface AttendanceRepository {
    fun getAttendanceForDate(date: String): Flow<List<Attendance>>
    suspend fun getTodayAttendance(employeeId: String, date: String): Attendance?
    suspend fun upsertAttendance(attendance: Attendance): Long
    suspend fun markAsSynced(attendanceId: Long)
    suspend fun getAllUnsyncedAttendance(): List<Attendance>
    suspend fun markAllSynced(attendanceIds: List<Long>)
    /**
     * The limit defaults to 30 when the caller omits it.
     */
    suspend fun getAttendanceHistory(employeeId: String, limit: Int = 30): List<Attendance>
    suspend fun resetAllAttendance()
}
