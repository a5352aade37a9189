/*
 * Records an employee's sign-in for the current local date and refuses if that date already has a
 * record. It reads today's record, derives late minutes from the working start and grace threshold
 * in settings, picks LATE or PRESENT, and stores the new record. Every outcome comes back through
 * the nested sealed Result.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.model.AttendanceStatus
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.domain.repository.AttendanceRepository
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject

class ClockInUseCase @Inject constructor(
    private val attendanceRepository: AttendanceRepository
) {
    sealed class Result {
        data class Success(val attendance: Attendance) : Result()
        data object AlreadyClockedIn : Result()
        data object AlreadyClockedOut : Result()
    }

    suspend operator fun invoke(
        employeeId: String,
        photoBase64: String,
        settings: Settings
    ): Result {
        // The date key is the ISO yyyy-MM-dd form of the device's local date, and ClockOutUseCase
        // builds its lookup key the same way.
        val today = LocalDate.now().toString()
        val existing = attendanceRepository.getTodayAttendance(employeeId, today)

        if (existing != null) {
            return if (existing.signOutTime != null) {
                Result.AlreadyClockedOut
            } else {
                Result.AlreadyClockedIn
            }
        }

        val now = LocalTime.now()
        val signInTime = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        val lateMinutes = calculateLateMinutes(now, settings.workingHoursStart, settings.lateThresholdMinutes)
        val status = if (lateMinutes > 0) AttendanceStatus.LATE else AttendanceStatus.PRESENT

        val attendance = Attendance(
            employeeId = employeeId,
            attendanceDate = today,
            signInTime = signInTime,
            status = status,
            lateMinutes = lateMinutes,
            signInPhoto = photoBase64
        )

        val id = attendanceRepository.upsertAttendance(attendance)
        return Result.Success(attendance.copy(id = id))
    }

    // Once past the grace period, lateness is counted from the start of working hours.
    private fun calculateLateMinutes(
        signInTime: LocalTime,
        workingStart: String,
        thresholdMinutes: Int
    ): Int {
        return try {
            val startTime = LocalTime.parse(workingStart, DateTimeFormatter.ofPattern("HH:mm"))
            val gracePeriodEnd = startTime.plusMinutes(thresholdMinutes.toLong())

            // Example: start 08:00 with threshold 15 and a sign-in at 08:20:30 is after 08:15, so
            // late = (30030 - 28800) / 60 = 20 minutes. A sign-in at exactly 08:15:00 is not after
            // the grace end, so it counts 0.
            if (signInTime.isAfter(gracePeriodEnd)) {
                ((signInTime.toSecondOfDay() - startTime.toSecondOfDay()) / 60)
            } else {
                0
            }
        } catch (e: Exception) {
            // A workingHoursStart not in HH:mm form makes parse throw, and the sign-in then counts
            // as on time.
            0
        }
    }
}
