package com.alvono.rtsi

import android.Manifest
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.alvono.rtsi.data.local.AppDatabase
import com.alvono.rtsi.data.local.entity.AttendanceEntity
import com.alvono.rtsi.data.local.entity.EmployeeEntity
import com.alvono.rtsi.data.local.entity.SettingsEntity
import com.alvono.rtsi.data.repository.AttendanceRepositoryImpl
import com.alvono.rtsi.data.repository.EmployeeRepositoryImpl
import com.alvono.rtsi.data.repository.RemoteRepositoryImpl
import com.alvono.rtsi.data.repository.SettingsRepositoryImpl
import com.alvono.rtsi.di.NetworkModule
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The app's own database and repositories, as its Dagger modules join them. */
object TestApp {
    /**
     * Read anew on every access rather than cached, so each test reaches the application
     * Robolectric built for it.
     */
    val app: RtsiApplication get() = ApplicationProvider.getApplicationContext()
    val db: AppDatabase get() = AppDatabase.getInstance(app)
    val attendance get() = AttendanceRepositoryImpl(db.attendanceDao())
    val employees get() = EmployeeRepositoryImpl(db.employeeDao())
    val settings get() = SettingsRepositoryImpl(db.settingsDao())
    val remote get() = RemoteRepositoryImpl(NetworkModule.provideOkHttpClient())

    val ana = EmployeeEntity("1001", "EMP-1001", "QR-1001", "Ana Lopez", "Assembly", "Plant 1", "active")
    val ben = EmployeeEntity("1002", "EMP-1002", "QR-1002", "Ben Okafor", "Logistics", "Plant 1", "active")

    /**
     * LocalDate.toString gives year-month-day with dashes, the form that record writes to
     * attendanceDate and that stored looks up.
     */
    val today: String get() = LocalDate.now().toString()

    fun seed(vararg employees: EmployeeEntity) = runBlocking { db.employeeDao().upsertAll(employees.toList()) }

    fun saveSettings(settings: SettingsEntity) = runBlocking { db.settingsDao().upsert(settings) }

    /**
     * signInTime is the current time minus signInAgo, in HH:mm:ss: at 10:30:00 a 95-minute
     * duration gives 08:55:00; no sign-out is set, so the employee counts as clocked in.
     */
    fun record(employee: EmployeeEntity, signInAgo: java.time.Duration, synced: Boolean = false) = runBlocking {
        val entity = AttendanceEntity(
            employeeId = employee.employeeId,
            attendanceDate = today,
            signInTime = clock(LocalTime.now().minus(signInAgo)),
            status = "present",
            isSynced = synced
        )
        // The returned copy carries the row id that the DAO upsert gave back.
        entity.copy(id = db.attendanceDao().upsert(entity))
    }

    /**
     * Today's row for that employee, or null when none was written.
     */
    fun stored(employee: EmployeeEntity) = runBlocking { db.attendanceDao().getTodayAttendance(employee.employeeId, today) }

    fun clock(time: LocalTime): String = time.format(DateTimeFormatter.ofPattern("HH:mm:ss"))

    /** The next request the server got, failing rather than waiting when none came. */
    fun MockWebServer.next(): RecordedRequest = requireNotNull(takeRequest(5, TimeUnit.SECONDS)) { "no request reached the server" }

    fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /** A QR code image, made with ZXing, for the camera stand-in to see. */
    fun qrImage(text: String): File {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // A true matrix[x, y] is a dark module and becomes black 0x000000; every other pixel is
        // white 0xFFFFFF, over the same 240 by 240 size that was encoded.
        for (y in 0 until 240) for (x in 0 until 240) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return File.createTempFile("qr-", ".png").also { ImageIO.write(image, "png", it); it.deleteOnExit() }
    }

    fun camera(image: File?) {
        if (image == null) System.clearProperty("rtsi.camera") else System.setProperty("rtsi.camera", image.path)
    }

    /** Starts MainActivity, the camera permission granted. */
    fun launch(): MainActivity {
        // The permission is granted before the activity is built, so the screen starts with camera
        // access; setup() takes the activity through create, start and resume.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
}

/** Waits for [condition], letting the app's main thread run in between. */
fun ComposeTestRule.await(timeoutMillis: Long = 10_000, condition: () -> Boolean) =
    waitUntil(timeoutMillis) { waitForIdle(); condition() }

/**
 * Only counts matching nodes, so duplicate texts don't fail it as onNodeWithText would; on timeout
 * waitUntil throws.
 */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.tap(text: String) {
    // Requiring a click action skips plain text nodes with the same words and leaves the button.
    val node = onNode(hasText(text) and hasClickAction())
    // Scrolling fails when no scrollable parent holds the node; that failure is ignored and the
    // click goes ahead.
    runCatching { node.performScrollTo() }
    node.performClick()
}

fun ComposeTestRule.field(label: String): SemanticsNodeInteraction = onNode(hasSetTextAction() and hasText(label))

/** Main screen → menu → access key → Admin screen. */
fun ComposeTestRule.openAdmin(key: String = "YOUR_ACCESS_KEY") {
    onNodeWithContentDescription("Menu").performClick()
    field("Access Key").performTextReplacement(key)
    tap("Confirm")
    waitForText("Admin Panel")
}

fun ComposeTestRule.enabled(text: String, enabled: Boolean) {
    val node = onNodeWithText(text)
    // Asserts at once without waiting, so callers that expect a change wrap it in await with
    // runCatching.
    if (enabled) node.assertIsEnabled() else node.assertIsNotEnabled()
}
