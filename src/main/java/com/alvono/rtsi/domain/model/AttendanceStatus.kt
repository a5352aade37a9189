/*
 * Lists the attendance statuses, each paired with a lowercase string value that from() parses
 * back.
 */
package com.alvono.rtsi.domain.model

enum class AttendanceStatus(val value: String) {
    PRESENT("present"),
    ABSENT("absent"),
    LATE("late"),
    HALF_DAY("half-day");

    /**
     * For example, from("LATE") returns LATE, while from("half_day") returns ABSENT because only
     * "half-day" matches.
     */
    companion object {
        // Case-insensitive lookup; unknown values map to ABSENT
        fun from(value: String): AttendanceStatus =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: ABSENT
    }
}
