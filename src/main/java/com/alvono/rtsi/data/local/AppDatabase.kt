package com.alvono.rtsi.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.alvono.rtsi.data.local.dao.AttendanceDao
import com.alvono.rtsi.data.local.dao.EmployeeDao
import com.alvono.rtsi.data.local.dao.SettingsDao
import com.alvono.rtsi.data.local.entity.AttendanceEntity
import com.alvono.rtsi.data.local.entity.EmployeeEntity
import com.alvono.rtsi.data.local.entity.SettingsEntity

@Database(
    entities = [AttendanceEntity::class, EmployeeEntity::class, SettingsEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun attendanceDao(): AttendanceDao
    abstract fun employeeDao(): EmployeeDao
    abstract fun settingsDao(): SettingsDao

    companion object {
        private const val DATABASE_NAME = "rtsi.db"

        private var instance: AppDatabase? = null
        private var owner: Context? = null

        /**
         * One database per process, opened on first use. It is kept for the application context
         * that opened it, so a new application (a new process) opens its own.
         */
        fun getInstance(context: Context): AppDatabase = synchronized(this) {
            val app = context.applicationContext
            instance?.takeIf { owner === app }
                ?: Room.databaseBuilder(app, AppDatabase::class.java, DATABASE_NAME).build()
                    .also { instance = it; owner = app }
        }
    }
}
