/*
 * Drives MainActivity under Robolectric with a Compose test rule, feeding it badges by pointing
 * the camera property at a QR image from TestApp.qrImage. Each test then checks the screen and the
 * attendance row that TestApp.stored reads back. Every test starts with ana and ben seeded and
 * ends with the camera property cleared, so no image carries over into the next test. The app
 * updates its screen asynchronously, so each step that waits on the UI goes through waitForText or
 * await, which poll for up to ten seconds.
 */
package com.alvono.rtsi

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alvono.rtsi.TestApp.ana
import com.alvono.rtsi.TestApp.ben
import com.alvono.rtsi.data.local.entity.SettingsEntity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 1 to 6 through MainActivity, the camera stand-in seeing QR images made with ZXing. */
@RunWith(AndroidJUnit4::class)
class MainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun seed() = TestApp.seed(ana, ben)

    @After
    fun cameraOff() = TestApp.camera(null)

    private fun scan(qr: String, shows: String) {
        TestApp.camera(TestApp.qrImage(qr))
        compose.waitForText(shows)
    }

    @Test
    fun startShowsTheMainScreen() {
        TestApp.saveSettings(SettingsEntity(companyName = "Acme Works"))
        TestApp.launch()
        compose.waitForText("Acme Works")
        listOf("RTSI", "No employee", "Scan your QR code").forEach { compose.onNodeWithText(it).assertExists() }
        // With no employee scanned yet, none of the four attendance actions may be used.
        listOf("Clock In", "Clock Out", "Lunch\nStart", "Lunch\nEnd").forEach { compose.enabled(it, false) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun unknownBadgeShowsTheErrorAndKnownBadgeTheEmployee() {
        val activity = TestApp.launch()
        // QR-9999 matches neither seeded employee, so the lookup fails and the error text shows.
        scan("QR-9999", "Employee not found for this QR code")
        // Rendered as on a device: the middle of the scan window shows the camera image.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        val screen = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, screen, {}, Handler(Looper.getMainLooper()))
        // Runs the main looper's queued work so the copy has filled screen before it is read; the
        // property is cleared right after so later drawing uses the default mode.
        shadowOf(Looper.getMainLooper()).idle()
        System.clearProperty("robolectric.pixelCopyRenderMode")
        // An alpha of 0xFF means an opaque pixel was drawn at that point.
        assertEquals(0xFF, Color.alpha(screen.getPixel(292, 434)))
        // A known badge scanned after the error replaces it with that employee's details.
        scan("QR-1002", "Ben Okafor")
        compose.onNodeWithText("EMP-1002").assertExists()
        compose.onNodeWithText("Logistics").assertExists()
        compose.onNodeWithText("BO").assertExists()
    }

    @Test
    fun clockInTakesAPhotoAndCancelStoresNothing() {
        TestApp.launch()
        scan("QR-1001", "Ana Lopez")
        listOf("Clock Out", "Lunch\nStart", "Lunch\nEnd").forEach { compose.enabled(it, false) }
        compose.tap("Clock In")
        compose.waitForText("Position your face in the frame")
        compose.tap("Cancel")
        compose.waitForText("Ana Lopez")
        // Cancelling the face capture must leave today's row absent.
        assertNull(TestApp.stored(ana))

        compose.tap("Clock In")
        compose.waitForText("Position your face in the frame")
        // The capture screen has its own Clock In button, and tap throws while that button is
        // missing, so the tap is retried until it succeeds.
        compose.await { runCatching { compose.tap("Clock In") }.isSuccess }
        compose.await { TestApp.stored(ana) != null }
        val stored = TestApp.stored(ana)!!
        assertNotNull(stored.signInTime)
        val jpeg = Base64.decode(stored.signInPhoto, Base64.DEFAULT)
        assertEquals(0xFF.toByte(), jpeg[0])
        // The photo is stored as Base64 text; its first two decoded bytes, FF D8, are the JPEG
        // start-of-image marker.
        assertEquals(0xD8.toByte(), jpeg[1])
    }

    @Test
    fun clockOutTakesAPhotoAndStoresWorkingMinutes() {
        // Signed in 95 minutes ago and already synced, so the test can see that clocking out
        // computes the time and marks the row unsynced again.
        TestApp.record(ana, Duration.ofMinutes(95), synced = true)
        TestApp.launch()
        scan("QR-1001", "Ana Lopez")
        compose.enabled("Clock In", false)
        compose.tap("Clock Out")
        compose.waitForText("Position your face in the frame")
        compose.await { runCatching { compose.tap("Clock Out") }.isSuccess }
        compose.await { TestApp.stored(ana)?.signOutTime != null }
        val stored = TestApp.stored(ana)!!
        assertNotNull(stored.signOutPhoto)
        // workingHours holds minutes: a sign-in 95 minutes before the clock-out gives 95.
        assertEquals(95, stored.workingHours)
        assertFalse(stored.isSynced)
    }

    @Test
    fun lunchStartsAndEndsOnceAndTheButtonsFollow() {
        TestApp.record(ana, Duration.ofHours(3))
        TestApp.launch()
        scan("QR-1001", "Ana Lopez")
        compose.enabled("Clock In", false)
        compose.enabled("Clock Out", true)
        compose.enabled("Lunch\nEnd", false)
        // A storage error while starting lunch leaves the buttons usable.
        TestApp.db.openHelper.writableDatabase.execSQL("ALTER TABLE attendance RENAME TO attendance_away")
        compose.tap("Lunch\nStart")
        // Lunch Start is polled until it is enabled again after the failed write, and only then is
        // the table renamed back, so the retry hits a working table.
        compose.await { runCatching { compose.enabled("Lunch\nStart", true) }.isSuccess }
        TestApp.db.openHelper.writableDatabase.execSQL("ALTER TABLE attendance_away RENAME TO attendance")
        compose.tap("Lunch\nStart")
        compose.waitForText("Lunch break started")
        compose.await { runCatching { compose.enabled("Lunch\nEnd", true) }.isSuccess }
        compose.enabled("Clock Out", false)
        // While lunch runs, only Lunch End is usable.
        compose.enabled("Lunch\nStart", false)
        assertNotNull(TestApp.stored(ana)?.lunchInTime)

        compose.tap("Lunch\nEnd")
        compose.waitForText("Lunch break ended")
        compose.await { runCatching { compose.enabled("Clock Out", true) }.isSuccess }
        compose.enabled("Lunch\nStart", false)
        // After lunch ends both lunch buttons stay off, so lunch is taken once per day, and Clock
        // Out comes back.
        compose.enabled("Lunch\nEnd", false)
        assertNotNull(TestApp.stored(ana)?.lunchOutTime)
    }

    @Test
    fun onlyTheRightAccessKeyOpensAdmin() {
        TestApp.launch()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.field("Access Key").performTextReplacement("wrong-key")
        compose.tap("Confirm")
        compose.waitForText("Invalid access key")
        compose.onNodeWithText("Admin Panel").assertDoesNotExist()
        // The same key that openAdmin uses by default.
        compose.field("Access Key").performTextReplacement("YOUR_ACCESS_KEY")
        compose.tap("Confirm")
        compose.waitForText("Admin Panel")
    }
}
