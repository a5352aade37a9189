/*
 * Backs an admin screen by keeping one AdminUiState flow that mirrors the stored settings and
 * employee list, alongside separate editable input copies of each setting. At construction,
 * loadData starts two long-lived collectors that refresh settings, inputs and employees whenever
 * their repositories emit. User actions then replace the state via copy, so observers always see a
 * whole snapshot. Sync, connection-test and reset actions wrap a suspending use-case call with a
 * busy flag and report the outcome through the snackbar field. That field stays set until
 * onSnackbarDismissed clears it.
 */
package com.alvono.rtsi.presentation.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvono.rtsi.domain.model.Employee
import com.alvono.rtsi.domain.model.SyncFrequency
import com.alvono.rtsi.domain.repository.EmployeeRepository
import com.alvono.rtsi.domain.repository.SettingsRepository
import com.alvono.rtsi.domain.usecase.GetAttendanceHistoryUseCase
import com.alvono.rtsi.domain.usecase.ResetDatabaseUseCase
import com.alvono.rtsi.domain.usecase.SyncAttendanceUseCase
import com.alvono.rtsi.domain.usecase.SyncConfigUseCase
import com.alvono.rtsi.domain.usecase.SyncEmployeesUseCase
import com.alvono.rtsi.domain.usecase.TestConnectionUseCase
import com.alvono.rtsi.presentation.components.SnackbarMessage
import com.alvono.rtsi.presentation.components.SnackbarType
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdminViewModel @Inject constructor(
    private val employeeRepository: EmployeeRepository,
    private val settingsRepository: SettingsRepository,
    private val syncAttendance: SyncAttendanceUseCase,
    private val syncEmployees: SyncEmployeesUseCase,
    private val syncConfig: SyncConfigUseCase,
    private val testConnection: TestConnectionUseCase,
    private val getHistory: GetAttendanceHistoryUseCase,
    private val resetDatabase: ResetDatabaseUseCase
) : ViewModel() {

    /**
     * Only this class writes the state; the UI gets the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(AdminUiState())
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    init {
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch {
            // Each emission overwrites every input field with the stored value, so unsaved edits
            // are replaced whenever getSettings emits. Numeric settings become strings for text
            // entry, e.g. 15 becomes "15".
            settingsRepository.getSettings().collect { settings ->
                _uiState.update {
                    it.copy(
                        settings = settings,
                        serverUrlInput = settings.serverUrl,
                        companyNameInput = settings.companyName,
                        workingStartInput = settings.workingHoursStart,
                        workingEndInput = settings.workingHoursEnd,
                        lateThresholdInput = settings.lateThresholdMinutes.toString(),
                        accessKeyInput = settings.accessKey,
                        settingsPinInput = settings.settingsPin,
                        apiVersionInput = settings.apiVersion,
                        autoSyncEnabledInput = settings.autoSyncEnabled,
                        autoSyncFrequencyInput = settings.autoSyncFrequency,
                        syncIntervalInput = settings.syncIntervalMinutes.toString()
                    )
                }
            }
        }
        // Runs in its own coroutine because collect suspends until its flow ends, so a second
        // collect in the first coroutine might never start.
        viewModelScope.launch {
            employeeRepository.getAllEmployees().collect { employees ->
                _uiState.update { it.copy(employees = employees) }
            }
        }
    }

    // ── Tab / Employee Selection ─────────────────────────────────

    fun onTabSelected(tab: AdminTab) {
        _uiState.update { it.copy(activeTab = tab) }
    }

    fun onEmployeeSelected(employee: Employee) {
        // isLoading is set before the coroutine starts, so the UI can show loading at once while
        // the history is fetched.
        _uiState.update { it.copy(selectedEmployee = employee, isLoading = true) }
        viewModelScope.launch {
            val history = getHistory(employee.employeeId)
            _uiState.update { it.copy(attendanceHistory = history, isLoading = false) }
        }
    }

    /**
     * History is cleared with the selection so a previous employee's records are not left in the
     * state.
     */
    fun onClearSelectedEmployee() {
        _uiState.update { it.copy(selectedEmployee = null, attendanceHistory = emptyList()) }
    }

    // ── Sync Actions ─────────────────────────────────────────────

    fun onSyncAttendance() {
        viewModelScope.launch {
            _uiState.update { it.copy(isSyncing = true) }
            // Only attendance sync stores its result in lastSyncResult; employee and config sync
            // report solely through the snackbar.
            val result = syncAttendance()
            _uiState.update { it.copy(isSyncing = false, lastSyncResult = result) }
            showSnackbar(result.message, if (result.success) SnackbarType.SUCCESS else SnackbarType.ERROR)
        }
    }

    fun onSyncEmployees() {
        viewModelScope.launch {
            _uiState.update { it.copy(isSyncing = true) }
            val result = syncEmployees()
            _uiState.update { it.copy(isSyncing = false) }
            showSnackbar(result.message, if (result.success) SnackbarType.SUCCESS else SnackbarType.ERROR)
        }
    }

    fun onSyncConfig() {
        viewModelScope.launch {
            _uiState.update { it.copy(isSyncing = true) }
            val result = syncConfig()
            _uiState.update { it.copy(isSyncing = false) }
            showSnackbar(result.message, if (result.success) SnackbarType.SUCCESS else SnackbarType.ERROR)
        }
    }

    fun onTestConnection() {
        // Uses the unsaved input rather than settings.serverUrl, so a URL can be tested before it
        // is saved. A blank input only shows a warning and never sets isSyncing.
        val url = _uiState.value.serverUrlInput.trim()
        if (url.isBlank()) {
            showSnackbar("Please enter a server URL first", SnackbarType.WARNING)
            return
        }
        viewModelScope.launch {
            // connectionResult is reset to null so an earlier result is not shown while the new
            // test runs.
            _uiState.update { it.copy(isSyncing = true, connectionResult = null) }
            val result = testConnection(url)
            _uiState.update { it.copy(isSyncing = false, connectionResult = result) }
            showSnackbar(result.message, if (result.connected) SnackbarType.SUCCESS else SnackbarType.ERROR)
        }
    }

    // ── Settings Inputs ──────────────────────────────────────────

    fun onServerUrlChanged(url: String) {
        _uiState.update { it.copy(serverUrlInput = url) }
    }

    fun onCompanyNameChanged(name: String) {
        _uiState.update { it.copy(companyNameInput = name) }
    }

    fun onWorkingStartChanged(time: String) {
        _uiState.update { it.copy(workingStartInput = time) }
    }

    fun onWorkingEndChanged(time: String) {
        _uiState.update { it.copy(workingEndInput = time) }
    }

    fun onLateThresholdChanged(value: String) {
        _uiState.update { it.copy(lateThresholdInput = value) }
    }

    fun onAccessKeyChanged(key: String) {
        _uiState.update { it.copy(accessKeyInput = key) }
    }

    fun onSettingsPinChanged(pin: String) {
        _uiState.update { it.copy(settingsPinInput = pin) }
    }

    fun onAutoSyncEnabledChanged(enabled: Boolean) {
        _uiState.update { it.copy(autoSyncEnabledInput = enabled) }
    }

    fun onAutoSyncFrequencyChanged(freq: SyncFrequency) {
        _uiState.update { it.copy(autoSyncFrequencyInput = freq) }
    }

    fun onSyncIntervalChanged(value: String) {
        _uiState.update { it.copy(syncIntervalInput = value) }
    }

    fun onSaveSettings() {
        val state = _uiState.value
        val currentSettings = state.settings
        // Starts from the stored settings, so any field not listed here keeps its stored value.
        // Unparsable numbers fall back to defaults: a late threshold of "abc" saves 15, and an
        // empty sync interval saves 120. These two inputs are not trimmed, so " 10" also fails
        // toIntOrNull and saves 15. A blank access key keeps the stored key, while a blank PIN is
        // saved as blank.
        val updated = currentSettings.copy(
            serverUrl = state.serverUrlInput.trim(),
            companyName = state.companyNameInput.trim(),
            workingHoursStart = state.workingStartInput.trim(),
            workingHoursEnd = state.workingEndInput.trim(),
            lateThresholdMinutes = state.lateThresholdInput.toIntOrNull() ?: 15,
            accessKey = state.accessKeyInput.trim().ifBlank { state.settings.accessKey },
            settingsPin = state.settingsPinInput.trim(),
            autoSyncEnabled = state.autoSyncEnabledInput,
            autoSyncFrequency = state.autoSyncFrequencyInput,
            syncIntervalMinutes = state.syncIntervalInput.toIntOrNull() ?: 120
        )
        // The values were captured from the state snapshot before launch, so edits made while
        // saving are not included.
        viewModelScope.launch {
            settingsRepository.saveSettings(updated)
            showSnackbar("Settings saved", SnackbarType.SUCCESS)
        }
    }

    fun onResetAttendance() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // Once this returns, loaded history is cleared. The selected employee stays set, so
            // the history view shows an empty list.
            resetDatabase()
            // Clear any currently loaded employee history
            _uiState.update { it.copy(attendanceHistory = emptyList(), isLoading = false) }
            showSnackbar("Attendance data has been reset", SnackbarType.WARNING)
        }
    }

    // ── Snackbar ──────────────────────────────────────────────────

    fun onSnackbarDismissed() {
        _uiState.update { it.copy(snackbar = null) }
    }

    /**
     * Replaces any snackbar already in the state, so only the latest message is kept.
     */
    private fun showSnackbar(message: String, type: SnackbarType) {
        _uiState.update { it.copy(snackbar = SnackbarMessage(message, type)) }
    }
}
