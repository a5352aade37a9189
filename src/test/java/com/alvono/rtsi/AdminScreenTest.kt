/*
 * Drives the Admin screen's tabs through the real app and checks the results in the database and
 * in the requests the mock server received. Each test seeds two employees and saves settings that
 * point at the server's /api/ path with a known access key. openTab then launches the app, enters
 * the admin area with that key and opens one tab. Responses are enqueued before the taps that
 * consume them, in the order the screen sends its requests, and assertions read stored rows back
 * through the DAOs.
 */
package com.alvono.rtsi

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alvono.rtsi.TestApp.ana
import com.alvono.rtsi.TestApp.next
import com.alvono.rtsi.TestApp.ben
import com.alvono.rtsi.data.local.entity.SettingsEntity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 7 to 11 through the Admin screen, MockWebServer as the attendance server. */
@RunWith(AndroidJUnit4::class)
class AdminScreenTest {
    /**
     * The empty rule launches nothing itself; the app is started by TestApp.launch in openTab, and
     * the rule only finds, clicks and waits on nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh server with its own
     * queue and request count.
     */
    private val server = MockWebServer()

    @Before
    fun start() {
        server.start()
        TestApp.seed(ana, ben)
        // The access key stored here is the one openAdmin types, so the two must match for the
        // Admin screen to open.
        TestApp.saveSettings(SettingsEntity(serverUrl = server.url("/api/").toString(), accessKey = "SECRET"))
    }

    @After
    fun stop() = server.shutdown()

    private fun openTab(tab: String) {
        TestApp.launch()
        compose.openAdmin("SECRET")
        compose.tap(tab)
    }

    /**
     * The !! fails the test at once if no settings row was ever stored.
     */
    private fun settings() = runBlocking { TestApp.db.settingsDao().getSettingsOnce()!! }

    @Test
    fun attendanceTabShowsAnEmployeesHistoryWithPhotos() {
        // The photo is stored as Base64 text of the image bytes, which is the form the history
        // screen decodes to show a thumbnail.
        val photo = java.util.Base64.getEncoder().encodeToString(TestApp.qrImage("photo").readBytes())
        val record = TestApp.record(ana, Duration.ofHours(2))
        // Only the sign-in photo is set, so the history row shows one "Photo" thumbnail and one
        // "No photo" placeholder, both asserted below.
        runBlocking { TestApp.db.attendanceDao().upsert(record.copy(signInPhoto = photo)) }
        openTab("Attendance")
        compose.tap("Ana Lopez")
        compose.waitForText(TestApp.today)
        compose.onNodeWithText("PRESENT").assertExists()
        compose.onNodeWithText(record.signInTime!!).assertExists()
        compose.onNodeWithContentDescription("No photo").assertExists()
        compose.onNodeWithContentDescription("Photo").performClick()
        compose.onNodeWithContentDescription("Full photo").assertExists()
    }

    @Test
    fun syncTabUploadsAttendanceAndDownloadsEmployeesAndConfig() {
        TestApp.record(ana, Duration.ofHours(1))
        TestApp.record(ben, Duration.ofHours(1))
        // The three responses are consumed in order by Sync Attendance, Sync Employees and Sync
        // Config, so the taps below must keep that order. This first reply is partial: one record
        // created and one failed, with a message that the screen lists as a bullet.
        server.enqueue(TestApp.json("""{"status":"partial","message":"1 of 2 records synced","results":{"total":2,
            "created":1,"updated":0,"failed":1,"errors":[{"index":1,"employee_id":"1002","date":"x","message":"Unknown employee"}]}}"""))
        server.enqueue(TestApp.json("""{"status":"success","data":[{"employee_id":1003,"employee_number":"EMP-1003",
            "qr_code":"QR-1003","full_name":"Chen Wei","department":"Quality","location":"Plant 2","account_status":"active"},
            {"employee_id":1004,"employee_number":"EMP-1004","qr_code":"QR-1004","full_name":"Dana Ruiz"}]}"""))
        server.enqueue(TestApp.json("""{"status":"success","data":{"company_name":"Acme Works","working_hours_start":"08:30",
            "working_hours_end":"16:30","late_threshold_minutes":10,"settings_pin":"4321","api_version":"2.1",
            "auto_sync_enabled":false,"auto_sync_frequency":"every_4hrs","sync_interval_minutes":240}}"""))
        openTab("Sync")

        compose.tap("Sync Attendance")
        compose.waitForText("Synced: 1")
        compose.onNodeWithText("Failed: 1").assertExists()
        compose.onNodeWithText("• Unknown employee").assertExists()
        // Both records go up in one request. Afterwards only the record the server accepted is
        // marked synced, while the one named in the errors list stays unsynced.
        val upload = server.next().body.readUtf8()
        assertTrue(upload.contains("\"employee_id\":\"1001\"") && upload.contains("\"employee_id\":\"1002\""))
        assertTrue(TestApp.stored(ana)!!.isSynced)
        assertFalse(TestApp.stored(ben)!!.isSynced)

        compose.tap("Sync Employees")
        compose.waitForText("Synced 2 employees")
        assertEquals("Chen Wei", runBlocking { TestApp.db.employeeDao().getById("1003") }?.fullName)
        val dana = runBlocking { TestApp.db.employeeDao().getById("1004") }!!
        // The second employee's JSON has no department, location or account_status, so this checks
        // the stored defaults: empty strings and "active".
        assertEquals(listOf("", "", "active"), listOf(dana.department, dana.location, dana.accountStatus))

        compose.tap("Sync Config")
        compose.waitForText("Configuration synced successfully")
        val saved = settings()
        // Syncing the config copies the company, hours, PIN, version and frequency into settings.
        assertEquals(listOf("Acme Works", "08:30", "16:30", "4321", "2.1", "every_4hrs"),
            listOf(saved.companyName, saved.workingHoursStart, saved.workingHoursEnd, saved.settingsPin, saved.apiVersion, saved.autoSyncFrequency))
        assertEquals(listOf(10, 240), listOf(saved.lateThresholdMinutes, saved.syncIntervalMinutes))
        // The config reply has no server URL, and the saved URL must survive the sync unchanged.
        assertEquals(server.url("/api/").toString(), saved.serverUrl)
    }

