/*
 * Renders the admin panel from a single AdminUiState: a top bar with a back button and busy
 * spinner, a tab row, the active tab's body, and a snackbar drawn over the top. Every tap and edit
 * calls an AdminViewModel method, and the screen redraws from the next state it emits. Text fields
 * are bound to the state's *Input strings and report each keystroke through an on...Changed
 * callback. The only state kept in the screen itself is the reset tab's confirmation flag.
 */
package com.alvono.rtsi.presentation.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.model.AttendanceStatus
import com.alvono.rtsi.domain.model.Employee
import com.alvono.rtsi.domain.model.SyncFrequency
import com.alvono.rtsi.presentation.components.PhotoThumbnail
import com.alvono.rtsi.presentation.components.StatusSnackbar
import com.alvono.rtsi.presentation.theme.ColorBackground
import com.alvono.rtsi.presentation.theme.ColorError
import com.alvono.rtsi.presentation.theme.ColorOnDark
import com.alvono.rtsi.presentation.theme.ColorOnDarkSecondary
import com.alvono.rtsi.presentation.theme.ColorOnDarkTertiary
import com.alvono.rtsi.presentation.theme.ColorPurple
import com.alvono.rtsi.presentation.theme.ColorPurpleAccent
import com.alvono.rtsi.presentation.theme.ColorRed
import com.alvono.rtsi.presentation.theme.ColorStatusAbsent
import com.alvono.rtsi.presentation.theme.ColorStatusLate
import com.alvono.rtsi.presentation.theme.ColorStatusPresent
import com.alvono.rtsi.presentation.theme.ColorSuccess
import com.alvono.rtsi.presentation.theme.ColorSurface

/** The admin panel: one tab per [AdminTab]. */
@Composable
fun AdminScreen(
    onBackClick: () -> Unit,
    viewModel: AdminViewModel = hiltViewModel()
) {
    // collectAsState without an initial value starts from the flow's current state and recomposes
    // on each new one.
    val uiState by viewModel.uiState.collectAsState()

    // A Box rather than a Column, so the snackbar added last can overlap the content.
    Box(modifier = Modifier.fillMaxSize().background(ColorBackground)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().background(ColorSurface).padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = ColorOnDark)
                }
                // weight(1f) lets the title take the spare width, pushing the spinner to the right
                // edge.
                Text(
                    "Admin Panel",
                    color = ColorOnDark,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // The spinner shows while either a sync or a load, such as a history fetch, is
                // running.
                if (uiState.isSyncing || uiState.isLoading) {
                    CircularProgressIndicator(color = ColorPurple, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(12.dp))
                }
            }
            // The selected index is the enum ordinal, and entries iterates in declaration order,
            // so the highlighted tab always lines up with activeTab.
            TabRow(selectedTabIndex = uiState.activeTab.ordinal, containerColor = ColorSurface, contentColor = ColorOnDark) {
                AdminTab.entries.forEach { tab ->
                    Tab(
                        selected = tab == uiState.activeTab,
                        onClick = { viewModel.onTabSelected(tab) },
                        text = { Text(tab.label) }
                    )
                }
            }
            Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                // The when covers every AdminTab entry; a new entry will not compile until it gets
                // a branch here.
                when (uiState.activeTab) {
                    AdminTab.ATTENDANCE -> AttendanceTab(uiState, viewModel::onEmployeeSelected, viewModel::onClearSelectedEmployee)
                    AdminTab.SYNC -> SyncTab(uiState, viewModel)
                    AdminTab.CONNECTION -> ConnectionTab(uiState, viewModel)
                    AdminTab.SETTINGS -> SettingsTab(uiState, viewModel)
                    AdminTab.RESET -> ResetTab(viewModel::onResetAttendance)
                }
            }
        }
        // Placed after the Column so it is drawn above it; the 64dp top padding moves it down from
        // the screen's top edge.
        StatusSnackbar(
            message = uiState.snackbar,
            onDismiss = viewModel::onSnackbarDismissed,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 64.dp)
        )
    }
}

// ── Attendance ────────────────────────────────────────────────────────────────

