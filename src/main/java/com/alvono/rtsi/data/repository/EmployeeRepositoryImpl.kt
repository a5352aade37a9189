/*
 * Adapts the employee DAO to the domain repository by converting entities to domain models on
 * reads and back to entities on writes, with single lookups passing the DAO's null through when
 * nothing matches.
 */
package com.alvono.rtsi.data.repository

import com.alvono.rtsi.data.local.dao.EmployeeDao
import com.alvono.rtsi.data.local.entity.EmployeeEntity
import com.alvono.rtsi.domain.model.Employee
import com.alvono.rtsi.domain.repository.EmployeeRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class EmployeeRepositoryImpl @Inject constructor(
    private val dao: EmployeeDao
) : EmployeeRepository {

    /**
     * Each list the DAO flow emits is mapped element by element, so every DAO emission yields a
     * new domain list.
     */
    override fun getAllEmployees(): Flow<List<Employee>> =
        dao.getAllEmployees().map { list -> list.map { it.toDomain() } }

    override suspend fun getEmployeeByQrCode(qrCode: String): Employee? =
        dao.getByQrCode(qrCode)?.toDomain()

    override suspend fun getEmployeeById(employeeId: String): Employee? =
        dao.getById(employeeId)?.toDomain()

    /**
     * The whole batch is converted first, then handed to the DAO in one upsertAll call.
     */
    override suspend fun upsertEmployees(employees: List<Employee>) =
        dao.upsertAll(employees.map { EmployeeEntity.fromDomain(it) })

    override suspend fun getEmployeeCount(): Int = dao.getCount()
}
