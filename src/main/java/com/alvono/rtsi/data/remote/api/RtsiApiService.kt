package com.alvono.rtsi.data.remote.api

import com.alvono.rtsi.data.remote.dto.AppConfigResponse
import com.alvono.rtsi.data.remote.dto.AttendanceSyncRequest
import com.alvono.rtsi.data.remote.dto.AttendanceSyncResponse
import com.alvono.rtsi.data.remote.dto.EmployeeListResponse
import com.alvono.rtsi.data.remote.dto.ServerInfoResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * All paths are relative to the Retrofit base URL;
 * the @GET/@POST paths below are appended to that base.
 */
interface RtsiApiService {

    /** GET base URL  →  server info + health check */
    @GET(".")
    suspend fun healthCheck(): Response<ServerInfoResponse>

    /** GET app-config  →  app configuration */
    @GET("app-config")
    suspend fun getAppConfig(): Response<AppConfigResponse>

    /** GET employees  →  employee list */
    @GET("employees")
    suspend fun getEmployees(): Response<EmployeeListResponse>

    /** POST attendance/sync-batch  →  upload attendance records */
    @POST("attendance/sync-batch")
    suspend fun syncAttendanceBatch(
        @Body request: AttendanceSyncRequest
    ): Response<AttendanceSyncResponse>
}
