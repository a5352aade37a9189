/*
 * Fetches today's attendance record for an employee, or null. The day key is LocalDate's ISO
 * yyyy-MM-dd text from the system clock and default time zone.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.repository.AttendanceRepository
import java.time.LocalDate
import javax.inject.Inject

class GetTodayAttendanceUseCase @Inject constructor(
    private val repository: AttendanceRepository
) {
    suspend operator fun invoke(employeeId: String): Attendance? {
        val today = LocalDate.now().toString()
        return repository.getTodayAttendance(employeeId, today)
    }
}
