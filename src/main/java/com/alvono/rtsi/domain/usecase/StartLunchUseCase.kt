/*
 * Starts today's lunch break for one employee after three checks made in order. No record for
 * today gives NotClockedIn, a set sign-out time gives AlreadyClockedOut, and a lunch already in
 * progress gives AlreadyOnLunch. Only when all three pass is the lunch-in time stamped and the
 * record saved.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.repository.AttendanceRepository
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject

class StartLunchUseCase @Inject constructor(
    private val repository: AttendanceRepository
) {
    sealed class Result {
        data class Success(val attendance: Attendance) : Result()
        data object NotClockedIn : Result()
        data object AlreadyClockedOut : Result()
        data object AlreadyOnLunch : Result()
    }
    
    suspend operator fun invoke(employeeId: String): Result {
        val today = LocalDate.now().toString()
        val existing = repository.getTodayAttendance(employeeId, today)
        
        if (existing == null) {
            return Result.NotClockedIn
        }
        
        // This is checked before isOnLunch, so a record that is both signed out and on lunch
        // reports AlreadyClockedOut.
        if (existing.signOutTime != null) {
            return Result.AlreadyClockedOut
        }
        
        if (existing.isOnLunch) {
            return Result.AlreadyOnLunch
        }
        
        val lunchInTime = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        // The changed record has to be synced again
        val updated = existing.copy(lunchInTime = lunchInTime, isSynced = false)
        repository.upsertAttendance(updated)
        
        return Result.Success(updated)
    }
}
