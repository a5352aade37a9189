/*
 * Renders the kiosk's main screen from the single `uiState` that `MainViewModel` exposes, and
 * sends every user event back to that view model. A scanned QR string goes to `onQrCodeScanned`.
 * The view model then fills in the employee, today's attendance and the `can*` flags that enable
 * the four action buttons. Pressing a button sets `pendingAction`, which a keyed effect turns into
 * navigation to the camera screen, but only when camera permission is held. The header menu opens
 * the access key dialog, and an accepted key leads to the admin screen. The screen keeps only one
 * piece of state of its own, the camera permission flag, and it reads everything else from the
 * view model.
 */
package com.alvono.rtsi.presentation.main

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.spring
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Fastfood
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.model.Employee
import com.alvono.rtsi.presentation.components.AccessKeyDialog
import com.alvono.rtsi.presentation.components.ActionButton
import com.alvono.rtsi.presentation.components.QRScannerView
import com.alvono.rtsi.presentation.components.StatusSnackbar
import com.alvono.rtsi.presentation.theme.ColorBackground
import com.alvono.rtsi.presentation.theme.ColorBorder
import com.alvono.rtsi.presentation.theme.ColorOnDark
import com.alvono.rtsi.presentation.theme.ColorOnDarkSecondary
import com.alvono.rtsi.presentation.theme.ColorOnDarkTertiary
import com.alvono.rtsi.presentation.theme.ColorPurple
import com.alvono.rtsi.presentation.theme.ColorPurpleAccent
import com.alvono.rtsi.presentation.theme.ColorRed
import com.alvono.rtsi.presentation.theme.ColorSurface
import com.alvono.rtsi.presentation.theme.ColorTeal

/**
 * Main kiosk screen — two-panel layout.
 *
 * ┌─────────────────┬───────────────────────────────┐
 * │   QR Scanner    │        Right Panel             │
 * │   (full left)   │  Employee Info + action btns   │
 * └─────────────────┴───────────────────────────────┘
 *
 * Features:
 * - QR scanning in the left panel
 * - 4-button time actions: Clock In, Clock Out, Lunch Start / End
 * - Buttons enable/disable based on attendance state
 * - A pending action navigates to the camera screen
 * - Status snackbar
 * - Access Key Dialog for navigating to Admin
 * - Company name displayed in header
 */
