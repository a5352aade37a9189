/*
 * Room access to the employees table. It offers a live name-sorted list, single lookups by QR code
 * or by id, a bulk upsert that inserts or replaces by key, and a row count.
 */
package com.alvono.rtsi.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.alvono.rtsi.data.local.entity.EmployeeEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface EmployeeDao {
    @Query("SELECT * FROM employees ORDER BY fullName")
    fun getAllEmployees(): Flow<List<EmployeeEntity>>

    /**
     * If several rows share a code, LIMIT 1 returns just one of them; an unknown code gives null.
     */
    @Query("SELECT * FROM employees WHERE qrCode = :qrCode LIMIT 1")
    suspend fun getByQrCode(qrCode: String): EmployeeEntity?

    @Query("SELECT * FROM employees WHERE employeeId = :employeeId")
    suspend fun getById(employeeId: String): EmployeeEntity?

    @Upsert
    suspend fun upsertAll(employees: List<EmployeeEntity>)

    @Query("SELECT COUNT(*) FROM employees")
    suspend fun getCount(): Int
}
