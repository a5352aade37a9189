package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Response from attendance sync
 */
data class AttendanceSyncResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("results") val results: SyncResults?
)
