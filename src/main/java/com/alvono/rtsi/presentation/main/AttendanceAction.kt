/*
 * Names the two attendance actions; MainUiState keeps one as pendingAction.
 */
package com.alvono.rtsi.presentation.main

enum class AttendanceAction { CLOCK_IN, CLOCK_OUT }
