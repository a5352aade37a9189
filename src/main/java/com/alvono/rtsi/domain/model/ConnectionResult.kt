/*
 * Carries the outcome of a connection attempt, with optional server details.
 */
package com.alvono.rtsi.domain.model

data class ConnectionResult(
    val connected: Boolean,
    val message: String,
    val serverInfo: String? = null
)
