/*
 * Exercises the clock-in, lunch, clock-out and sync use cases directly against the real database,
 * with MockWebServer standing in for the attendance server. Each use case is built fresh from
 * TestApp's repositories on every access. Times are set relative to LocalTime.now(), so expected
 * minutes allow for the clock ticking over during a test. Tests that sync save settings pointing
 * at the server first. They then check both the stored rows and the bodies or count of requests
 * the server received.
 */
package com.alvono.rtsi

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alvono.rtsi.TestApp.ana
import com.alvono.rtsi.TestApp.next
import com.alvono.rtsi.TestApp.ben
import com.alvono.rtsi.TestApp.clock
import com.alvono.rtsi.data.local.entity.AttendanceEntity
import com.alvono.rtsi.data.local.entity.SettingsEntity
import com.alvono.rtsi.domain.model.AttendanceStatus
import com.alvono.rtsi.domain.model.ConnectionResult
import com.alvono.rtsi.domain.model.Settings
import com.alvono.rtsi.domain.usecase.ClockInUseCase
import com.alvono.rtsi.domain.usecase.ClockOutUseCase
import com.alvono.rtsi.domain.usecase.EndLunchUseCase
import com.alvono.rtsi.domain.usecase.StartLunchUseCase
import com.alvono.rtsi.domain.usecase.SyncAttendanceUseCase
import com.alvono.rtsi.domain.usecase.SyncEmployeesUseCase
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The attendance rules and the server calls that the jobs rest on, with the real database. */
@RunWith(AndroidJUnit4::class)
class AttendanceRulesTest {
    private val server = MockWebServer()
    /**
     * These are get() properties, so every call builds a new use case, and no state carries over
     * between calls except what the database holds.
     */
    private val clockIn get() = ClockInUseCase(TestApp.attendance)
    private val clockOut get() = ClockOutUseCase(TestApp.attendance)
    private val startLunch get() = StartLunchUseCase(TestApp.attendance)
    private val endLunch get() = EndLunchUseCase(TestApp.attendance)
    private val syncAttendance get() = SyncAttendanceUseCase(TestApp.attendance, TestApp.remote, TestApp.settings)
    private val url get() = server.url("/api/").toString()