@Composable
private fun AttendanceTab(state: AdminUiState, onSelect: (Employee) -> Unit, onClear: () -> Unit) {
    // With no employee selected the tab lists employees; once one is chosen it shows that
    // employee's history instead.
    val selected = state.selectedEmployee
    if (selected == null) {
        if (state.employees.isEmpty()) {
            Text("No employees yet: sync employees first", color = ColorOnDarkSecondary)
            return
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Rows are keyed by employeeId so their state follows the employee when the list
            // reorders; LazyColumn throws if two employees share an id.
            items(state.employees, key = { it.employeeId }) { emp ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(ColorSurface)
                        .clickable { onSelect(emp) }
                        .padding(12.dp)
                ) {
                    Text(emp.fullName, color = ColorOnDark, fontWeight = FontWeight.SemiBold)
                    Text("${emp.employeeNumber} · ${emp.department}", color = ColorOnDarkSecondary, fontSize = 12.sp)
                }
            }
        }
        // Ends the list branch so the history view below is not also drawn.
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onClear) { Text("All employees") }
            Text(selected.fullName, color = ColorOnDark, fontWeight = FontWeight.Bold)
        }
        // The isLoading check keeps the empty message from flashing while the history is still
        // loading.
        if (state.attendanceHistory.isEmpty() && !state.isLoading) {
            Text("No attendance records", color = ColorOnDarkSecondary)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by record id, which must be unique within the list.
            items(state.attendanceHistory, key = { it.id }) { AttendanceRow(it) }
        }
    }
}

@Composable
private fun AttendanceRow(att: Attendance) {
    // Any status other than PRESENT or LATE, whatever its value, gets the absent colour.
    val statusColor = when (att.status) {
        AttendanceStatus.PRESENT -> ColorStatusPresent
        AttendanceStatus.LATE -> ColorStatusLate
        else -> ColorStatusAbsent
    }
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(ColorSurface).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(att.attendanceDate, color = ColorOnDark, fontWeight = FontWeight.SemiBold)
            Text(att.status.value.uppercase(), color = statusColor, fontSize = 12.sp)
        }
        HistoryCell("In", att.signInTime)
        HistoryCell("Out", att.signOutTime)
        // take(5) keeps the hour and minutes. For example, "12:30:45" with no lunchOutTime shows
        // "12:30–". With no lunchInTime the cell shows a dash.
        HistoryCell("Lunch", att.lunchInTime?.let { "${it.take(5)}–${att.lunchOutTime?.take(5) ?: ""}" })
        // Working minutes are shown as hours.
        HistoryCell("Hours", if (att.workingHours > 0) "%.1f".format(att.workingHours / 60f) else null)
        PhotoThumbnail(base64Photo = att.signInPhoto)
        PhotoThumbnail(base64Photo = att.signOutPhoto)
    }
}

@Composable
private fun HistoryCell(label: String, value: String?) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = ColorOnDarkTertiary, fontSize = 10.sp)
        // Values are cut to 11 characters; a null value shows an em dash.
        Text(value?.take(11) ?: "—", color = ColorOnDark, fontSize = 13.sp)
    }
}

// ── Sync ──────────────────────────────────────────────────────────────────────

@Composable
private fun SyncTab(state: AdminUiState, viewModel: AdminViewModel) {
    // All three buttons share the isSyncing flag, so only one sync can be started at a time from
    // here.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            AdminButton("Sync Attendance", !state.isSyncing, viewModel::onSyncAttendance)
            AdminButton("Sync Employees", !state.isSyncing, viewModel::onSyncEmployees)
            AdminButton("Sync Config", !state.isSyncing, viewModel::onSyncConfig)
        }
        // The card appears only after a sync has produced a result, and each issue gets its own
        // bullet line.
        state.lastSyncResult?.let { result ->
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(ColorSurface).padding(12.dp)
            ) {
                Text(result.message, color = if (result.success) ColorSuccess else ColorError, fontWeight = FontWeight.SemiBold)
                Text("Synced: ${result.syncedCount}", color = ColorOnDark)
                Text("Failed: ${result.failedCount}", color = ColorOnDark)
                result.issues.forEach { Text("• $it", color = ColorOnDarkSecondary, fontSize = 12.sp) }
            }
        }
    }
}

// ── Connection ────────────────────────────────────────────────────────────────

