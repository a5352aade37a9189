/*
 * Records sign-out on today's attendance record and computes worked and overtime minutes. It finds
 * the record by the same date key that clock-in uses. Missing, already closed or mid-lunch records
 * are rejected through the nested Result. Otherwise it writes back an updated copy with isSynced
 * cleared. Worked minutes deduct a completed lunch span, and overtime counts only the time after
 * the configured working end.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.domain.repository.AttendanceRepository
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject

class ClockOutUseCase @Inject constructor(
    private val attendanceRepository: AttendanceRepository
) {
    sealed class Result {
        data class Success(val attendance: Attendance) : Result()
        data object NotClockedIn : Result()
        data object AlreadyClockedOut : Result()
        data object OnLunchBreak : Result()
    }

    suspend operator fun invoke(
        employeeId: String,
        photoBase64: String,
        settings: Settings
    ): Result {
        val today = LocalDate.now().toString()
        val existing = attendanceRepository.getTodayAttendance(employeeId, today)
            ?: return Result.NotClockedIn

        if (existing.signOutTime != null) return Result.AlreadyClockedOut
        // Lunch must be ended before sign-out is accepted.
        if (existing.isOnLunch) return Result.OnLunchBreak

        val now = LocalTime.now()
        val signOutTime = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        // A record without a signInTime is also reported as NotClockedIn.
        val signInTime = existing.signInTime ?: return Result.NotClockedIn

        val workingMinutes = calculateWorkingMinutes(
            signInTime,
            signOutTime,
            existing.lunchInTime,
            existing.lunchOutTime
        )
        val overtimeMinutes = calculateOvertimeMinutes(
            signOutTime, settings.workingHoursEnd, workingMinutes
        )

        val updated = existing.copy(
            signOutTime = signOutTime,
            workingHours = workingMinutes,
            overtimeHours = overtimeMinutes,
            signOutPhoto = photoBase64,
            // The changed record has to be synced again
            isSynced = false
        )

        attendanceRepository.upsertAttendance(updated)
        return Result.Success(updated)
    }

    private fun calculateWorkingMinutes(
        signIn: String,
        signOut: String,
        lunchIn: String?,
        lunchOut: String?
    ): Int {
        val fmt = DateTimeFormatter.ofPattern("HH:mm:ss")
        return try {
            val inTime = LocalTime.parse(signIn, fmt)
            val outTime = LocalTime.parse(signOut, fmt)
            var totalMinutes = ((outTime.toSecondOfDay() - inTime.toSecondOfDay()) / 60)

            // Adding a day covers a sign-out after midnight: in at 22:00:00 and out at 02:00:00
            // gives -1200, which becomes 240 minutes.
            if (totalMinutes < 0) totalMinutes += 24 * 60

            // Lunch is deducted only when both times exist. Example: 08:00:00 to 17:00:00 is 540
            // minutes, and lunch from 12:00:00 to 13:00:00 removes 60, leaving 480.
            if (lunchIn != null && lunchOut != null) {
                val lIn = LocalTime.parse(lunchIn, fmt)
                val lOut = LocalTime.parse(lunchOut, fmt)
                var lunchMinutes = ((lOut.toSecondOfDay() - lIn.toSecondOfDay()) / 60)
                if (lunchMinutes < 0) lunchMinutes += 24 * 60
                totalMinutes -= lunchMinutes
            }

            // Clamped so that a lunch longer than the shift cannot give negative minutes.
            maxOf(0, totalMinutes)
        } catch (e: Exception) {
            // Any unparsable time yields zero worked minutes.
            0
        }
    }

    private fun calculateOvertimeMinutes(
        signOut: String,
        workingEnd: String,
        workingMinutes: Int
    ): Int {
        return try {
            val fmt = DateTimeFormatter.ofPattern("HH:mm:ss")
            val fmtShort = DateTimeFormatter.ofPattern("HH:mm")
            val outTime = LocalTime.parse(signOut, fmt)
            val endTime = LocalTime.parse(workingEnd, fmtShort)

            // Example: with the end at 17:00, a sign-out at 18:45:10 gives (67510 - 61200) / 60 =
            // 105 minutes.
            if (outTime.isAfter(endTime)) {
                ((outTime.toSecondOfDay() - endTime.toSecondOfDay()) / 60)
            } else {
                0
            }
        } catch (e: Exception) {
            0
        }
    }
}
