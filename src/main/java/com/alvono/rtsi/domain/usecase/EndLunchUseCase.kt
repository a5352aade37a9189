/*
 * Ends today's lunch break for one employee. It loads today's attendance record and returns
 * NotClockedIn or NotOnLunch when there is no record or no lunch in progress. Otherwise it stamps
 * the lunch-out time and saves the record through the repository.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.repository.AttendanceRepository
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject

class EndLunchUseCase @Inject constructor(
    private val repository: AttendanceRepository
) {
    sealed class Result {
        data class Success(val attendance: Attendance) : Result()
        data object NotClockedIn : Result()
        data object NotOnLunch : Result()
    }
    
    suspend operator fun invoke(employeeId: String): Result {
        val today = LocalDate.now().toString()
        val existing = repository.getTodayAttendance(employeeId, today)
        
        if (existing == null) {
            return Result.NotClockedIn
        }
        
        if (!existing.isOnLunch) {
            return Result.NotOnLunch
        }
        
        // The time is formatted as 24-hour with seconds, so a quarter past one in the afternoon is
        // stored as 13:15:00.
        val lunchOutTime = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        // The changed record has to be synced again
        val updated = existing.copy(lunchOutTime = lunchOutTime, isSynced = false)
        repository.upsertAttendance(updated)
        
        return Result.Success(updated)
    }
}
