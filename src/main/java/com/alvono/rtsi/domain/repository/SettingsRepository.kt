/*
 * Declares settings storage that can be read as a stream or as one snapshot, and saved whole or
 * one field at a time.
 */
package com.alvono.rtsi.domain.repository

import com.alvono.rtsi.domain.model.Settings
import kotlinx.coroutines.flow.Flow

interface SettingsRepository {
    fun getSettings(): Flow<Settings>
    suspend fun getSettingsOnce(): Settings
    suspend fun saveSettings(settings: Settings)
    suspend fun updateServerUrl(url: String)
    suspend fun updateCompanyName(name: String)
}
