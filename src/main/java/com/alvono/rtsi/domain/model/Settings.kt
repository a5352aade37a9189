/*
 * Holds app configuration; every field has a default, so Settings() builds a complete record.
 */
package com.alvono.rtsi.domain.model

/**
 * The default EVERY_2_HRS matches syncIntervalMinutes 120, but nothing here keeps the two in step.
 */
data class Settings(
    val id: Long = 1,
    val serverUrl: String = "",
    val companyName: String = "Sample Corp",
    val workingHoursStart: String = "09:00",
    val workingHoursEnd: String = "17:00",
    val lateThresholdMinutes: Int = 15,
    val accessKey: String = "YOUR_ACCESS_KEY",
    val settingsPin: String = "",
    val apiVersion: String = "",
    val autoSyncEnabled: Boolean = false,
    val autoSyncFrequency: SyncFrequency = SyncFrequency.EVERY_2_HRS,
    val syncIntervalMinutes: Int = 120
)
