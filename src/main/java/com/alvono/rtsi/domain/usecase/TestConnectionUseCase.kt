/*
 * Checks a caller-supplied server URL, not the saved one, by delegating straight to
 * RemoteRepository.testConnection.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.ConnectionResult
import com.alvono.rtsi.domain.repository.RemoteRepository
import javax.inject.Inject

class TestConnectionUseCase @Inject constructor(
    private val remoteRepository: RemoteRepository,
) {
    suspend operator fun invoke(serverUrl: String): ConnectionResult =
        remoteRepository.testConnection(serverUrl)
}
