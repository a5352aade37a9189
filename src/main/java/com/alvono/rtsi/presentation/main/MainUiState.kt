/*
 * Holds an immutable snapshot of the main screen's state; its derived flags enable the attendance
 * buttons only when an employee is scanned and nothing is loading.
 */
package com.alvono.rtsi.presentation.main

import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.model.Employee
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.presentation.components.SnackbarMessage

data class MainUiState(
    val settings: Settings = Settings(),
    val scannedEmployee: Employee? = null,
    val todayAttendance: Attendance? = null,
    val isLoading: Boolean = false,
    val snackbar: SnackbarMessage? = null,
    val showAccessKeyDialog: Boolean = false,
    val accessKeyError: Boolean = false,
    val pendingAction: AttendanceAction? = null
) {
    /**
     * Clock-in needs no attendance record for today yet.
     */
    val canClockIn get() = scannedEmployee != null && todayAttendance == null && !isLoading
    /**
     * Clock-out needs a clocked-in record that is not on lunch; a null record fails the == true
     * check.
     */
    val canClockOut get() = scannedEmployee != null && todayAttendance?.isClockedIn == true
        && !todayAttendance.isOnLunch && !isLoading
    /**
     * Starting lunch also needs lunchCompleted to be false.
     */
    val canStartLunch get() = scannedEmployee != null && todayAttendance?.isClockedIn == true
        && !todayAttendance.isOnLunch && !todayAttendance.lunchCompleted && !isLoading
    val canEndLunch get() = scannedEmployee != null && todayAttendance?.isOnLunch == true && !isLoading
}
