/*
 * Adapts the settings DAO to the domain SettingsRepository. Reads come back as Settings and writes
 * go down either as a whole entity or as single-field updates. Both reads fall back to the same
 * defaultSettings instance when the DAO yields null, so callers never receive null.
 */
package com.alvono.rtsi.data.repository

import com.alvono.rtsi.data.local.dao.SettingsDao
import com.alvono.rtsi.data.local.entity.SettingsEntity
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.domain.repository.SettingsRepository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class SettingsRepositoryImpl @Inject constructor(
    private val dao: SettingsDao
) : SettingsRepository {

    // Returned whenever no settings row has been stored yet
    private val defaultSettings = Settings()

    /**
     * Maps every DAO emission rather than only the first, so any null emission becomes
     * defaultSettings on the stream.
     */
    override fun getSettings(): Flow<Settings> {
        return dao.getSettings().map { entity ->
            entity?.toDomain() ?: defaultSettings
        }
    }

    override suspend fun getSettingsOnce(): Settings {
        return dao.getSettingsOnce()?.toDomain()
            ?: defaultSettings
    }

    /**
     * Converts the whole Settings into an entity and upserts it, while the two methods below each
     * change one field through their own DAO call.
     */
    override suspend fun saveSettings(settings: Settings) {
        dao.upsert(SettingsEntity.fromDomain(settings))
    }

    override suspend fun updateServerUrl(url: String) {
        dao.updateServerUrl(url)
    }

    override suspend fun updateCompanyName(name: String) {
        dao.updateCompanyName(name)
    }
}