@Composable
fun MainScreen(
    onNavigateToCamera: (String) -> Unit,
    onNavigateToAdmin: () -> Unit,
    viewModel: MainViewModel = hiltViewModel()
) {
    // Each new value of `uiState` recomposes the screen, so the header, both panels, the snackbar
    // and the dialog all read the same snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // The context is used only for the first permission check below.
    val context = LocalContext.current

    // ── Runtime camera permission ─────────────────────────────────────────
    var cameraGranted by remember {
        // The permission check runs once because it sits inside `remember`. Afterwards only the
        // launcher callback changes `cameraGranted`, so recompositions never query the system
        // again.
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED
        )
    }

    // Both places that request permission go through this one launcher: the pending-action effect
    // and the "Grant Permission" button. Its result is the only thing that updates
    // `cameraGranted`.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> cameraGranted = granted }

    // ── Pending action → camera screen ────────────────────────────────────
    // Without camera permission, request it and cancel the pending action.
    LaunchedEffect(uiState.pendingAction) {
        // The effect restarts only when `pendingAction` changes to a value that is not equal to
        // the old one. When the action is cleared back to null, the block returns early and
        // nothing happens.
        val action = uiState.pendingAction ?: return@LaunchedEffect
        // `cameraGranted` is read here but is not a key of the effect, so a grant that arrives
        // later does not re-run this block by itself.
        if (cameraGranted) {
            // The camera route receives the action's `name` string, not the action object.
            onNavigateToCamera(action.name)
        } else {
            // `launch` only starts the system request. The result arrives later in the launcher
            // callback, after this block has already finished.
            permissionLauncher.launch(Manifest.permission.CAMERA)
            // The action is cancelled straight away, without waiting for the permission result, so
            // the screen does not stay with an action that has no camera to serve it.
            viewModel.onPhotoCancelled()
        }
    }

    // ── Layout ────────────────────────────────────────────────────────────
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // The header and the two panels stack inside this Column. The snackbar and the dialog are
        // declared after it in the same Box, so they draw on top of it.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── App header (top bar) ──────────────────────────────────────
            AppHeader(
                companyName = uiState.settings.companyName,
                onMenuClick = viewModel::onMenuClicked
            )

            // ── Two-panel body ────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Left panel — QR Scanner
                QRScannerPanel(
                    modifier = Modifier
                        .weight(0.45f)
                        .fillMaxHeight(),
                    cameraGranted = cameraGranted,
                    enabled = uiState.pendingAction == null && uiState.scannedEmployee == null,
                    onQrScanned = viewModel::onQrCodeScanned,
                    onRequestPermission = { permissionLauncher.launch(Manifest.permission.CAMERA) }
                )

                // Right panel — employee info + action buttons
                RightPanel(
                    modifier = Modifier
                        .weight(0.55f)
                        .fillMaxHeight(),
                    uiState = uiState,
                    onClockIn = viewModel::onClockInClicked,
                    onClockOut = viewModel::onClockOutClicked,
                    onStartLunch = viewModel::onStartLunchClicked,
                    onEndLunch = viewModel::onEndLunchClicked
                )
            }
        }

        // ── Snackbar ──────────────────────────────────────────────────────
        StatusSnackbar(
            message = uiState.snackbar,
            onDismiss = viewModel::onSnackbarDismissed,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 64.dp)
        )

        // ── Access Key Dialog ─────────────────────────────────────────────
        if (uiState.showAccessKeyDialog) {
            // `onAccessKeySubmitted` returns whether the key was accepted, and navigation to admin
            // happens only on `true`. On `false`, the dialog stays up for as long as
            // `showAccessKeyDialog` is set and shows `accessKeyError`.
            AccessKeyDialog(
                onConfirm = { key ->
                    val ok = viewModel.onAccessKeySubmitted(key)
                    if (ok) onNavigateToAdmin()
                },
                onDismiss = viewModel::onAccessKeyDismissed,
                error = uiState.accessKeyError
            )
        }
    }
}

// ── App Header ────────────────────────────────────────────────────────────────

@Composable
private fun AppHeader(companyName: String, onMenuClick: () -> Unit) {
    // In this header row the text column takes all leftover width, which pushes the menu button to
    // the far right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ColorSurface)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Logo badge
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(listOf(ColorPurpleAccent, ColorPurple))
                ),
            contentAlignment = Alignment.Center
        ) {
            // The badge letter is fixed and does not depend on the company name.
            Text("R", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }

        Spacer(Modifier.width(10.dp))

        // `weight(1f)` gives this column whatever the badge, spacer and icon button leave over. A
        // long company name is therefore cut to one line with an ellipsis instead of pushing the
        // menu off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text("RTSI", color = ColorOnDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(
                text = companyName,
                color = ColorOnDarkSecondary,
                fontSize = 11.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // 3-dot menu → access key
        IconButton(onClick = onMenuClick) {
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = "Menu",
                tint = ColorOnDarkSecondary
            )
        }
    }
}

// ── QR Scanner Panel ─────────────────────────────────────────────────────────

@Composable
private fun QRScannerPanel(
    modifier: Modifier,
    cameraGranted: Boolean,
    enabled: Boolean,
    onQrScanned: (String) -> Unit,
    onRequestPermission: () -> Unit
) {
    // `clip` comes before `background`, so both the fill and the scanner preview inside get
    // rounded 16dp corners. The border is then drawn with the same shape on top.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(ColorSurface)
            .border(1.dp, ColorBorder, RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // The branches are checked in order, so `enabled == false` wins even when permission is
        // granted. The caller passes `false` while an action is pending or an employee is shown,
        // which takes the scanner out of the layout so no new code can be scanned during that
        // time.
        when {
            !enabled -> {
                // Nothing shown while disabled
            }
            cameraGranted -> {
                // Each decoded QR string is handed unchanged to `onQrScanned`, which the caller
                // binds to `viewModel.onQrCodeScanned`.
                QRScannerView(
                    onQrCodeScanned = onQrScanned,
                    modifier = Modifier.fillMaxSize()
                )
            }
            else -> {
                // Permission not granted — guide user
                NoCameraPermission(
                    modifier = Modifier.fillMaxSize(),
                    onRequestPermission = onRequestPermission
                )
            }
        }
    }
}

