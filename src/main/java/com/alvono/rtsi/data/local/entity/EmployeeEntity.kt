/*
 * Maps rows of the Room "employees" table to and from the Employee domain model. The primary key
 * is the employeeId string supplied by the caller, because Room does not generate it.
 */
package com.alvono.rtsi.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alvono.rtsi.domain.model.Employee

/**
 * Local storage form of an employee, mapped one-to-one to and from
 * the [Employee] domain model.
 */
@Entity(tableName = "employees")
data class EmployeeEntity(
    @PrimaryKey
    val employeeId: String,

    val employeeNumber: String,

    val qrCode: String,

    val fullName: String,

    val department: String,

    val location: String,

    val accountStatus: String,
) {
    fun toDomain(): Employee = Employee(
        employeeId = employeeId,
        employeeNumber = employeeNumber,
        qrCode = qrCode,
        fullName = fullName,
        department = department,
        location = location,
        accountStatus = accountStatus,
    )

    companion object {
        // The caller's employeeId becomes the primary key as it is. Two employees with the same
        // employeeId therefore map to the same row.
        fun fromDomain(employee: Employee): EmployeeEntity = EmployeeEntity(
            employeeId = employee.employeeId,
            employeeNumber = employee.employeeNumber,
            qrCode = employee.qrCode,
            fullName = employee.fullName,
            department = employee.department,
            location = employee.location,
            accountStatus = employee.accountStatus,
        )
    }
}
