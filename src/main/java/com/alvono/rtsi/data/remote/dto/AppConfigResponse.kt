/*
 * Wraps the app-config reply: a status string plus the AppConfigDto found under "data".
 */
package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AppConfigResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: AppConfigDto
)
