/*
 * Implements the remote repository by building a fresh Retrofit service for the given server URL
 * on each call, making one request, and mapping the reply into domain results. Every call reuses
 * the single injected OkHttpClient. Two shared helpers turn network exceptions and non-2xx HTTP
 * codes into readable sentences, so callers get messages rather than thrown exceptions. The
 * connection test and the attendance sync return result objects with their own success flags. The
 * employee and config fetches return Kotlin Result. The server URL is passed on every call, so no
 * per-server state is kept between calls.
 */
package com.alvono.rtsi.data.repository

import com.google.gson.GsonBuilder
import com.alvono.rtsi.data.remote.api.RtsiApiService
import com.alvono.rtsi.data.remote.dto.AttendanceSyncRecord
import com.alvono.rtsi.data.remote.dto.AttendanceSyncRequest
import com.alvono.rtsi.domain.model.Attendance
import com.alvono.rtsi.domain.model.ConnectionResult
import com.alvono.rtsi.domain.model.Employee
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.domain.model.SyncFrequency
import com.alvono.rtsi.domain.model.SyncResult
import com.alvono.rtsi.domain.repository.RemoteRepository
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Because the URL is a parameter of every method, one shared instance can serve whatever server
 * the caller currently has configured.
 */
@Singleton
class RemoteRepositoryImpl @Inject constructor(
    private val okHttpClient: OkHttpClient
) : RemoteRepository {

    // ── Error helpers ─────────────────────────────────────────────────────────

    /**
     * Turns common network exceptions into a human-readable sentence;
     * anything else falls back to the exception message.
     */
    private fun Exception.friendlyError(): String = when (this) {
        is UnknownHostException ->
            "Cannot reach server '${message}'. Check that the Server URL is correct and the device has internet access."

        is ConnectException ->
            "Connection refused. Make sure the server is running and the URL is correct."

        is SocketTimeoutException ->
            "Request timed out. Check network connectivity and server status."

        else ->
            message ?: "Unknown error"
    }

    /** Returns a friendly sentence for common HTTP status codes. */
    private fun httpError(code: Int, fallbackMessage: String): String = when (code) {
        // Only these four codes get tailored text; any other code keeps the server's reason
        // phrase, e.g. 502 with "Bad Gateway" becomes "HTTP 502: Bad Gateway".
        401, 403 -> "Access denied (HTTP $code). Check server authentication settings."
        404      -> "Endpoint not found (HTTP 404). Make sure the Server URL includes '/api' — e.g. https://your-server.com/api"
        500      -> "Server error (HTTP 500). Check the server logs."
        else     -> "HTTP $code: $fallbackMessage"
    }

    // ── Factory ───────────────────────────────────────────────────────────────

    /**
     * Build a fresh Retrofit service bound to [serverUrl].
     * Retrofit requires a trailing slash in baseUrl; we add one if absent.
     * Gson is configured in lenient mode.
     */
    private fun buildApiService(serverUrl: String): RtsiApiService {
        val base = serverUrl.trim().let { if (it.endsWith("/")) it else "$it/" }
        val gson = GsonBuilder().setLenient().create()
        // A new Retrofit instance is built per call so a changed URL takes effect at once. The
        // OkHttpClient and its connection pool are shared across these instances.
        return Retrofit.Builder()
            .baseUrl(base)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(RtsiApiService::class.java)
    }

    // ── Connection ────────────────────────────────────────────────────────────

    override suspend fun testConnection(serverUrl: String): ConnectionResult {
        val trimmed = serverUrl.trim()
        // A blank URL is reported straight away without any network attempt.
        if (trimmed.isBlank()) return ConnectionResult(
            connected = false,
            message = "No server URL provided"
        )
        return try {
            val response = buildApiService(trimmed).healthCheck()
            if (response.isSuccessful) {
                val body = response.body()
                val status = body?.status
                // The status match ignores case, and any 2xx counts as connected. For example,
                // "OK" yields "Connected successfully", "degraded" yields "Connected (status:
                // degraded)", and a missing body yields "Connected (status: null)".
                val ok = status?.equals("ok", ignoreCase = true) == true
                ConnectionResult(
                    connected = true,
                    message = if (ok) "Connected successfully" else "Connected (status: ${body?.status})",
                    serverInfo = body?.message
                )
            } else {
                ConnectionResult(
                    connected = false,
                    message = httpError(response.code(), response.message())
                )
            }
        } catch (e: Exception) {
            // Building the service happens inside the try, so a URL that Retrofit rejects also
            // ends up here as a failed connection.
            ConnectionResult(connected = false, message = e.friendlyError())
        }
    }

    // ── Employees ─────────────────────────────────────────────────────────────

    override suspend fun fetchEmployees(serverUrl: String): Result<List<Employee>> {
        return try {
            val response = buildApiService(serverUrl).getEmployees()
            if (response.isSuccessful) {
                val body = response.body()
                // Unlike the health check, this match is exact and case-sensitive. A missing body
                // fails it and produces "Server error: null". After the check, body is smart-cast
                // to non-null.
                if (body?.status == "success") {
                    Result.success(body.data.map { it.toDomain() })
                } else {
                    Result.failure(Exception("Server error: ${body?.status}"))
                }
            } else {
                Result.failure(Exception(httpError(response.code(), response.message())))
            }
        } catch (e: Exception) {
            // Only the friendly text is carried in the new Exception; the original exception is
            // not attached as its cause.
            Result.failure(Exception(e.friendlyError()))
        }
    }

    // ── App Config ────────────────────────────────────────────────────────────

    override suspend fun fetchAppConfig(serverUrl: String): Result<Settings> {
        return try {
            val response = buildApiService(serverUrl).getAppConfig()
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.status == "success") {
                    // The settings are copied field by field. Only the sync frequency is
                    // converted, through SyncFrequency.from, and the rest pass through as
                    // received.
                    val cfg = body.data
                    Result.success(
                        Settings(
                            companyName        = cfg.companyName,
                            workingHoursStart  = cfg.workingHoursStart,
                            workingHoursEnd    = cfg.workingHoursEnd,
                            lateThresholdMinutes = cfg.lateThresholdMinutes,
                            autoSyncEnabled    = cfg.autoSyncEnabled,
                            autoSyncFrequency  = SyncFrequency.from(cfg.autoSyncFrequency),
                            settingsPin        = cfg.settingsPin,
                            apiVersion         = cfg.apiVersion,
                            syncIntervalMinutes = cfg.syncIntervalMinutes
                        )
                    )
                } else {
                    Result.failure(Exception("Server error: ${body?.status}"))
                }
            } else {
                Result.failure(Exception(httpError(response.code(), response.message())))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.friendlyError()))
        }
    }

    // ── Sync ──────────────────────────────────────────────────────────────────

    override suspend fun syncAttendanceBatch(
        serverUrl: String,
        records: List<Attendance>
    ): SyncResult {
        return try {
            // The service and the request are both built inside the try, so a bad URL or a record
            // that fails conversion yields a failed SyncResult instead of an exception.
            val api = buildApiService(serverUrl)
            val request = AttendanceSyncRequest(
                records = records.map { AttendanceSyncRecord.fromDomain(it) }
            )
            val response = api.syncAttendanceBatch(request)
            if (response.isSuccessful) {
                val body = response.body()
                // A missing body, results block or error list all collapse to an empty list,
                // leaving no failed indices or issues.
                val errors = body?.results?.errors ?: emptyList()
                // Errors without an index are dropped here but kept in issues, so the two
                // lists can differ in length and need not line up.
                val failedIndices = errors.mapNotNull { it.index }
                val errorMessages = errors.map { it.message ?: "Unknown error" }
                // syncedCount prefers the server's created + updated. Without a results block it
                // falls back to records.size - errors.size, e.g. 10 records and no errors gives
                // 10. failedCount likewise falls back to the number of listed errors.
                SyncResult(
                    success = body?.status == "success" || body?.status == "partial",
                    message = body?.message ?: "Sync complete",
                    syncedCount = body?.results?.let { it.created + it.updated } ?: (records.size - errors.size),
                    failedCount = body?.results?.failed ?: errors.size,
                    issues = errorMessages,
                    failedIndices = failedIndices
                )
            } else {
                // On a non-2xx reply every record is counted as failed. No issues or indices are
                // passed here.
                SyncResult(
                    success = false,
                    message = httpError(response.code(), response.message()),
                    failedCount = records.size
                )
            }
        } catch (e: Exception) {
            // A thrown exception is treated like an HTTP failure: every record in the batch is
            // counted as failed, and the message comes from friendlyError.
            SyncResult(
                success = false,
                message = e.friendlyError(),
                failedCount = records.size
            )
        }
    }
}
