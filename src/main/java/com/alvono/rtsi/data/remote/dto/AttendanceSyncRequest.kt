/*
 * Wraps sync records as one JSON body under a records key.
 */
package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AttendanceSyncRequest(
    @SerializedName("records") val records: List<AttendanceSyncRecord>
)
