package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.SerializedName

/** Server info reply, with an optional map of its endpoints. */
data class ServerInfoResponse(
    @SerializedName("status")    val status: String,
    @SerializedName("message")   val message: String?,
    @SerializedName("version")   val version: String?,
    @SerializedName("timestamp") val timestamp: String?,
    @SerializedName("endpoints") val endpoints: Map<String, String>? = null
)
