/*
 * Supplies AppDatabase and its DAOs to Hilt's application-wide graph. The database is obtained
 * once through AppDatabase.getInstance with the application context. The DAO providers are
 * unscoped, so each request calls the accessor again on that single database.
 */
package com.alvono.rtsi.di

import android.content.Context

import com.alvono.rtsi.data.local.AppDatabase
import com.alvono.rtsi.data.local.dao.AttendanceDao
import com.alvono.rtsi.data.local.dao.EmployeeDao
import com.alvono.rtsi.data.local.dao.SettingsDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        return AppDatabase.getInstance(context)
    }

    /**
     * Every DAO comes from the shared database, so all repositories that use them work against the
     * same store.
     */
    @Provides
    fun provideEmployeeDao(db: AppDatabase): EmployeeDao = db.employeeDao()

    @Provides
    fun provideAttendanceDao(db: AppDatabase): AttendanceDao = db.attendanceDao()

    @Provides
    fun provideSettingsDao(db: AppDatabase): SettingsDao = db.settingsDao()
}