    @Before
    fun start() {
        server.start()
        TestApp.seed(ana, ben)
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Returns a fresh response each call, because MockWebServer consumes a response once it has
     * been served.
     */
    private fun success() = TestApp.json("""{"status":"success","message":"ok","results":{"total":1,"created":1}}""")

    private fun insert(entity: AttendanceEntity) = runBlocking { TestApp.db.attendanceDao().upsert(entity) }

    @Test
    fun lateOnlyPastTheThresholdAndCountedFromTheStart() = runBlocking {
        // This is the minutes since midnight. With the start at 00:00, lateness equals this
        // number: at 09:30 it is 570, so a threshold of 571 gives PRESENT with 0 late minutes, and
        // 569 gives LATE with 570.
        val minute = LocalTime.now().toSecondOfDay() / 60
        val onTime = clockIn(ana.employeeId, "photo", Settings(workingHoursStart = "00:00", lateThresholdMinutes = minute + 1))
        val late = clockIn(ben.employeeId, "photo", Settings(workingHoursStart = "00:00", lateThresholdMinutes = minute - 1))
        val present = (onTime as ClockInUseCase.Result.Success).attendance
        assertEquals(AttendanceStatus.PRESENT to 0, present.status to present.lateMinutes)
        val lateRecord = (late as ClockInUseCase.Result.Success).attendance
        assertEquals(AttendanceStatus.LATE, lateRecord.status)
        // Lateness counts from the start time, not from the threshold. The range allows for a
        // minute boundary passing between reading the clock and clocking in.
        assertTrue(lateRecord.lateMinutes in minute..minute + 1)
        assertEquals("photo", TestApp.stored(ana)!!.signInPhoto)
    }

    @Test
    fun workingMinutesLessLunchAcrossMidnightAndOvertimeFromTheEnd() = runBlocking {
        val now = LocalTime.now()
        // Signed in 510 minutes ago, with lunch from 240 to 195 minutes ago, which is 45 minutes.
        // Working time is 510 − 45 = 465.
        insert(AttendanceEntity(employeeId = ana.employeeId, attendanceDate = TestApp.today,
            signInTime = clock(now.minusMinutes(510)), lunchInTime = clock(now.minusHours(4)),
            lunchOutTime = clock(now.minusMinutes(195)), isSynced = true))
        // Signed in "later" than now: the shift began before midnight.
        insert(AttendanceEntity(employeeId = ben.employeeId, attendanceDate = TestApp.today, signInTime = clock(now.plusHours(2))))

        // With the end at 00:00, overtime equals the sign-out time's minutes since midnight, which
        // is what the next assertion computes.
        val shift = (clockOut(ana.employeeId, "out", Settings(workingHoursEnd = "00:00")) as ClockOutUseCase.Result.Success).attendance
        assertEquals(465, shift.workingHours)
        assertEquals(LocalTime.parse(shift.signOutTime).toSecondOfDay() / 60, shift.overtimeHours)
        val stored = TestApp.stored(ana)!!
        assertEquals(465 to "out", stored.workingHours to stored.signOutPhoto)
        // The row was stored as synced, so clocking out must clear the flag for the change to be
        // uploaded.
        assertFalse(stored.isSynced)

        // Sign-in is 2 hours after now on the clock, so it is read as the previous day: 24 h − 2 h
        // = 1320 minutes, plus one if the minute ticks. Signing out before 23:59 gives no
        // overtime.
        val night = (clockOut(ben.employeeId, "out", Settings(workingHoursEnd = "23:59")) as ClockOutUseCase.Result.Success).attendance
        assertTrue(night.workingHours in 1320..1321)
        assertEquals(0, night.overtimeHours)
    }

    @Test
    fun refusedOutcomes() = runBlocking {
        val settings = Settings()
        val id = ana.employeeId
        assertEquals(ClockOutUseCase.Result.NotClockedIn, clockOut(id, "p", settings))
        assertEquals(StartLunchUseCase.Result.NotClockedIn, startLunch(id))
        assertTrue(clockIn(id, "p", settings) is ClockInUseCase.Result.Success)
        assertEquals(ClockInUseCase.Result.AlreadyClockedIn, clockIn(id, "p", settings))
        assertEquals(EndLunchUseCase.Result.NotOnLunch, endLunch(id))
        assertTrue(startLunch(id) is StartLunchUseCase.Result.Success)
        assertEquals(StartLunchUseCase.Result.AlreadyOnLunch, startLunch(id))
        assertEquals(ClockOutUseCase.Result.OnLunchBreak, clockOut(id, "p", settings))
        assertTrue(endLunch(id) is EndLunchUseCase.Result.Success)
        assertTrue(clockOut(id, "p", settings) is ClockOutUseCase.Result.Success)
        assertEquals(ClockOutUseCase.Result.AlreadyClockedOut, clockOut(id, "p", settings))
        assertEquals(ClockInUseCase.Result.AlreadyClockedOut, clockIn(id, "p", settings))
        assertEquals(StartLunchUseCase.Result.AlreadyClockedOut, startLunch(id))
    }

    @Test
    fun aRecordEditedAfterASyncIsSentAgain() = runBlocking {
        TestApp.saveSettings(SettingsEntity(serverUrl = url))
        clockIn(ana.employeeId, "in", Settings())
        server.enqueue(success())
        assertTrue(syncAttendance().success)
        assertTrue(TestApp.stored(ana)!!.isSynced)

        clockOut(ana.employeeId, "out", Settings())
        server.enqueue(success())
        assertTrue(syncAttendance().success)
        // The first request is the earlier sync's upload, so it is skipped to read the second
        // body.
        server.next()
        val second = server.next().body.readUtf8()
        assertTrue(second.contains("\"sign_out_time\":\"${TestApp.stored(ana)!!.signOutTime}\""))
        assertTrue(TestApp.stored(ana)!!.isSynced)
        // A third sync finds nothing unsynced and sends no request, so the server still counts
        // exactly 2.
        assertEquals("No records to sync", syncAttendance().message)
        assertEquals(2, server.requestCount)
    }

    @Test
    fun blankUrlHttpErrorAndUnreachableServer() = runBlocking {
        // A blank URL is refused before any network call.
        assertEquals(ConnectionResult(false, "No server URL provided"), TestApp.remote.testConnection(" "))
        // No settings have been saved yet at this point, so employee sync reports that the URL is
        // not configured.
        assertEquals("Server URL not configured",
            SyncEmployeesUseCase(TestApp.employees, TestApp.remote, TestApp.settings)().message)

        TestApp.saveSettings(SettingsEntity(serverUrl = url))
        TestApp.record(ana, java.time.Duration.ofHours(1))
        // An HTTP 500 makes the whole batch fail: one failed record, the status code in the
        // message, and the record left unsynced.
        server.enqueue(MockResponse().setResponseCode(500))
        val failed = syncAttendance()
        assertEquals(false to 1, failed.success to failed.failedCount)
        assertTrue(failed.message.startsWith("Server error (HTTP 500)"))
        assertFalse(TestApp.stored(ana)!!.isSynced)

        // Shutting the server down first makes the next connection attempt fail at the socket
        // level, which the message reports.
        server.shutdown()
        val unreachable = TestApp.remote.testConnection(url)
        assertFalse(unreachable.connected)
        assertTrue(unreachable.message.startsWith("Connection refused"))
    }
}
