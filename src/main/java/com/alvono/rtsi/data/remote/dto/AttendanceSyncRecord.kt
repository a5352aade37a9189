/*
 * Models one attendance day as the JSON row sent to the server during sync, with wire names set by
 * the SerializedName annotations. fromDomain copies a domain Attendance field by field. It turns
 * the status into its value string and converts working and overtime minutes into fractional
 * hours. lateMinutes, the times and the photos pass through unchanged.
 */
package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.SerializedName
import com.alvono.rtsi.domain.model.Attendance

/**
 * fromDomain never passes deviceId, so every record it builds carries the default device id.
 */
data class AttendanceSyncRecord(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("attendance_date") val attendanceDate: String,
    @SerializedName("sign_in_time") val signInTime: String?,
    @SerializedName("sign_out_time") val signOutTime: String?,
    @SerializedName("status") val status: String,
    @SerializedName("late_minutes") val lateMinutes: Int,
    @SerializedName("working_hours") val workingHours: Float,
    @SerializedName("overtime_hours") val overtimeHours: Float,
    @SerializedName("lunch_in_time") val lunchInTime: String?,
    @SerializedName("lunch_out_time") val lunchOutTime: String?,
    @SerializedName("sign_in_photo") val signInPhoto: String?,
    @SerializedName("sign_out_photo") val signOutPhoto: String?,
    @SerializedName("device_id") val deviceId: String = "android-rtsi"
) {
    companion object {
        // Domain stores working and overtime in minutes; the sync payload sends hours.
        fun fromDomain(att: Attendance): AttendanceSyncRecord {
            // Dividing by 60f keeps fractions: 90 minutes becomes 1.5f hours and 45 minutes
            // becomes 0.75f.
            return AttendanceSyncRecord(
                employeeId = att.employeeId,
                attendanceDate = att.attendanceDate,
                signInTime = att.signInTime,
                signOutTime = att.signOutTime,
                status = att.status.value,
                lateMinutes = att.lateMinutes,
                workingHours = att.workingHours / 60f,
                overtimeHours = att.overtimeHours / 60f,
                lunchInTime = att.lunchInTime,
                lunchOutTime = att.lunchOutTime,
                signInPhoto = att.signInPhoto,
                signOutPhoto = att.signOutPhoto
            )
        }
    }
}
