package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.alvono.rtsi.domain.model.Employee

/**
 * employee_id uses NumberOrStringDeserializer, so a numeric id like 42 still fills the String
 * field as "42".
 */
data class EmployeeDto(
    @JsonAdapter(NumberOrStringDeserializer::class)
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("employee_number") val employeeNumber: String,
    @SerializedName("qr_code") val qrCode: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("department") val department: String? = "",
    @SerializedName("location") val location: String? = "",
    @SerializedName("account_status") val accountStatus: String? = "active"
) {
    /**
     * One-to-one field copy with no trimming or validation. Gson skips the constructor, so a
     * field the server leaves out is null here and takes its default.
     */
    fun toDomain(): Employee = Employee(
        employeeId = employeeId,
        employeeNumber = employeeNumber,
        qrCode = qrCode,
        fullName = fullName,
        department = department ?: "",
        location = location ?: "",
        accountStatus = accountStatus ?: "active"
    )
}
