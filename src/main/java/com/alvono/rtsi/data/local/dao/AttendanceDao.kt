/*
 * Room queries over the attendance table. They cover a live, sign-in-ordered list for one day, one
 * employee's record for a day, recent history, and the sync bookkeeping. That bookkeeping reads
 * unsynced rows and then flags them once uploaded. Dates are matched as plain strings, so callers
 * must pass the same format the rows store.
 */
package com.alvono.rtsi.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.alvono.rtsi.data.local.entity.AttendanceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendanceDao {
    @Query("SELECT * FROM attendance WHERE attendanceDate = :date ORDER BY signInTime")
    fun getAttendanceForDate(date: String): Flow<List<AttendanceEntity>>

    /**
     * LIMIT 1 yields at most one row even if an employee has several for the same date; null when
     * there is none.
     */
    @Query("SELECT * FROM attendance WHERE employeeId = :employeeId AND attendanceDate = :date LIMIT 1")
    suspend fun getTodayAttendance(employeeId: String, date: String): AttendanceEntity?

    @Query("SELECT * FROM attendance WHERE employeeId = :employeeId ORDER BY attendanceDate DESC LIMIT :limit")
    suspend fun getHistory(employeeId: String, limit: Int): List<AttendanceEntity>

    /**
     * Rows whose isSynced flag is 0, lowest id first.
     */
    @Query("SELECT * FROM attendance WHERE isSynced = 0 ORDER BY id")
    suspend fun getUnsynced(): List<AttendanceEntity>

    /** Returns the row id of an inserted record. */
    @Upsert
    suspend fun upsert(entity: AttendanceEntity): Long

    @Query("UPDATE attendance SET isSynced = 1 WHERE id = :id")
    suspend fun markSynced(id: Long)

    /**
     * One UPDATE for a whole batch instead of one markSynced call per row.
     */
    @Query("UPDATE attendance SET isSynced = 1 WHERE id IN (:ids)")
    suspend fun markAllSynced(ids: List<Long>)

    @Query("DELETE FROM attendance")
    suspend fun deleteAll()
}
