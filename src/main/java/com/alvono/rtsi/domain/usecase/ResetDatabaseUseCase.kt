/*
 * Runs the attendance repository's resetAllAttendance call with no arguments and reports nothing
 * back to the caller.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.repository.AttendanceRepository
import javax.inject.Inject

class ResetDatabaseUseCase @Inject constructor(
    private val repository: AttendanceRepository
) {
    suspend operator fun invoke() {
        repository.resetAllAttendance()
    }
}
