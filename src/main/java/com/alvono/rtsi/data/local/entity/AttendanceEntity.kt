package com.alvono.rtsi.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.model.AttendanceStatus

/**
 * Local storage form of an attendance record.
 *
 * The status is stored as its string value and mapped back to
 * [AttendanceStatus] in [toDomain].
 */
@Entity(tableName = "attendance")
data class AttendanceEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val employeeId: String,

    val attendanceDate: String,

    val signInTime: String? = null,

    val signOutTime: String? = null,

    val status: String = AttendanceStatus.ABSENT.value,

    val lateMinutes: Int = 0,

    val workingHours: Int = 0,

    val overtimeHours: Int = 0,

    val lunchInTime: String? = null,

    val lunchOutTime: String? = null,

    val signInPhoto: String? = null,

    val signOutPhoto: String? = null,

    val isSynced: Boolean = false,
) {
    /**
     * The only field that gets converted here is status. Every other column goes across as it is
     * stored, including nullable times and photos, which stay null.
     */
    fun toDomain(): Attendance = Attendance(
        id = id,
        employeeId = employeeId,
        attendanceDate = attendanceDate,
        signInTime = signInTime,
        signOutTime = signOutTime,
        status = AttendanceStatus.from(status),
        lateMinutes = lateMinutes,
        workingHours = workingHours,
        overtimeHours = overtimeHours,
        lunchInTime = lunchInTime,
        lunchOutTime = lunchOutTime,
        signInPhoto = signInPhoto,
        signOutPhoto = signOutPhoto,
        isSynced = isSynced,
    )

    companion object {
        fun fromDomain(attendance: Attendance): AttendanceEntity = AttendanceEntity(
            id = attendance.id,
            employeeId = attendance.employeeId,
            attendanceDate = attendance.attendanceDate,
            signInTime = attendance.signInTime,
            signOutTime = attendance.signOutTime,
            status = attendance.status.value,
            lateMinutes = attendance.lateMinutes,
            workingHours = attendance.workingHours,
            overtimeHours = attendance.overtimeHours,
            lunchInTime = attendance.lunchInTime,
            lunchOutTime = attendance.lunchOutTime,
            signInPhoto = attendance.signInPhoto,
            signOutPhoto = attendance.signOutPhoto,
            isSynced = attendance.isSynced,
        )
    }
}
