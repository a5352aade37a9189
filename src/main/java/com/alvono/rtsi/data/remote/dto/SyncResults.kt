package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.SerializedName

/** Counts and errors of a sync run. */
data class SyncResults(
    @SerializedName("total")   val total: Int = 0,
    @SerializedName("created") val created: Int = 0,
    @SerializedName("updated") val updated: Int = 0,
    @SerializedName("failed")  val failed: Int = 0,
    @SerializedName("errors")  val errors: List<SyncError>? = null
)
