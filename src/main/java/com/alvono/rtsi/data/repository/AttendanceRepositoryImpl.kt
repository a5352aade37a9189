package com.alvono.rtsi.data.repository

import com.alvono.rtsi.data.local.dao.AttendanceDao
import com.alvono.rtsi.data.local.entity.AttendanceEntity
import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.repository.AttendanceRepository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class AttendanceRepositoryImpl @Inject constructor(
    private val dao: AttendanceDao
) : AttendanceRepository {

    /**
     * Each emission of the DAO flow is a whole list, so the outer map converts the stream and the
     * inner map converts each entity in it.
     */
    override fun getAttendanceForDate(date: String): Flow<List<Attendance>> =
        dao.getAttendanceForDate(date).map { list -> list.map { it.toDomain() } }

    /**
     * A null result from the DAO passes through the safe call without conversion.
     */
    override suspend fun getTodayAttendance(employeeId: String, date: String): Attendance? =
        dao.getTodayAttendance(employeeId, date)?.toDomain()

    override suspend fun getAttendanceHistory(employeeId: String, limit: Int): List<Attendance> =
        dao.getHistory(employeeId, limit).map { it.toDomain() }

    override suspend fun getAllUnsyncedAttendance(): List<Attendance> =
        dao.getUnsynced().map { it.toDomain() }

    override suspend fun upsertAttendance(attendance: Attendance): Long =
        dao.upsert(AttendanceEntity.fromDomain(attendance))

    override suspend fun markAsSynced(attendanceId: Long) {
        dao.markSynced(attendanceId)
    }

    override suspend fun markAllSynced(attendanceIds: List<Long>) {
        dao.markAllSynced(attendanceIds)
    }

    override suspend fun resetAllAttendance() {
        dao.deleteAll()
    }
}
