/*
 * Passes the employee id and limit, which defaults to 30, straight to the repository's history
 * query and returns its list unchanged.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.repository.AttendanceRepository
import javax.inject.Inject

class GetAttendanceHistoryUseCase @Inject constructor(
    private val repository: AttendanceRepository
) {
    suspend operator fun invoke(employeeId: String, limit: Int = 30): List<Attendance> {
        return repository.getAttendanceHistory(employeeId, limit)
    }
}
