/*
 * Holds one employee's attendance record for a date, with sign-in, sign-out and lunch times kept
 * as nullable strings. The derived flags check only whether those times are null, without parsing
 * them.
 */
package com.alvono.rtsi.domain.model

data class Attendance(
    val id: Long = 0,
    val employeeId: String,
    val attendanceDate: String,
    val signInTime: String? = null,
    val signOutTime: String? = null,
    val status: AttendanceStatus = AttendanceStatus.ABSENT,
    val lateMinutes: Int = 0,
    val workingHours: Int = 0,
    val overtimeHours: Int = 0,
    val lunchInTime: String? = null,
    val lunchOutTime: String? = null,
    val signInPhoto: String? = null,
    val signOutPhoto: String? = null,
    val isSynced: Boolean = false
) {
    /**
     * Signed in but not yet out means clocked in. Once signOutTime is set, isClockedOut is true
     * instead, and both flags are false with no sign-in.
     */
    val isClockedIn: Boolean get() = signInTime != null && signOutTime == null
    val isClockedOut: Boolean get() = signInTime != null && signOutTime != null
    val isOnLunch: Boolean get() = lunchInTime != null && lunchOutTime == null
    val lunchCompleted: Boolean get() = lunchInTime != null && lunchOutTime != null
}
