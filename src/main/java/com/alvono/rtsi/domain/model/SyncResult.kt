/*
 * Reports a sync run's outcome, counts, issue messages and indices of failed items.
 */
package com.alvono.rtsi.domain.model

data class SyncResult(
    val success: Boolean,
    val message: String,
    val syncedCount: Int = 0,
    val failedCount: Int = 0,
    val issues: List<String> = emptyList(),
    val failedIndices: List<Int> = emptyList()
)