@Composable
private fun ConnectionTab(state: AdminUiState, viewModel: AdminViewModel) {
    // Fixed at 560dp wide so the URL field does not stretch across the whole panel.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.width(560.dp)) {
        // Bound to the same serverUrlInput as the Settings tab, so an edit on either tab shows on
        // both.
        AdminField("Server URL", state.serverUrlInput, viewModel::onServerUrlChanged)
        AdminButton("Test Connection", !state.isSyncing, viewModel::onTestConnection)
        // Nothing is shown until a connection test has produced a result; serverInfo is shown only
        // when present.
        state.connectionResult?.let { result ->
            Text(result.message, color = if (result.connected) ColorSuccess else ColorError)
            result.serverInfo?.let { Text("Server: $it", color = ColorOnDarkSecondary) }
        }
    }
}

// ── Settings ──────────────────────────────────────────────────────────────────

@Composable
private fun SettingsTab(state: AdminUiState, viewModel: AdminViewModel) {
    // Scrolls because the two-column form can be taller than the space under the tab row.
    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AdminField("Server URL", state.serverUrlInput, viewModel::onServerUrlChanged)
                AdminField("Company Name", state.companyNameInput, viewModel::onCompanyNameChanged)
                AdminField("Working Hours Start", state.workingStartInput, viewModel::onWorkingStartChanged)
                AdminField("Working Hours End", state.workingEndInput, viewModel::onWorkingEndChanged)
                AdminField("Late Threshold (minutes)", state.lateThresholdInput, viewModel::onLateThresholdChanged)
                AdminField("Access Key", state.accessKeyInput, viewModel::onAccessKeyChanged)
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AdminField("Settings PIN", state.settingsPinInput, viewModel::onSettingsPinChanged)
                AdminField("Sync Interval (minutes)", state.syncIntervalInput, viewModel::onSyncIntervalChanged)
                // Read-only; a blank version shows a dash.
                Text("API Version: ${state.apiVersionInput.ifBlank { "—" }}", color = ColorOnDarkSecondary)
                // The whole row is toggleable and the Switch gets a null onCheckedChange, so the
                // row is one click target and tapping the label also flips the setting.
                Row(
                    modifier = Modifier.toggleable(
                        value = state.autoSyncEnabledInput,
                        onValueChange = viewModel::onAutoSyncEnabledChanged
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Auto-sync", color = ColorOnDark, modifier = Modifier.weight(1f))
                    Switch(checked = state.autoSyncEnabledInput, onCheckedChange = null)
                }
                // One radio row per SyncFrequency entry, with the same row-as-target setup: the
                // RadioButton's onClick is null so the selectable row takes the tap.
                SyncFrequency.entries.forEach { freq ->
                    Row(
                        modifier = Modifier.fillMaxWidth().selectable(
                            selected = freq == state.autoSyncFrequencyInput,
                            onClick = { viewModel.onAutoSyncFrequencyChanged(freq) }
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = freq == state.autoSyncFrequencyInput, onClick = null)
                        Text(freq.displayName, color = ColorOnDark)
                    }
                }
            }
        }
        // Save stays enabled at all times, including during a sync.
        AdminButton("Save Settings", true, viewModel::onSaveSettings)
    }
}

// ── Reset ─────────────────────────────────────────────────────────────────────

@Composable
private fun ResetTab(onReset: () -> Unit) {
    // Remembered locally, so the flag resets to false whenever the tab leaves composition.
    var confirming by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Deletes every attendance record on this device, synced or not.", color = ColorOnDarkSecondary)
        Button(
            onClick = { confirming = true },
            colors = ButtonDefaults.buttonColors(containerColor = ColorRed, contentColor = ColorBackground)
        ) { Text("Reset Attendance Data") }
    }
    // The reset runs only from the dialog's confirm button, which closes the dialog before calling
    // onReset; dismissing or Cancel just closes it.
    if (confirming) {
        AlertDialog(
            onDismissRequest = { confirming = false },
            title = { Text("Reset attendance data?") },
            text = { Text("This cannot be undone.") },
            confirmButton = {
                TextButton(onClick = { confirming = false; onReset() }) { Text("Reset", color = ColorRed) }
            },
            dismissButton = { TextButton(onClick = { confirming = false }) { Text("Cancel") } }
        )
    }
}

// ── Shared pieces ─────────────────────────────────────────────────────────────

@Composable
private fun AdminField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * When enabled is false the button is greyed and ignores taps.
 */
@Composable
private fun AdminButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = ColorPurpleAccent, contentColor = ColorOnDark)
    ) { Text(label) }
}
