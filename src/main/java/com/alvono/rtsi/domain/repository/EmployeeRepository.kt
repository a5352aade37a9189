/*
 * Declares local employee storage that can be read as a stream or by single lookup and written in
 * bulk.
 */
package com.alvono.rtsi.domain.repository

import com.alvono.rtsi.domain.model.Employee
import kotlinx.coroutines.flow.Flow

interface EmployeeRepository {
    fun getAllEmployees(): Flow<List<Employee>>
    suspend fun getEmployeeById(employeeId: String): Employee?
    suspend fun getEmployeeByQrCode(qrCode: String): Employee?
    suspend fun upsertEmployees(employees: List<Employee>)
    suspend fun getEmployeeCount(): Int
}
