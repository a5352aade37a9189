/*
 * Drives a QR-scan attendance screen through one MainUiState flow that every action reads and
 * updates. A scan looks up the employee and today's attendance. Clock-in and clock-out take two
 * steps: a click records a pending action, and the captured photo then runs the matching use case.
 * Lunch actions run at once. Success paths show a snackbar and schedule a short reset back to the
 * scanning state. Settings are collected from the repository into the state, where the clock use
 * cases and the access-key check read them.
 */
package com.alvono.rtsi.presentation.main

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvono.rtsi.domain.repository.SettingsRepository
import com.alvono.rtsi.domain.usecase.ClockInUseCase
import com.alvono.rtsi.domain.usecase.ClockOutUseCase
import com.alvono.rtsi.domain.usecase.EndLunchUseCase
import com.alvono.rtsi.domain.usecase.GetEmployeeByQrCodeUseCase
import com.alvono.rtsi.domain.usecase.GetTodayAttendanceUseCase
import com.alvono.rtsi.domain.usecase.StartLunchUseCase
import com.alvono.rtsi.presentation.components.SnackbarMessage
import com.alvono.rtsi.presentation.components.SnackbarType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every public method is a UI event handler. Those that call use cases launch in viewModelScope
 * and report outcomes only through uiState.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val getEmployeeByQrCode: GetEmployeeByQrCodeUseCase,
    private val getTodayAttendance: GetTodayAttendanceUseCase,
    private val clockIn: ClockInUseCase,
    private val clockOut: ClockOutUseCase,
    private val startLunch: StartLunchUseCase,
    private val endLunch: EndLunchUseCase,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * All changes go through update { copy(...) }, so concurrent coroutines each apply their
     * change to the latest state rather than overwriting one another.
     */
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()
    /**
     * Holds the most recent reset coroutine, so a new scan can cancel it before it clears the
     * freshly scanned employee.
     */
    private var resetJob: Job? = null

    init {
        observeSettings()
    }

    /**
     * Collects for the life of viewModelScope, so later settings changes reach the state. Until
     * the first emission, settings keep the MainUiState default.
     */
    private fun observeSettings() {
        viewModelScope.launch {
            settingsRepository.getSettings().collect { settings ->
                _uiState.update { it.copy(settings = settings) }
            }
        }
    }

    fun onQrCodeScanned(qrCode: String) {
        // A new scan cancels a pending reset, which would otherwise clear this employee.
        resetJob?.cancel()
        viewModelScope.launch {
            try {
                _uiState.update { it.copy(isLoading = true) }

                // A null result means no employee matches the code. That case is handled below
                // without reading attendance.
                val employee = getEmployeeByQrCode(qrCode)
                if (employee == null) {
                    showSnackbar(
                        message = "Employee not found for this QR code",
                        type = SnackbarType.ERROR
                    )
                    // Clearing the previous employee here keeps the action buttons from acting on
                    // whoever was scanned before.
                    _uiState.update { it.copy(isLoading = false, scannedEmployee = null, todayAttendance = null) }
                    return@launch
                }

                val attendance = getTodayAttendance(employee.employeeId)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        scannedEmployee = employee,
                        todayAttendance = attendance
                    )
                }
            } catch (e: Throwable) {
                // Rethrowing lets the coroutine finish as cancelled instead of being treated as a
                // lookup failure.
                if (e is CancellationException) throw e
                // On any failure the earlier employee and attendance are cleared as well, so no
                // action applies to the last person. No snackbar is shown.
                Log.e("MainViewModel", "onQrCodeScanned error", e)
                _uiState.update { it.copy(isLoading = false, scannedEmployee = null, todayAttendance = null) }
            }
        }
    }

    fun onClockInClicked() {
        _uiState.update { it.copy(pendingAction = AttendanceAction.CLOCK_IN) }
    }

    fun onClockOutClicked() {
        // Clock-out, like clock-in, only records the intent; the use case runs from
        // onPhotoCaptured once the sign-out photo arrives.
        _uiState.update { it.copy(pendingAction = AttendanceAction.CLOCK_OUT) }
    }

    fun onPhotoCaptured(base64Photo: String) {
        // With no pending action, for example after onPhotoCancelled, the photo is ignored. The
        // action is cleared before launching, so one click runs at most once.
        val action = _uiState.value.pendingAction ?: return
        _uiState.update { it.copy(pendingAction = null) }
        // The handler catches exceptions thrown inside the use cases. The result branches below
        // only cover the returned outcomes.
        viewModelScope.launch(clearLoadingOnError("onPhotoCaptured")) {
            when (action) {
                AttendanceAction.CLOCK_IN -> performClockIn(base64Photo)
                AttendanceAction.CLOCK_OUT -> performClockOut(base64Photo)
            }
        }
    }

    fun onPhotoCancelled() {
        _uiState.update { it.copy(pendingAction = null) }
    }

    private suspend fun performClockIn(photoBase64: String) {
        // If the employee was cleared in the meantime, for instance by a reset or a failed scan,
        // this returns without setting isLoading or calling the use case.
        val employee = _uiState.value.scannedEmployee ?: return
        // Settings are read once here and passed as a snapshot to the use case.
        val settings = _uiState.value.settings
        _uiState.update { it.copy(isLoading = true) }

        when (val result = clockIn(employee.employeeId, photoBase64, settings)) {
            is ClockInUseCase.Result.Success -> {
                // Only a positive value counts as late. For example, lateMinutes = 12 gives
                // "Clocked in — 12 min late", while 0 gives the plain success text.
                val late = result.attendance.lateMinutes > 0
                val msg = if (late)
                    "Clocked in — ${result.attendance.lateMinutes} min late"
                else
                    "Clocked in successfully"
                _uiState.update {
                    it.copy(isLoading = false, todayAttendance = result.attendance)
                }
                showSnackbar(msg, SnackbarType.SUCCESS)
                scheduleReset()
            }
            is ClockInUseCase.Result.AlreadyClockedIn -> {
                _uiState.update { it.copy(isLoading = false) }
                showSnackbar("Already clocked in today", SnackbarType.WARNING)
            }
            is ClockInUseCase.Result.AlreadyClockedOut -> {
                _uiState.update { it.copy(isLoading = false) }
                showSnackbar("Already clocked out today", SnackbarType.WARNING)
            }
        }
    }

    private suspend fun performClockOut(photoBase64: String) {
        val employee = _uiState.value.scannedEmployee ?: return
        val settings = _uiState.value.settings
        _uiState.update { it.copy(isLoading = true) }

        when (val result = clockOut(employee.employeeId, photoBase64, settings)) {
            is ClockOutUseCase.Result.Success -> {
                // The division converts minutes to hours. For example, workingHours = 450 gives
                // 7.5, shown as "7.5 hrs worked" by %.1f.
                val hours = result.attendance.workingHours / 60f
                val msg = "Clocked out — %.1f hrs worked".format(hours)
                _uiState.update { it.copy(isLoading = false, todayAttendance = result.attendance) }
                showSnackbar(msg, SnackbarType.SUCCESS)
                scheduleReset()
            }
            is ClockOutUseCase.Result.NotClockedIn -> {
                _uiState.update { it.copy(isLoading = false) }
                showSnackbar("Not clocked in yet", SnackbarType.ERROR)
            }
            is ClockOutUseCase.Result.AlreadyClockedOut -> {
                _uiState.update { it.copy(isLoading = false) }
                showSnackbar("Already clocked out today", SnackbarType.WARNING)
            }
            is ClockOutUseCase.Result.OnLunchBreak -> {
                _uiState.update { it.copy(isLoading = false) }
                showSnackbar("End lunch break first", SnackbarType.WARNING)
            }
        }
    }

    fun onStartLunchClicked() {
        viewModelScope.launch(clearLoadingOnError("onStartLunchClicked")) {
            // Lunch actions need no photo or pending action. They run directly against the
            // currently scanned employee.
            val employee = _uiState.value.scannedEmployee ?: return@launch
            _uiState.update { it.copy(isLoading = true) }

            when (val result = startLunch(employee.employeeId)) {
                is StartLunchUseCase.Result.Success -> {
                    _uiState.update { it.copy(isLoading = false, todayAttendance = result.attendance) }
                    showSnackbar("Lunch break started", SnackbarType.SUCCESS)
                    scheduleReset()
                }
                is StartLunchUseCase.Result.AlreadyOnLunch -> {
                    _uiState.update { it.copy(isLoading = false) }
                    showSnackbar("Lunch break already started", SnackbarType.WARNING)
                }
                else -> _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun onEndLunchClicked() {
        viewModelScope.launch(clearLoadingOnError("onEndLunchClicked")) {
            val employee = _uiState.value.scannedEmployee ?: return@launch
            _uiState.update { it.copy(isLoading = true) }

            when (val result = endLunch(employee.employeeId)) {
                is EndLunchUseCase.Result.Success -> {
                    _uiState.update { it.copy(isLoading = false, todayAttendance = result.attendance) }
                    showSnackbar("Lunch break ended", SnackbarType.SUCCESS)
                    scheduleReset()
                }
                is EndLunchUseCase.Result.NotOnLunch -> {
                    _uiState.update { it.copy(isLoading = false) }
                    showSnackbar("Lunch break not started", SnackbarType.WARNING)
                }
                else -> _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun onMenuClicked() {
        // Resetting accessKeyError means a previous wrong entry is not shown when the dialog
        // reopens.
        _uiState.update { it.copy(showAccessKeyDialog = true, accessKeyError = false) }
    }

    /**
     * The key is compared with the settings held in state at call time. Only a match closes the
     * dialog. The Boolean return lets the caller act on success.
     */
    fun onAccessKeySubmitted(key: String): Boolean {
        val settings = _uiState.value.settings
        return if (key == settings.accessKey) {
            _uiState.update { it.copy(showAccessKeyDialog = false, accessKeyError = false) }
            true
        } else {
            // On a mismatch the dialog stays open and only the error flag is raised.
            _uiState.update { it.copy(accessKeyError = true) }
            false
        }
    }

    fun onAccessKeyDismissed() {
        _uiState.update { it.copy(showAccessKeyDialog = false, accessKeyError = false) }
    }

    fun onSnackbarDismissed() {
        _uiState.update { it.copy(snackbar = null) }
    }

    private fun showSnackbar(message: String, type: SnackbarType) {
        // Replaces any snackbar already in state, so only the latest message is shown until
        // onSnackbarDismissed clears it.
        _uiState.update { it.copy(snackbar = SnackbarMessage(message, type)) }
    }

    /**
     * Logs an action that fails and clears isLoading, so the buttons are usable again. Cancellation
     * never reaches it.
     */
    private fun clearLoadingOnError(action: String) = CoroutineExceptionHandler { _, e ->
        Log.e("MainViewModel", "$action error", e)
        // The rest of the state is left unchanged, so the scanned employee stays available for a
        // retry.
        _uiState.update { it.copy(isLoading = false) }
    }

    private fun scheduleReset() {
        // The reference is replaced by this new job. onQrCodeScanned cancels only the job stored
        // here.
        resetJob = viewModelScope.launch {
            // After a success, the employee and attendance are cleared 500 ms later, unless a new
            // scan comes first, returning the screen to scanning. The snackbar is left in place.
            delay(500)
            _uiState.update { it.copy(scannedEmployee = null, todayAttendance = null) }
        }
    }
}
