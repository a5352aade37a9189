/*
 * Holds one immutable snapshot of the admin screen: loaded employees and attendance history,
 * loading and syncing flags, the latest sync and connection results, a pending snackbar, the
 * active tab, and the settings form inputs.
 */
package com.alvono.rtsi.presentation.admin

import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.model.ConnectionResult
import com.alvono.rtsi.domain.model.Employee
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.domain.model.SyncFrequency
import com.alvono.rtsi.domain.model.SyncResult
import com.alvono.rtsi.presentation.components.SnackbarMessage

/**
 * All fields are val with defaults, so AdminUiState() is a usable starting state and changes come
 * from copy. Form inputs are mostly raw strings, such as "09:00", "17:00", "15" and "120", apart
 * from the auto-sync toggle and the frequency, which starts at EVERY_2_HRS.
 */
data class AdminUiState(
    val settings: Settings = Settings(),
    val employees: List<Employee> = emptyList(),
    val selectedEmployee: Employee? = null,
    val attendanceHistory: List<Attendance> = emptyList(),
    val isLoading: Boolean = false,
    val isSyncing: Boolean = false,
    val lastSyncResult: SyncResult? = null,
    val connectionResult: ConnectionResult? = null,
    val snackbar: SnackbarMessage? = null,
    val activeTab: AdminTab = AdminTab.ATTENDANCE,
    val serverUrlInput: String = "",
    val companyNameInput: String = "",
    val workingStartInput: String = "09:00",
    val workingEndInput: String = "17:00",
    val lateThresholdInput: String = "15",
    val accessKeyInput: String = "",
    val settingsPinInput: String = "",
    val apiVersionInput: String = "",
    val autoSyncEnabledInput: Boolean = false,
    val autoSyncFrequencyInput: SyncFrequency = SyncFrequency.EVERY_2_HRS,
    val syncIntervalInput: String = "120"
)
