/*
 * Tells Hilt which concrete repository class to inject for each domain repository interface, at
 * application scope. Each @Binds method only aliases an interface to its implementation. Dagger
 * builds the Impl through its @Inject constructor, and because the binding is @Singleton, one
 * instance serves every injection point in SingletonComponent.
 */
package com.alvono.rtsi.di

import com.alvono.rtsi.data.repository.AttendanceRepositoryImpl
import com.alvono.rtsi.data.repository.EmployeeRepositoryImpl
import com.alvono.rtsi.data.repository.RemoteRepositoryImpl
import com.alvono.rtsi.data.repository.SettingsRepositoryImpl
import com.alvono.rtsi.domain.repository.AttendanceRepository
import com.alvono.rtsi.domain.repository.EmployeeRepository
import com.alvono.rtsi.domain.repository.RemoteRepository
import com.alvono.rtsi.domain.repository.SettingsRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    /**
     * Callers depend only on the interface, so swapping an implementation means changing just the
     * parameter type here.
     */
    @Binds
    @Singleton
    abstract fun bindEmployeeRepository(impl: EmployeeRepositoryImpl): EmployeeRepository

    @Binds
    @Singleton
    abstract fun bindAttendanceRepository(impl: AttendanceRepositoryImpl): AttendanceRepository

    @Binds
    @Singleton
    abstract fun bindSettingsRepository(impl: SettingsRepositoryImpl): SettingsRepository

    @Binds
    @Singleton
    abstract fun bindRemoteRepository(impl: RemoteRepositoryImpl): RemoteRepository
}
