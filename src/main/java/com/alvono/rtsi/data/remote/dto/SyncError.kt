package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.SerializedName

/** Error entry inside sync results. */
data class SyncError(
    @SerializedName("index")       val index: Int?,
    @SerializedName("employee_id") val employeeId: String?,
    @SerializedName("date")        val date: String?,
    @SerializedName("message")     val message: String?
)
