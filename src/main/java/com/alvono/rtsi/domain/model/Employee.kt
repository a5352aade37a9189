/*
 * Holds one employee's identity, placement and account status.
 */
package com.alvono.rtsi.domain.model

data class Employee(
    val employeeId: String,
    val employeeNumber: String,
    val qrCode: String,
    val fullName: String,
    val department: String,
    val location: String,
    val accountStatus: String
) {
    /**
     * Matches ignoring case, so "ACTIVE" counts too.
     */
    val isActive: Boolean get() = accountStatus.equals("active", ignoreCase = true)
}