/**
 * This is the fallback content for the scanner panel when camera permission is missing. Its button
 * only triggers the caller's permission request.
 */
@Composable
private fun NoCameraPermission(
    modifier: Modifier,
    onRequestPermission: () -> Unit
) {
    // The 24dp padding is added after the caller's `fillMaxSize`, so the centred content sits
    // inset within the whole panel.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Filled.QrCodeScanner,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = ColorOnDarkTertiary
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = "Camera permission required to scan QR codes",
            color = ColorOnDarkSecondary,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(16.dp))
        // Pressing the button launches the same permission request as the pending-action path. A
        // grant updates `cameraGranted`, and the panel then switches to the scanner view.
        Button(
            onClick = onRequestPermission,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ColorPurpleAccent)
        ) {
            Text("Grant Permission")
        }
    }
}

// ── Right Panel (Employee Info + Action Buttons) ──────────────────────────────

@Composable
private fun RightPanel(
    modifier: Modifier,
    uiState: MainUiState,
    onClockIn: () -> Unit,
    onClockOut: () -> Unit,
    onStartLunch: () -> Unit,
    onEndLunch: () -> Unit
) {
    // The employee card, divider, button grid and optional summary stack with 12dp gaps. Only the
    // button grid is weighted, so it stretches to fill the height the other parts leave.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(ColorSurface)
            .border(1.dp, ColorBorder, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // ── Employee info card at top ──────────────────────────────────────
        EmployeeInfoCard(
            employee = uiState.scannedEmployee,
            attendance = uiState.todayAttendance,
            isLoading = uiState.isLoading,
            modifier = Modifier.fillMaxWidth()
        )

        // The divider separates the identity card from the action grid.
        HorizontalDivider(color = ColorBorder, thickness = 1.dp)

        // ── Action buttons — fill remaining space ──────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Left column: Clock In + Lunch Start
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Inside each column, every button has `weight(1f)`, so the two buttons split the
                // column's height equally. Each button's enabled state comes only from the view
                // model's matching `can*` flag, and the screen applies no logic of its own.
                ActionButton(
                    label = "Clock In",
                    icon = Icons.Filled.ArrowForward,
                    containerColor = ColorTeal,
                    enabled = uiState.canClockIn,
                    onClick = onClockIn,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                )
                // The `\n` in the label forces two lines, so "Lunch" and "Start" stack inside the
                // button.
                ActionButton(
                    label = "Lunch\nStart",
                    icon = Icons.Filled.LocalCafe,
                    containerColor = ColorPurple,
                    enabled = uiState.canStartLunch,
                    onClick = onStartLunch,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                )
            }

            // Right column: Clock Out + Lunch End
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Clock Out sits in the right column beside Clock In. It uses the red container
                // colour, while Clock In uses teal.
                ActionButton(
                    label = "Clock Out",
                    icon = Icons.Filled.Logout,
                    containerColor = ColorRed,
                    enabled = uiState.canClockOut,
                    onClick = onClockOut,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                )
                // Lunch End mirrors Lunch Start in the opposite column and shares its purple
                // colour. It is gated by its own `canEndLunch` flag.
                ActionButton(
                    label = "Lunch\nEnd",
                    icon = Icons.Filled.Fastfood,
                    containerColor = ColorPurple,
                    enabled = uiState.canEndLunch,
                    onClick = onEndLunch,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                )
            }
        }

        // ── Attendance summary badges ──────────────────────────────────────
        val att = uiState.todayAttendance
        // The summary row appears only once today's attendance has loaded. When it is null, the
        // button grid keeps all the remaining height.
        if (att != null) {
            AttendanceSummary(attendance = att, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * This card shows one of three states: processing, the scanned employee, or a prompt to scan. It
 * cross-fades whenever any of its inputs change.
 */
@Composable
private fun EmployeeInfoCard(
    employee: Employee?,
    attendance: Attendance?,
    isLoading: Boolean,
    modifier: Modifier
) {
    // The animation target is the whole Triple, so a change in `attendance` alone also starts a
    // fade, even though the content ignores that component (it is destructured as `_`).
    AnimatedContent(
        targetState = Triple(employee, attendance, isLoading),
        modifier = modifier.clip(RoundedCornerShape(12.dp)).background(ColorSurface).padding(16.dp),
        transitionSpec = {
            fadeIn(spring(stiffness = 400f)) togetherWith fadeOut()
        },
        label = "employee_info"
    ) { (emp, _, loading) ->
        when {
            // `loading` is checked first, so the spinner replaces the employee details even while
            // an employee is already scanned.
            loading -> {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    CircularProgressIndicator(
                        color = ColorPurple,
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(18.dp)
                    )
                    // The Row's `spacedBy(10.dp)` applies on both sides of this 8dp spacer. The
                    // gap between spinner and text is therefore 10 + 8 + 10 = 28dp.
                    Spacer(Modifier.width(8.dp))
                    Text("Processing…", color = ColorOnDarkSecondary, fontSize = 13.sp)
                }
            }
            // This branch is reached only when nothing is loading and an employee has been
            // scanned.
            emp != null -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Employee avatar
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(
                                Brush.radialGradient(listOf(Color(0xFF7C3AED), Color(0xFF4F46E5)))
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Initials come from at most the first two words, split on runs of
                        // spaces, e.g. "ana maria lopez" → "AM" and "Ana  Lopez" → "AL". An empty
                        // name leaves the avatar blank.
                        Text(
                            text = emp.fullName.split(Regex(" +")).take(2)
                                .joinToString("") { it.take(1) }.uppercase(),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        // Full name, employee number and department are shown as given, with no
                        // truncation or line limits.
                        Text(emp.fullName, color = ColorOnDark, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text(emp.employeeNumber, color = ColorOnDarkSecondary, fontSize = 12.sp)
                        Text(emp.department, color = ColorOnDarkTertiary, fontSize = 11.sp)
                    }
                }
            }
            else -> {
                // This placeholder shows when there is no employee and nothing is loading,
                // matching the time when the scanner panel is enabled.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(Color(0xFF334155)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.QrCodeScanner,
                            contentDescription = null,
                            tint = ColorOnDarkTertiary,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text("No employee", color = ColorOnDarkTertiary, fontSize = 14.sp)
                        Text("Scan your QR code", color = ColorOnDarkTertiary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * This row summarises today's record as four chips spread evenly with `SpaceBetween`. A missing
 * value shows a dash.
 */
@Composable
private fun AttendanceSummary(attendance: Attendance, modifier: Modifier) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF0E0E26))
            .border(1.dp, ColorBorder, RoundedCornerShape(10.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Of the lunch times, only `lunchInTime` is shown. The raw time strings go to `TimeChip`,
        // which trims them.
        TimeChip("In",    attendance.signInTime)
        TimeChip("Out",   attendance.signOutTime)
        TimeChip("Lunch", attendance.lunchInTime)
        // `workingHours` is divided by 60 and shown to one decimal, e.g. 450 → "7.5h". Zero or
        // less gives null, so the chip shows a dash. `format` uses the default locale, so the
        // decimal separator follows the device's language.
        val hours = if (attendance.workingHours > 0)
            "%.1fh".format(attendance.workingHours / 60f) else null
        TimeChip("Hours", hours)
    }
}

@Composable
private fun TimeChip(label: String, value: String?) {
    // Each chip stacks a small label over its value, both centred horizontally.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(label, color = ColorOnDarkTertiary, fontSize = 10.sp, fontWeight = FontWeight.Medium)
        // Only the first five characters of a value are shown, e.g. "08:30:15" → "08:30". A null
        // value shows "—" in the dimmer colour and normal weight.
        Text(
            text = value?.take(5) ?: "—",
            color = if (value != null) ColorOnDark else ColorOnDarkTertiary,
            fontSize = 12.sp,
            fontWeight = if (value != null) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
