/*
 * Employee list reply: a status string plus EmployeeDto items under data.
 */
package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.SerializedName

data class EmployeeListResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<EmployeeDto>
)
