/*
 * Admin tabs, each paired with the label text shown for it.
 */
package com.alvono.rtsi.presentation.admin

enum class AdminTab(val label: String) {
    ATTENDANCE("Attendance"),
    SYNC("Sync"),
    CONNECTION("Connection"),
    SETTINGS("Settings"),
    RESET("Reset")
}
