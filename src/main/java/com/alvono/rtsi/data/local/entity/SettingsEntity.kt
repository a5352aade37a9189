package com.alvono.rtsi.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.domain.model.SyncFrequency

/**
 * Because id defaults to 1, a row built from defaults always uses primary key 1.
 */
@Entity(tableName = "settings")
data class SettingsEntity(
    @PrimaryKey
    val id: Long = 1,
    val serverUrl: String = "",
    val companyName: String = "Acme Works",
    val workingHoursStart: String = "09:00",
    val workingHoursEnd: String = "17:00",
    val lateThresholdMinutes: Int = 15,
    val accessKey: String = "YOUR_ACCESS_KEY",
    val settingsPin: String = "",
    val apiVersion: String = "",
    val autoSyncEnabled: Boolean = false,
    val autoSyncFrequency: String = SyncFrequency.EVERY_2_HRS.value,
    val syncIntervalMinutes: Int = 120
) {
    /**
     * Copies each column field for field; only autoSyncFrequency changes type, parsed back from
     * its stored string.
     */
    fun toDomain(): Settings = Settings(
        id = id,
        serverUrl = serverUrl,
        companyName = companyName,
        workingHoursStart = workingHoursStart,
        workingHoursEnd = workingHoursEnd,
        lateThresholdMinutes = lateThresholdMinutes,
        accessKey = accessKey,
        settingsPin = settingsPin,
        apiVersion = apiVersion,
        autoSyncEnabled = autoSyncEnabled,
        autoSyncFrequency = SyncFrequency.from(autoSyncFrequency),
        syncIntervalMinutes = syncIntervalMinutes
    )

    companion object {
        fun fromDomain(s: Settings) = SettingsEntity(
            id = s.id,
            serverUrl = s.serverUrl,
            companyName = s.companyName,
            workingHoursStart = s.workingHoursStart,
            workingHoursEnd = s.workingHoursEnd,
            lateThresholdMinutes = s.lateThresholdMinutes,
            accessKey = s.accessKey,
            settingsPin = s.settingsPin,
            apiVersion = s.apiVersion,
            autoSyncEnabled = s.autoSyncEnabled,
            autoSyncFrequency = s.autoSyncFrequency.value,
            syncIntervalMinutes = s.syncIntervalMinutes
        )
    }
}
