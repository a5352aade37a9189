/*
 * Lists auto-sync frequency choices, each pairing a stored value with a display label.
 */
package com.alvono.rtsi.domain.model

enum class SyncFrequency(val value: String, val displayName: String) {
    EVERY_30_MIN("every_30min", "Every 30 minutes"),
    EVERY_2_HRS("every_2hrs", "Every 2 hours"),
    EVERY_4_HRS("every_4hrs", "Every 4 hours"),
    SCHEDULED_TIMES("scheduled_times", "Scheduled (10AM, 1PM, 6PM)");

    companion object {
        /**
         * Matches value exactly, so unknown strings fall back to EVERY_2_HRS.
         */
        fun from(value: String): SyncFrequency =
            entries.find { it.value == value } ?: EVERY_2_HRS
    }
}
