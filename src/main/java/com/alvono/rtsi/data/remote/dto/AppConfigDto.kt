package com.alvono.rtsi.data.remote.dto

import com.google.gson.annotations.SerializedName
import com.alvono.rtsi.domain.model.SyncFrequency

/**
 * Grouped app configuration returned by GET app-config
 */
data class AppConfigDto(
    @SerializedName("working_hours_start")      val workingHoursStart: String = "09:00",
    @SerializedName("working_hours_end")        val workingHoursEnd: String = "17:00",
    @SerializedName("late_threshold_minutes")   val lateThresholdMinutes: Int = 15,
    @SerializedName("company_name")             val companyName: String = "Acme Works",
    @SerializedName("settings_pin")             val settingsPin: String = "",
    @SerializedName("api_version")              val apiVersion: String = "",
    /** Server-controlled auto-sync settings */
    @SerializedName("auto_sync_enabled")        val autoSyncEnabled: Boolean = false,
    @SerializedName("auto_sync_frequency")      val autoSyncFrequency: String = SyncFrequency.EVERY_2_HRS.value,
    @SerializedName("sync_interval_minutes")    val syncIntervalMinutes: Int = 120
)