    @Test
    fun connectionTabTestsTheTypedUrl() {
        server.enqueue(TestApp.json("""{"status":"ok","message":"RTSI test server","version":"1.0","timestamp":"now"}"""))
        openTab("Connection")
        // The URL is typed but never saved, and the request arrives at /v2/, so Test Connection
        // uses the field's current text, not the stored setting.
        compose.field("Server URL").performTextReplacement(server.url("/v2/").toString())
        compose.tap("Test Connection")
        compose.waitForText("Connected successfully")
        compose.onNodeWithText("Server: RTSI test server").assertExists()
        assertEquals("/v2/", server.next().path)
    }

    @Test
    fun blankUrlOnlyWarns() {
        openTab("Connection")
        // Whitespace alone counts as blank: the screen warns and the server receives no request.
        compose.field("Server URL").performTextReplacement("  ")
        compose.tap("Test Connection")
        compose.waitForText("Please enter a server URL first")
        assertEquals(0, server.requestCount)
    }

    @Test
    fun settingsTabSavesEverySetting() {
        openTab("Settings")
        mapOf(
            "Server URL" to "http://127.0.0.1:9/api", "Company Name" to "Acme Works", "Working Hours Start" to "08:00",
            "Working Hours End" to "16:00", "Late Threshold (minutes)" to "5", "Access Key" to "NEWKEY",
            "Settings PIN" to "9999", "Sync Interval (minutes)" to "30"
        ).forEach { (label, value) -> compose.field(label).performTextReplacement(value) }
        // Tapping the switch turns auto-sync on, as asserted below, so this test expects it to
        // start off.
        compose.tap("Auto-sync")
        compose.tap("Every 30 minutes")
        compose.tap("Save Settings")
        compose.waitForText("Settings saved")
        val saved = settings()
        assertEquals(
            listOf("http://127.0.0.1:9/api", "Acme Works", "08:00", "16:00", "NEWKEY", "9999", "every_30min"),
            listOf(saved.serverUrl, saved.companyName, saved.workingHoursStart, saved.workingHoursEnd, saved.accessKey,
                saved.settingsPin, saved.autoSyncFrequency)
        )
        assertEquals(listOf(5, 30), listOf(saved.lateThresholdMinutes, saved.syncIntervalMinutes))
        assertTrue(saved.autoSyncEnabled)
    }

    @Test
    fun saveFallsBackOnNonNumbersAndKeepsTheKeyWhenBlank() {
        openTab("Settings")
        compose.field("Late Threshold (minutes)").performTextReplacement("abc")
        compose.field("Sync Interval (minutes)").performTextReplacement("often")
        compose.field("Access Key").performTextReplacement(" ")
        compose.tap("Save Settings")
        compose.waitForText("Settings saved")
        val saved = settings()
        assertEquals(listOf(15, 120), listOf(saved.lateThresholdMinutes, saved.syncIntervalMinutes))
        assertEquals("SECRET", saved.accessKey)
    }

    @Test
    fun resetTabDeletesAttendanceAfterConfirming() {
        TestApp.record(ana, Duration.ofHours(1))
        openTab("Reset")
        compose.tap("Reset Attendance Data")
        compose.waitForText("Reset attendance data?")
        // The tab is also labelled "Reset", so this takes the last clickable exact match and
        // relies on the dialog's confirm button coming after the tab in the node order.
        compose.onAllNodes(hasText("Reset") and hasClickAction()).onLast().performClick()
        compose.waitForText("Attendance data has been reset")
        // Only unsynced records are counted, which is enough because the one seeded record is
        // unsynced.
        assertEquals(0, runBlocking { TestApp.db.attendanceDao().getUnsynced() }.size)
    }
}
